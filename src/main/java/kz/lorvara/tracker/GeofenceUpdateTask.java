/*
 * Fetches the geofence list over HTTP in the background and replaces the stored geofences with it
 * on the main thread. The background step posts the saved credentials and the last known geofence
 * version, then parses the JSON reply into a shared field. It flags network and JSON errors in the
 * failed and errorMessage fields. The main-thread step reads those fields: on error it shows a
 * dialog, on "success" it rewrites storage and saves the new version, and on "upToDate" it reports
 * that there is nothing new. The silent argument suppresses every dialog, so a timer can run the
 * update unattended.
 */
package kz.lorvara.tracker;

import android.app.AlertDialog;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeofenceUpdateTask extends AsyncTask<Boolean, Void, Boolean> {

	/**
	 * Parsed reply. It is written in the background and read in showResult for "data", "version"
	 * and "status". It stays null if no request was made or the body did not parse.
	 */
	private JSONObject response;
	/**
	 * Set by any HTTP, I/O or JSON exception, and checked before the boolean result in showResult.
	 */
	private boolean failed = false;
	private String errorMessage = "";
	/**
	 * Taken from the first execute argument. When true, every dialog is skipped.
	 */
	private Boolean silent;
	private Context context;
	private SharedPreferences prefs;
	
	public GeofenceUpdateTask(Context c) {
		this.context = c;
		// Private preferences holding id, email, auth_token and geofence_version, shared by both
		// the background and the result step.
		prefs = this.context.getSharedPreferences("WithArtsGeospot",
				Context.MODE_PRIVATE);
	}
	
	@Override
	protected Boolean doInBackground(Boolean... params) {
		return updateGeofences(params);
	}
	
	/**
	 * Only the first argument is read, so execute must be given at least one value.
	 */
	protected Boolean updateGeofences(Boolean... silent) {
		this.silent = silent[0];
		Log.i("Geofences","Updating...");
		HttpClient httpClient = new DefaultHttpClient();

        HttpPost httpPost = new HttpPost(context.getResources().getString(R.string.mobileGetGeofences));

		String deviceId = prefs.getString("id", "");
		String email = prefs.getString("email", "");
		String auth_token = prefs.getString("auth_token", "");
		// "-1" is sent while no version is stored yet. After a successful update, the reply's
		// version is saved and is sent on the next call.
		String versionStr = prefs.getString("geofence_version", "-1");
        // If any credential is empty, no request is made and false is returned with failed still
        // false. showResult then reaches its last branch with a null response.
        if (!(email.length()==0 || auth_token.length()==0 || deviceId.length()==0)) {
        	try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("email", email));
			nameValuePairs.add(new BasicNameValuePair("auth_token", auth_token));
			nameValuePairs.add(new BasicNameValuePair("device_id", deviceId));
			nameValuePairs.add(new BasicNameValuePair("version", versionStr));

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            HttpResponse response = httpClient.execute(httpPost);
            
            BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            StringBuffer sb = new StringBuffer();
            String line;
            // Lines are joined with no separator, which is enough for a JSON body.
            while ((line = br.readLine()) != null) {
                    sb.append(line);
            }
            
            try {
        		this.response = new JSONObject(sb.toString());
        		// An empty object, or a status other than "success", returns false without setting
        		// failed. A missing "status" key throws JSONException, which sets failed.
        		if (this.response.length()>0) {
        			Log.i("WMessage", this.response.get("status").toString());
        			if (this.response.get("status").toString().equals("success") ) {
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
        	// Runs on every path, including the early return of true, so the client's connections
        	// are always released.
        	httpClient.getConnectionManager().shutdown();
        }
        }
		return false;
        
	}
	
	@Override
	  protected void onPostExecute(Boolean result) {
	        showResult(result);
	  }
	
	protected void onCancelled() {
		
	}
	
	protected void showResult(Boolean added) {
		// An error dialog appears only when not silent. A silent failure falls through, and since
		// the result is then false it lands in the last branch.
		if (failed&&!silent) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(errorMessage)
					.setTitle("Ошибка соединения")
					.setPositiveButton(R.string.OK,
							new GeofenceErrorDialogListener(this));
			AlertDialog alertDialog = builder.create();

			alertDialog.show();
		} else if (added) {
			GeofenceStorage storage = new GeofenceStorage(this.context);
			try {
					storage.open();
					// Existing geofences are deleted before the reply's array is read. An
					// exception partway through therefore leaves only the geofences added before
					// it.
					storage.clearGeofences();
            		JSONArray geofences = this.response.getJSONArray("data");
            		int i = 0;
            		String coma = "";
            		String addedGeofencesInfo = "";
            		while (i< geofences.length()) {
            			Log.i("Geofences: ", geofences.getJSONObject(i).toString());
            			JSONObject geofence = geofences.getJSONObject(i);
            			Geofence f = new Geofence(geofence.getString("id"), 
            					geofence.getDouble("latitude"), 
            					geofence.getDouble("longitude"), 
            					(float)geofence.getDouble("radius"), -1, 
            			3, 0);
            			// Builds the list of names joined by commas. For example, with names A and
            			// B: "" + "A", then ", " + "B", giving "A, B". The separator is empty only
            			// before the first name.
            			addedGeofencesInfo = addedGeofencesInfo + coma;
            			coma = ", ";
            			addedGeofencesInfo = addedGeofencesInfo + geofence.getString("name");
            			storage.addGeofence(f);
            			i++;
            		}
            		storage.close();
            		// The version is saved only after every geofence has been stored. A failure
            		// inside the loop therefore keeps the old version, and the next request asks
            		// again.
            		prefs.edit().putString("geofence_version", this.response.getString("version")).apply();
            		if (!silent) {
            			AlertDialog.Builder builder = new AlertDialog.Builder(context);
                		// An empty data array produces the "no information" message instead of the
                		// list of names.
                		builder.setMessage(addedGeofencesInfo.isEmpty()?"Информации о геозонах нет.":("Добавлены геозоны: "+addedGeofencesInfo+"."))
            						.setTitle("Данные обновлены")
            						.setPositiveButton(R.string.OK, new GeofenceUpdatedDialogListener(this));
            			AlertDialog alertDialog = builder.create();

            			alertDialog.show();
            		}
				} catch (Exception e) {
        			// JSON or storage errors are only logged, with no dialog even when silent is
        			// false. The storage is closed as on success.
        			Log.i("WMessage",String.valueOf(e.getMessage()));
        			storage.close();
        		}
		} else {
			try {
				// Reached when the result is false without a failure. A null response, which
				// occurs when credentials are missing, or a missing status throws here, and the
				// exception is ignored.
				if (this.response.get("status").toString().equals("upToDate")) {
					if (!silent) {
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						    builder.setMessage("Обновлений нет")
						    				.setTitle("Геозоны")
									.setPositiveButton(R.string.OK, new GeofenceUpToDateDialogListener(this));
									AlertDialog alertDialog = builder.create();

									alertDialog.show();
						}
				}
				
			} catch (Exception ex) {
				
			}
			// Logged for every false result that was not flagged as failed.
			Log.i("WMessage", "Not added");
		}
		
	}
   
	     
	
}
