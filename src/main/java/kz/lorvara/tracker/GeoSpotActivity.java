/*
 * Picks one of two layouts from the deviceIsAdded flag: the add form, or the main screen, whose
 * status label follows the "status" preference through StatusLabelListener. The View-taking
 * methods are button handlers that start background tasks or open other screens. In both layouts a
 * local remove-device broadcast finishes the screen through GeoSpotLogoutReceiver, and onDestroy
 * undoes both registrations.
 */
package kz.lorvara.tracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

/**
 * The main screen. Until this phone is added to the account it shows the add form; then the
 * tracking status, SOS, the geofence update and the ways to the settings and the status log.
 */
public class GeoSpotActivity extends Activity {

    AddDeviceTask addDeviceTask;
    SharedPreferences prefs;
    // Kept in fields: preferences hold their listeners weakly.
    private StatusLabelListener statusLabelListener = new StatusLabelListener(this);
    private GeoSpotLogoutReceiver logoutReceiver = new GeoSpotLogoutReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("WithArtsGeospot", Context.MODE_PRIVATE);
        // The flag is missing until the first accepted add, which reads as false and shows the add
        // form.
        if (!prefs.getBoolean("deviceIsAdded", false)) {
            setContentView(R.layout.activity_add_device);
        } else {
            setContentView(R.layout.activity_main);
            // Calling the listener once by hand fills the label from the current value before any
            // change arrives, so it reads statusOff while tracking is off.
            statusLabelListener.onSharedPreferenceChanged(prefs, "status");
            prefs.registerOnSharedPreferenceChangeListener(statusLabelListener);
        }
        // Registered in both branches so that the add form also closes when the device is removed.
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver,
                new IntentFilter("kz.lorvara.tracker.ACTION_REMOVE_DEVICE"));
    }

    @Override
    protected void onDestroy() {
        prefs.unregisterOnSharedPreferenceChangeListener(statusLabelListener);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
        super.onDestroy();
    }

    public void addDevice(View view) {
        // Disabling the button keeps a second add from starting while one runs; Screens.addDevice
        // waits for it to be enabled again.
        view.setEnabled(false);
        addDeviceTask = new AddDeviceTask(this, this);
        addDeviceTask.execute();
    }

    public void showAddDeviceDialog(String message, boolean result) {
        new AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(R.string.OK, new RestartDialogListener(this, result))
                .create().show();
    }

    public void sendSos(View view) {
        new SosTask(this, this).execute();
    }

    public void updateGeofences(View view) {
        new GeofenceUpdateTask(this).execute(false);
    }

    public void openSettings(View view) {
        startActivity(new Intent(this, TraccarActivity.class));
    }

    public void openStatus(View view) {
        startActivity(new Intent(this, StatusActivity.class));
    }
}
