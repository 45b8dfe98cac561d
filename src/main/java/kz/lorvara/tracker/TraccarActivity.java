/*
 * Settings screen: seeds default connection values, shows the tracking and SMS switches and the
 * interval spinner from the preferences, and writes changes back through listener classes that
 * receive this activity. A local remove-device broadcast closes the screen, and onDestroy drops
 * both registrations.
 */
package kz.lorvara.tracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import java.util.Arrays;

/**
 * Settings: tracking on or off, SMS alerts, the update interval, and removing the device.
 */
public class TraccarActivity extends Activity {

    SharedPreferences prefs;
    // The spinner's first selection is its initial one, which is not saved.
    boolean dirty = false;
    // Kept in fields: preferences hold their listeners weakly.
    private StatusPrefListener statusPrefListener = new StatusPrefListener(this);
    private LogoutReceiver logoutReceiver = new LogoutReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        prefs = getSharedPreferences("WithArtsGeospot", Context.MODE_PRIVATE);
        // The service reads these as strings.
        SharedPreferences.Editor editor = prefs.edit();
        // Defaults are only written for missing keys, so values chosen before survive; commit()
        // returns once they are saved.
        if (!prefs.contains("address"))
            editor.putString("address", getString(R.string.defaultAddress));
        if (!prefs.contains("port"))
            editor.putString("port", getString(R.string.defaultPort));
        if (!prefs.contains("interval"))
            editor.putString("interval", getString(R.string.defaultInterval));
        editor.commit();

        CheckBox statusSwitch = (CheckBox) findViewById(R.id.statusSwitch);
        statusSwitch.setChecked(prefs.getBoolean("status", false));
        // Changes go through StatusSwitchListener; Screens.startTracking shows a click starting
        // TraccarService.
        statusSwitch.setOnCheckedChangeListener(new StatusSwitchListener(this));
        CheckBox smsSwitch = (CheckBox) findViewById(R.id.smsSwitch);
        smsSwitch.setChecked(prefs.getBoolean("sms", false));
        // Checking SMS shows a warning dialog and stores true; unchecking stores false without a
        // dialog, as TrackingTest checks.
        smsSwitch.setOnCheckedChangeListener(new SmsSwitchListener(this));

        Spinner intervalSpinner = (Spinner) findViewById(R.id.intervalSpinner);
        // Selects the entry whose value equals the stored interval string; with the default "60"
        // that is the entry holding 60.
        intervalSpinner.setSelection(Arrays.asList(getResources().getStringArray(
                R.array.intervalValues)).indexOf(prefs.getString("interval", null)));
        intervalSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this));

        prefs.registerOnSharedPreferenceChangeListener(statusPrefListener);
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver,
                new IntentFilter("kz.lorvara.tracker.ACTION_REMOVE_DEVICE"));
    }

    @Override
    protected void onDestroy() {
        prefs.unregisterOnSharedPreferenceChangeListener(statusPrefListener);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
        super.onDestroy();
    }

    /**
     * Stores the interval of the spinner's position, in seconds.
     */
    void saveInterval(int position) {
        // Position 2 stores "120", and the GPS request then asks for 120000 ms, as TrackingTest
        // checks.
        prefs.edit().putString("interval",
                getResources().getStringArray(R.array.intervalValues)[position]).commit();
    }

    public void removeDevice(View view) {
        // Nothing is removed until OK; RemoveDeviceClickListener then gets the button view, and
        // AccountTest shows the preferences emptied, both screens finishing and the login screen
        // started. Cancel only dismisses.
        new AlertDialog.Builder(this).setMessage(R.string.removeDeviceQuestion)
                .setPositiveButton(R.string.OK, new RemoveDeviceClickListener(this, view))
                .setNegativeButton(R.string.cancel, new DismissListener(this))
                .create().show();
    }
}
