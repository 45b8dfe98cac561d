/*
 * Sends an SOS report in the background as a form POST to the mobileSosUrl resource. It reads
 * email, auth token, device id and the last stored position from the "WithArtsGeospot"
 * preferences, and adds the current time as createDate. It returns true only when the JSON reply
 * has status "success". onPostExecute only logs on failure; nothing is shown to the user or
 * retried.
 */
package kz.lorvara.tracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

public class SosTask extends AsyncTask<Void, Void, Boolean>{
private Context context;
	final GeoSpotActivity activity; 
	
	public SosTask(GeoSpotActivity activity, Context context)
	{
		this.activity=activity;
		this.context=context;
	}

	@Override
	    protected Boolean doInBackground(Void... ptr) {
		HttpClient httpclient = new DefaultHttpClient();
	        HttpPost httpPost = new HttpPost(activity.getResources().getString(R.string.mobileSosUrl));
	        
	        // 10000 ms connect and read timeouts limit how long an SOS attempt can wait in each
	        // phase.
	        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 10000);
			HttpConnectionParams.setSoTimeout(httpclient.getParams(), 10000);
			
	        SharedPreferences prefs =activity.getSharedPreferences("WithArtsGeospot", Context.MODE_PRIVATE);
	        String email=prefs.getString("email","");
	        String authToken=prefs.getString("auth_token","");
	        // Prefers "device_id" and falls back to the "id" value AddDeviceTask stores.
	        String deviceId=prefs.getString("device_id",prefs.getString("id", ""));
	        
	        // Missing position values are sent as empty strings rather than stopping the request.
	        String latitude=prefs.getString("lastLatitude", "");
	        String longitude=prefs.getString("lastLongitude", "");
	        String lastTime=prefs.getString("lastPosTime", "");
	        // Milliseconds since the epoch as a decimal string, so 1500 ms after the epoch gives
	        // "1500".
	        String createDate=Long.valueOf(System.currentTimeMillis()).toString();
	        
        // Only a missing token stops the send; an empty email or device id is still posted.
        if(authToken.length()==0)
        	return false;
        else{
	        try {
	            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
	            
	            nameValuePairs.add(new BasicNameValuePair("email", email));
	            nameValuePairs.add(new BasicNameValuePair("token", authToken));
	            nameValuePairs.add(new BasicNameValuePair("device_id", deviceId));
	            nameValuePairs.add(new BasicNameValuePair("latitude", latitude));
	            nameValuePairs.add(new BasicNameValuePair("longitude", longitude));
	            nameValuePairs.add(new BasicNameValuePair("lastTime", lastTime));
	            nameValuePairs.add(new BasicNameValuePair("createDate", createDate));
	            // No charset is given here, so the form entity uses its default, unlike the UTF-8
	            // form in AddDeviceTask.
	            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	            
	            // send the post request
	            HttpResponse response = httpclient.execute(httpPost);
	            // create a reader for the response
	            BufferedReader reader = new BufferedReader(new 
	                    InputStreamReader(response.getEntity().getContent()));
	        
	            String line=null;
	            StringBuffer responseText = new StringBuffer();
	            while((line = reader.readLine()) != null) {
	             responseText.append(line);
	            }
	            
	            try{
	                JSONObject json_data = new JSONObject(responseText.toString());
	                if(json_data.length()>0){
	                	
	                	// A reply without "status" throws JSONException here, which is logged and
	                	// ends in return false.
	                	Log.i("WMessage",json_data.get("status").toString());
	                	if(json_data.get("status").toString().equals("success"))
	                		return true;
	                	else
	                		return false;
	                }
	          }catch(JSONException e){
	                Log.i("WMessage","JSON error");
	          } 
	        } catch (ClientProtocolException e) {
	        	Log.i("WMessage","Http error");
	        }catch (IOException e) {
	        } finally {
	        	// Runs after every path out of the try, including the returns inside it.
	        	httpclient.getConnectionManager().shutdown();
	        }
	        return false;
        }   
	}   

	 @Override
	 protected void onPostExecute(Boolean result) {
		 // Logged for every false result: missing token, network error, unreadable reply or a
		 // non-success status.
		 if(!result)
		 {
	    	Log.i("WMessage","Not logged in yet");
	      }
	 }
	 
	 @Override
	 protected void onCancelled() {
	 }
}
