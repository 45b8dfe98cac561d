/*
 * Registers this device with the server in the background and reports the outcome on the UI
 * thread. doInBackground reads the device id from TelephonyManager and stores it under "id" in the
 * "WithArtsGeospot" preferences. It also reads email, auth_token and the name typed into
 * deviceEditName, and posts all of them as a UTF-8 form to the mobileAddDevice URL. The JSON
 * status in the reply decides the returned Boolean and the text kept in message, while transport
 * or parse failures set hasError instead. onPostExecute re-enables the addDevice button, then
 * shows either a connection-error dialog or the activity's add-device dialog, and on success
 * records deviceIsAdded and deviceName in the same preferences.
 */
package kz.lorvara.tracker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;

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
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class AddDeviceTask extends AsyncTask<Void, Void, Boolean>{
private Context context;
private String message="";
/**
 * Set only by the catch blocks. When true, onPostExecute shows the error dialog instead of the
 * result dialog and saves nothing to preferences.
 */
private boolean hasError=false;
/**
 * Starts as the typed name and is replaced by the server's oldName when the device was already
 * registered, so the name saved on success is the server's name in that case.
 */
private String deviceName;
	final GeoSpotActivity activity; 
	
	public AddDeviceTask(GeoSpotActivity activity, Context context)
	{
		this.activity=activity;
		this.context=context;
	}

	@Override
	    protected Boolean doInBackground(Void... ptr) {
      
	        HttpClient httpclient = new DefaultHttpClient();
	        HttpPost httpPost = new HttpPost(activity.getResources().getString(R.string.mobileAddDevice));

	        String imei;
	        SharedPreferences prefs =activity.getSharedPreferences("WithArtsGeospot", Context.MODE_PRIVATE);
			  TelephonyManager telephonyManager = 
		                (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
		      
			   imei=telephonyManager.getDeviceId();
			   // Saved before the inputs are checked, so the id is stored even when no request is
			   // sent.
			   prefs.edit().putString("id", imei).commit();
			   
	          String email=prefs.getString("email","");
	          String authToken=prefs.getString("auth_token","");
	          EditText deviceEdit = (EditText) activity.findViewById(R.id.deviceEditName);
	          deviceName=deviceEdit.getText().toString();
	        // An empty value returns false with message still empty and hasError false, so
	        // onPostExecute shows no dialog and only logs "Not added".
	        if((email.length()==0)||(authToken.length()==0)||(deviceEdit.length()==0))
	        {
	        	return false;
	        }
	        try {
	            
	            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
	           
	            nameValuePairs.add(new BasicNameValuePair("email", email));
	            nameValuePairs.add(new BasicNameValuePair("auth_token", authToken));
	            nameValuePairs.add(new BasicNameValuePair("device_name", deviceName));
	            nameValuePairs.add(new BasicNameValuePair("device_id", imei));
	            
	            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
	             HttpResponse response = httpclient.execute(httpPost);
	             BufferedReader reader = new BufferedReader(new 
	             		            InputStreamReader(response.getEntity().getContent()));
	                    String line=null;
	                    StringBuffer responseText = new StringBuffer();
	                    // readLine drops line breaks, so a multi-line reply is joined into one
	                    // string before JSON parsing.
	                    while((line = reader.readLine()) != null) {
	                     responseText.append(line);
	                    }
	             
	                    try{
	                    	JSONObject json_data = new JSONObject(responseText.toString());
	    	                // An empty JSON object skips the status checks and reaches the final
	    	                // return false with no message. A reply without "status" throws
	    	                // JSONException and is treated as an error.
	    	                if(json_data.length()>0){
	    	                	String status=json_data.get("status").toString();
	    	                	String oldName;
	    	                	Log.i("WMessage",json_data.get("status").toString());
	    	                	if(status.equals("deviceAdded"))
	    	                	{
	    	                	 message="Устройство успешно добавлено";
	    	                	 return true;
	    	                	}
	    	                	else if (status.equals("deviceAlreadyAdded"))
	    	                	{
	    	                		oldName= json_data.get("oldName").toString();
	    	                		deviceName=oldName;
	    	                		message="Данное устройство уже было подключено к Вашему аккаунту под именем \""+oldName+"\"";
	    	                		// Counts as success, so the deviceIsAdded flag is saved even
	    	                		// though the server added nothing new.
	    	                		return true;
	    	                	}
	    	                	else if(status.equals("wrongUser"))
	    	                		message=activity.getResources().getString(R.string.alreadyInUse);
	    	                	else if(status.equals("notEnoughSlots"))
	    	                		message=activity.getResources().getString(R.string.advancedTarifText);
	    	                	// Any status other than the four handled ones returns false with
	    	                	// message left empty, so no dialog appears.
	    	                	return false;
	    	                }
	                    }catch(JSONException e){
	                          Log.i("WMessage","JSON error");
	                          hasError=true;
	                          message=e.getLocalizedMessage();
	                    } 
	        } catch (ClientProtocolException e) {
	        	Log.i("WMessage","Http error");
	        	hasError=true;
	        	 message=e.getLocalizedMessage();
	        }catch (IOException e) {
	        	 Log.i("WMessage",String.valueOf(e.getMessage()));
	        	 hasError=true;
	        	 message=e.getLocalizedMessage();
	        } finally {
	        	// Runs on every exit from the try, including the returns inside it, so the
	        	// client's connections are released after each attempt.
	        	httpclient.getConnectionManager().shutdown();
	        }
	        return false;
	       
	}   
	 @Override
	 protected void onPostExecute(Boolean result) {
		 ((Button) activity.findViewById(R.id.addDevice)).setEnabled(true);
		 
		 if(hasError)
		 {
			 AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
			 dialog.setMessage(message)
             .setTitle("Ошибка соединения")
             .setPositiveButton(R.string.OK, new AddDeviceDialogListener(this));

             AlertDialog serverErrorDialog = dialog.create();
             serverErrorDialog.show();
		 }
		 else
		 {
		  // An empty message means nothing to show, as after the input check or an unknown status.
		  if(message.length()>0)
			activity.showAddDeviceDialog(message, result);
	      if((result))
	      {  
	    	SharedPreferences prefs =activity.getSharedPreferences("WithArtsGeospot", Context.MODE_PRIVATE);
	    	// Two separate edits, each committed on its own, so the flag and the name are written
	    	// in two steps.
	    	prefs.edit().putBoolean("deviceIsAdded", true).commit();
	    	prefs.edit().putString("deviceName", deviceName).commit();
	      }
	      else
	    	  Log.i("WMessage","Not added");
		 }
	 }
	 
	 @Override
	 protected void onCancelled() {
		 // Clears the activity's reference to this task only on cancellation; a normal finish
		 // leaves it set.
		 activity.addDeviceTask=null;
	 }
}
