/*
 * Sends the login request on a background thread, then updates the LoginActivity on the main
 * thread. doInBackground posts the email, password and stored device id as a form to the login URL
 * and parses the JSON reply. On a loggedIn status it saves the token, the email and the
 * device-added flag to the shared preference file. The failed flag and errorMessage set during
 * that step decide whether onPostExecute shows a connection-error dialog or marks the password as
 * incorrect. Both completion and cancellation clear the activity's loginTask reference and hide
 * its progress indicator.
 */
package kz.lorvara.tracker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.Html;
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

public class LoginTask extends AsyncTask<Void, Void, Boolean> {

    final LoginActivity activity;
    /**
     * Set only when an exception stops the request or the JSON parse. A false result with this
     * still false means the server answered, but without a loggedIn status.
     */
    private boolean failed = false;
    private String errorMessage = "";

    private Context context;

    public LoginTask(LoginActivity aActivity, Context context) {
        activity = aActivity;
        this.context = context;

    }

    /**
     * Blocking network call. It returns true only for a parsed reply whose status is loggedIn,
     * after that reply's token and email are saved.
     */
    protected Boolean doLogin(Void... params) {

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(activity.getResources().getString(
                R.string.mobileLoginUrl));


        // Post Data
        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
        nameValuePair.add(new BasicNameValuePair("email", activity.email));
        nameValuePair.add(new BasicNameValuePair("password", activity.password));
        // TraccarService reads this same preference file. Its id entry is the device id, and an
        // empty string is sent when none has been saved.
        SharedPreferences prefs = activity.getSharedPreferences(
                "WithArtsGeospot", Context.MODE_PRIVATE);


        String deviceId = prefs.getString("id", "");
        nameValuePair.add(new BasicNameValuePair("device_id", deviceId));

        try {
            // Encoding POST data
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));

            HttpResponse response = httpClient.execute(httpPost);

            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    response.getEntity().getContent()));

            StringBuffer sb = new StringBuffer();
            String line = null;

            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            JSONObject json = null;
            try {
                json = new JSONObject(sb.toString());

                // An empty object, or any status other than loggedIn, falls through to return
                // false with failed unset, which the UI shows as a wrong password. A reply missing
                // status, isDeviceAdded or token makes get throw JSONException, which is reported
                // as a connection error instead.
                if (json.length() > 0) {

                    Log.i("WMessage", json.get("status").toString());
                    if (json.get("status").toString().equals("loggedIn")) {

                        // deviceIsAdded is only ever set to true here, so a reply of false leaves
                        // any earlier value in place.
                        if (json.get("isDeviceAdded").toString().equals("true"))
                            prefs.edit().putBoolean("deviceIsAdded", true)
                                    .commit();
                        // Each edit is committed on its own, so the token and the email are saved
                        // as two separate synchronous writes.
                        prefs.edit().putString("auth_token",
                                json.get("token").toString()).commit();
                        prefs.edit().putString("email", activity.email).commit();
                        return true;
                    }
                }
            } catch (JSONException e1) {
                this.failed = true;
                this.errorMessage = e1.getLocalizedMessage();
                Log.i("WMessage", "JSON error");
            }

            return false;

        } catch (ClientProtocolException e) {
            this.failed = true;
            this.errorMessage = e.getLocalizedMessage();
            Log.i("WMessage", "Http error");

        } catch (IOException e) {
            this.failed = true;
            this.errorMessage = e.getLocalizedMessage();
            Log.i("WMessage", String.valueOf(e.getMessage()));

        } finally {
            // Runs on every path, including the early return of true, so the client's connections
            // are released after each attempt.
            httpClient.getConnectionManager().shutdown();
        }
        return false;

    }

    /**
     * Runs on the main thread with the result of doLogin.
     */
    protected void onLoginResult(final Boolean success) {
        activity.loginTask = null;
        activity.showProgress(false);

        if (success) {
            Log.i("WMessage", "starting traccar");

            Intent intent = new Intent(context, GeoSpotActivity.class);
            activity.startActivity(intent);
            activity.finish();
        } else {
            // failed separates network and parse errors, which are shown in a dialog with the
            // exception's message, from a rejected login, which is shown as a red error on the
            // password field.
            if (failed) {
                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(activity);
                dlgAlert.setMessage(errorMessage)
                        .setTitle("Ошибка соединения")
                        .setPositiveButton(R.string.OK,
                                new LoginErrorListener(this));
                AlertDialog alert = dlgAlert.create();
                alert.show();
            } else {

                activity.passwordEdit.setError(Html.fromHtml(
                        "<font color='red'>" + activity.getString(R.string.error_incorrect_password) + "</font>"));
                activity.passwordEdit.requestFocus();
            }
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return doLogin(params);
    }

    /**
     * Cancellation resets the same activity state as completion but shows no result.
     */
    @Override
    protected void onCancelled() {
        activity.loginTask = null;
        activity.showProgress(false);
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        onLoginResult(success);
    }
}
