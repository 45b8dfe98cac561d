/*
 * Sends all stored geofence transition messages to the server in one JSON POST, and deletes them
 * locally once the reply has status "success". The constructor loads the pending messages from a
 * GeofenceMessageStore, which also records their ids inside that store instance. doInBackground
 * builds the request from the email, token and device id in preferences, plus one object per
 * message. onPostExecute reuses the same store instance, so deleteLoaded removes exactly the rows
 * that were loaded. Any failure keeps the messages for a later task.
 */
package kz.lorvara.tracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AsyncTask for sending geofence transitions notifications to server
 *
 */
public class GeofenceNotificationTask  extends AsyncTask<Void, Void, Boolean>{

	// Application context for getting shared preferences as well sending request's
	private Context context;
	
	// Store for the storing and loading the messages to send
	private GeofenceMessageStore messageStore;
	
	// Here the list of pending messages will be kept
	private List pendingMessages;
	
	
	/**
	 * Constructor for the class
	 * @param context
	 */
	public GeofenceNotificationTask(Context context){
		this.context = context;
		 // Preloading pending messages in constructor
		messageStore = new GeofenceMessageStore(context );
		messageStore.open();
		
		// Loading happens when the task is created, on the caller's thread. Rows inserted after
		// this point are neither sent nor deleted by this task.
		pendingMessages = messageStore.loadMessages();
		messageStore.close();
		
		Log.d( "GeofenceMessages count: ", String.valueOf(pendingMessages.size()));
	}
	
	
	@Override
	protected Boolean doInBackground(Void... params){
		// Nothing to send returns false, so onPostExecute logs a failure and leaves the store
		// untouched.
		if (pendingMessages.isEmpty()){
			return false;
		}
		
		HttpClient httpclient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost( this.context.getResources().getString(R.string.mobileGeofenceNotification));
		
        
        // Connect and read timeouts are both 10000 ms, so a stalled server ends the attempt after
        // about ten seconds in either phase.
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 10000);
		HttpConnectionParams.setSoTimeout(httpclient.getParams(), 10000);
		
		// Here we read device and account information from preferences 
		// and preparing post request		
        SharedPreferences prefs = context.getSharedPreferences("WithArtsGeospot", Context.MODE_PRIVATE);
        String email=prefs.getString("email","");
        String authToken=prefs.getString("auth_token","");
        // Prefers "device_id" and falls back to the "id" value AddDeviceTask stores. If both are
        // missing, an empty id is sent.
        String deviceId=prefs.getString("device_id",prefs.getString("id", ""));
        
        // Only the token is checked; an empty email is still sent.
        if(authToken.length()==0)
        	return false;
        
        JSONObject postRequest = new JSONObject();
		
		try{
			
			postRequest.put("email", email);
			postRequest.put("token", authToken);
			postRequest.put("device_id", deviceId);
			
			JSONArray messages = new JSONArray();
			
			for (Object o: pendingMessages){
				GeofenceMessage msg = (GeofenceMessage) o;
				JSONObject msgObj = new JSONObject();
				// Numeric fields are sent as strings, so latitude 43.25 becomes "43.25" and
				// transition 1 becomes "1".
				msgObj.put("latitude", String.valueOf(msg.getLatitude()));
				msgObj.put("longitude", String.valueOf(msg.getLongitude()));
				msgObj.put("lastTime", msg.getLastTime());
				msgObj.put("createDate", msg.getCreateDate());
				msgObj.put("transition_type", String.valueOf(msg.getTransition()));
				msgObj.put("geofence_id", String.valueOf(msg.getGeofenceId()));
				
				messages.put(msgObj);
				
			}
			
			postRequest.put("message", messages);			
			Log.d( "params: ", messages.toString());
			
			StringEntity e = new StringEntity(postRequest.toString());
			
			httpPost.setEntity(e);
		} catch (JSONException | IOException e) {	
			return false;
		}
		
		try {
	         HttpResponse response = httpclient.execute(httpPost);
	    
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
	        } catch (IOException e) {
	        } finally {
	        	// Runs after every path out of the try, including the returns inside it.
	        	httpclient.getConnectionManager().shutdown();
	        }
	        return false;
	}
	
    /**
     * Handles the result of the request.
     * In our case if the operation was successful we remove the sent messages from the store
     */
	 @Override
	 protected void onPostExecute(Boolean result) {
		 // On failure the rows stay in the database and are loaded again by the next task.
		 if(result){
		 		StatusActivity.logInfo("Geofence notification send");
		 		messageStore.open();
		 		// Deletes only the ids this store instance loaded in the constructor; a new store
		 		// instance would have an empty id list and delete nothing.
		 		messageStore.deleteLoaded();
		 		messageStore.close();
		 } else {
			StatusActivity.logInfo("Failed to send notification"); 
		}	
		 
	 }
	 
	 @Override
	 protected void onCancelled() {
	 }
}
