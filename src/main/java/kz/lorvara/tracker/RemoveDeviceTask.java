/*
 * Asks the server to remove this device, then signs the user out locally on success. The
 * background step posts the email, token and device id read from the activity's preferences, and
 * parses the reply's status. The main-thread step then either shows the connection error, or on
 * "success" wipes the preferences, opens the login screen and broadcasts a device-removal action
 * inside the app. The failed and errorMessage fields carry errors from the background step to that
 * choice.
 */
package kz.lorvara.tracker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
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
import org.json.JSONException;
import org.json.JSONObject;

public class RemoveDeviceTask extends AsyncTask<Void, Void, Boolean> {

	/**
	 * Set by any HTTP, I/O or JSON exception. Checked before the result, so a failure always shows
	 * the dialog.
	 */
	private boolean failed = false;
	private String errorMessage = "";
	private Context context;
	/**
	 * Supplies the preferences and resources, owns the dialogs and starts the login screen.
	 */
	final TraccarActivity activity;
	
	public RemoveDeviceTask(TraccarActivity activity, Context c) {
		this.activity = activity;
		this.context = c;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		return removeDevice(params);
	}
	
	protected Boolean removeDevice(Void... nothing) {
		HttpClient httpClient = new DefaultHttpClient();

        HttpPost httpPost = new HttpPost(activity.getResources().getString(R.string.mobileRemoveDevice));
		String deviceId = activity.prefs.getString("id", "");
		String email = activity.prefs.getString("email", "");
		String auth_token = activity.prefs.getString("auth_token", "");

        // If any credential is empty, no request is made and false is returned without a failure,
        // which leads to the final log-only branch.
        if (!(email.length()==0 || auth_token.length()==0 || deviceId.length()==0)) {
        	try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("email", email));
			nameValuePairs.add(new BasicNameValuePair("auth_token", auth_token));
			nameValuePairs.add(new BasicNameValuePair("device_id", deviceId));

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            // The request is posted on the background thread. An HTTP or I/O error is recorded in
            // failed and errorMessage.
            HttpResponse response = httpClient.execute(httpPost);
            
            BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            StringBuffer sb = new StringBuffer();
            String line;
            while ((line = br.readLine()) != null) {
                    sb.append(line);
            }
            
            try {
        		JSONObject o = new JSONObject(sb.toString());
        		// Only a status of "success" yields true. An empty object or another status yields
        		// false without a failure, and a missing "status" key throws JSONException, which
        		// sets failed.
        		if (o.length()>0) {
        			Log.i("WMessage", o.get("status").toString());
        			if (o.get("status").toString().equals("success") ) {
        				return true;
        			}
        		}
        	} catch (JSONException e) {
				failed = true;
				errorMessage = e.getLocalizedMessage(); 
        		Log.i("WMessage","JSON error");
        	}
        	
        } catch (ClientProtocolException e) {
			failed = true;
			errorMessage = e.getLocalizedMessage(); 
        	Log.i("WMessage","Http error");
        } catch (IOException e) {
			failed = true;
			errorMessage = e.getLocalizedMessage(); 
        	Log.i("WMessage",String.valueOf(e.getMessage()));
        } finally {
        	// Runs on every path, including the return of true, so the client's connections are
        	// always released.
        	httpClient.getConnectionManager().shutdown();
        }
        }
		return false;
        
	}
	
	@Override
	  protected void onPostExecute(Boolean result) {
	        onRemoved(result);
	  }
	
	protected void onCancelled() {
		
	}
	
	protected void onRemoved(Boolean removed) {
		if (failed) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(errorMessage)
					.setTitle("Ошибка соединения")
					.setPositiveButton(R.string.OK,
							new RemoveDeviceErrorDialogListener(this));
			AlertDialog alertDialog = builder.create();

			alertDialog.show();
		} else if (removed) {
			// "status" is committed as false before the clear, so that preference listeners get an
			// explicit change of that key. The clear then removes every key, including the
			// credentials.
			activity.prefs.edit().putBoolean("status", false).commit(); 
			activity.prefs.edit().clear().commit(); 
			Intent i = new Intent(this.context, LoginActivity.class);
			activity.startActivity(i);
			Intent intent = new Intent();
			// Sent through LocalBroadcastManager, so only receivers registered in this app process
			// with that manager get the action.
			intent.setAction("kz.lorvara.tracker.ACTION_REMOVE_DEVICE");
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		} else {
			// Reached for a false result with no failure, such as empty credentials or a status
			// other than "success".
			Log.i("WMessage", "Not added");
		}
	}
   
	     
	
}
