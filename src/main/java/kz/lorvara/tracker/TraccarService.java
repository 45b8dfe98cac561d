/*
 * Background service that collects location fixes and forwards them to the tracking server. Each
 * start command rereads settings from the shared preference file, replaces the ServerConnection,
 * restarts a geofence refresh timer and reconnects the location and activity-recognition clients.
 * onLocationChanged either sends the new fix or, when the saved activity is STILL, resends the
 * last saved coordinates stamped with the current time. Fresh fixes that pass the accuracy check
 * are also tested against the geofences. A partial wake lock is held from onCreate to onDestroy.
 */
package kz.lorvara.tracker;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import java.util.Timer;

public class TraccarService extends Service implements
        GooglePlayServicesClient.OnConnectionFailedListener, LocationListener {

    private final String tag = "Traccar.TraccarService";
    private String deviceId;
    String serverAddress;
    int serverPort;
    int updateInterval;
    /**
     * Passed to PositionFormatter.format on every send. It stays false unless the extended
     * preference is set.
     */
    private boolean extended;
    SharedPreferences preferences;

    ServerConnection connection;

    LocationRequest locationRequest;
    LocationClient locationClient;
    ActivityRecognitionClient activityClient;
    PendingIntent activityIntent;

    private PowerManager.WakeLock wakeLock;
    private Timer geofenceTimer;

    /**
     * The null checks let onDestroy, or onStart on a first start, call this before either client
     * was created.
     */
    private void stopUpdates() {

        if ((locationClient != null) && locationClient.isConnected()) {
            locationClient.removeLocationUpdates(this);
            locationClient.disconnect();
        }
        if ((activityClient != null) && activityClient.isConnected()) {
            activityClient.removeActivityUpdates(activityIntent);
            activityClient.disconnect();
        }

    }

    /**
     * The fixed action and request code 0 make every call refer to the same PendingIntent, and
     * FLAG_UPDATE_CURRENT replaces its extras.
     */
    final PendingIntent createActivityIntent() {
        return PendingIntent.getBroadcast(this, 0,
                new Intent("kz.lorvara.tracker.ACTION_RECEIVE_ACTIVITY"),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Registering a null receiver returns the last sticky ACTION_BATTERY_CHANGED intent without
     * keeping a registration. level is scaled to a percentage: 45 on a scale of 50 gives 90.0. A
     * missing scale defaults to 1, so the division stays defined. At API level Eclair or lower the
     * method returns 0.0.
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public double getBatteryLevel() {
        double level = 0.0;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR) {
            IntentFilter intentFilter = new IntentFilter(
                    Intent.ACTION_BATTERY_CHANGED);
            Intent batteryIntent = registerReceiver(null, intentFilter);
            int rawlevel = batteryIntent.getIntExtra("level", 0);
            double scale = batteryIntent.getIntExtra("scale", 1);
            level = rawlevel * 100.0 / scale;
        }

        return level;
    }

    @Override
    public void onLocationChanged(Location location) {
        // UNKNOWN is the default, and onStart writes it again on every start, so any value other
        // than STILL sends the fresh fix.
        int currentActivity = preferences.getInt("currentActivity", DetectedActivity.UNKNOWN);
        Log.i("Current activity type: ", String.valueOf(currentActivity));
        if (location != null) {
            // STILL: the device is standing still, so the last known position is reused
            if (currentActivity != DetectedActivity.STILL)
                sendLocation(location);
            else
                sendStoredLocation(location);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        StatusActivity
                .logInfo("Failed to connect to Google services: "
                        + result.getErrorCode());
    }

    public void sendLocation(Location location) {
        StatusActivity.logInfo(getString(R.string.status_location_update));
        Log.i("Current accuracy",
                String.valueOf(location.getAccuracy()));
        // A fix whose reported accuracy radius is over 75 meters is dropped entirely: it is not
        // saved, sent or checked against geofences. Exactly 75 is accepted.
        boolean valid = !(location.getAccuracy() > 75);
        if (valid) {
            // The last accepted position is kept as strings so that sendStoredLocation can rebuild
            // it. Each of the three values goes through its own asynchronous apply.
            preferences
                    .edit()
                    .putString("lastLatitude",
                            String.valueOf(location.getLatitude())).apply();
            preferences
                    .edit()
                    .putString("lastLongitude",
                            String.valueOf(location.getLongitude())).apply();
            preferences
                    .edit()
                    .putString("lastPosTime",
                            String.valueOf(location.getTime())).apply();
            String data = PositionFormatter.format(extended, location,
                    getBatteryLevel());
            connection.sendPosition(data);
            // A new checker is made for each fix. Only fresh fixes that pass the accuracy check
            // reach it, so resends of the stored location never run geofence checks.
            GeofenceChecker checker = new GeofenceChecker(this);
            checker.checkGeofences(location);
        }
    }

    /**
     * Rebuilds a Location from the saved coordinates and stamps it with the current time, so a
     * device standing still keeps reporting at each update. The given fix is used only when no
     * coordinates are saved yet, and then it goes through sendLocation's accuracy check.
     */
    public void sendStoredLocation(Location location) {
        String lat = preferences.getString("lastLatitude", null);
        String lon = preferences.getString("lastLongitude", null);
        Long time = System.currentTimeMillis();
        if ((lat == null) || (lon == null)) {
            sendLocation(location);
            return;
        }
        Location lastLocation = new Location("Default");
        lastLocation.setLatitude(Double.valueOf(lat));
        lastLocation.setLongitude(Double.valueOf(lon));
        lastLocation.setTime(time);
        String data = PositionFormatter.format(extended, lastLocation,
                getBatteryLevel());
        connection.sendPosition(data);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        if (StatusActivity.logDataSource == null)
            StatusActivity.logDataSource = new LogMessageStore(this);
        StatusActivity.logInfo(getString(R.string.status_service_create));
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off. It is acquired once here
        // and released in onDestroy, so it covers the service's whole life.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                getClass().getName());
        wakeLock.acquire();
    }

    @Override
    public void onDestroy() {
        StatusActivity.logInfo(getString(R.string.status_service_destroy));
        // Each cleanup is guarded because onDestroy can run before any onStart has set these
        // fields.
        if (preferences != null)
            preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
        if (connection != null)
            connection.stop();
        stopUpdates();
        if (geofenceTimer != null)
            geofenceTimer.cancel();
        Log.i("Service", "Service is destroyed");
        wakeLock.release();
    }

    /**
     * Called from onStartCommand for each start command, so all of the following state is rebuilt
     * every time.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        StatusActivity.logInfo(getString(R.string.status_service_start));

        // onStart runs on every start command, so the activity type is reset to UNKNOWN each
        // time.
        preferences = getSharedPreferences("WithArtsGeospot",
                Context.MODE_PRIVATE);
        preferences.edit().putInt("currentActivity", DetectedActivity.UNKNOWN)
                .apply();

        // Geofences are fetched at once, then every 15 minutes.
        if (geofenceTimer != null)
            geofenceTimer.cancel();
        // A Timer runs its task on its own background thread. The old timer is cancelled before
        // this one is created, so only one refresh schedule runs per service.
        geofenceTimer = new Timer();
        geofenceTimer.schedule(new GeofenceUpdateTimerTask(this), 0, 15 * 60 * 1000);

        // Failures here are only logged. If port or interval is missing, Integer.valueOf(null)
        // throws NumberFormatException, and the fields after it keep their previous values. The
        // connection below is still created with whatever was read.
        try {
            deviceId = preferences.getString("id", null);
            serverAddress = preferences.getString("address", null);
            serverPort = Integer.valueOf(preferences.getString("port", null));
            updateInterval = Integer.valueOf(preferences.getString(
                    "interval", null));
            extended = preferences.getBoolean("extended", false);
        } catch (Exception error) {
            Log.w(tag, error);
        }
        locationRequest = LocationRequest.create();

        // The formatted device id is the token the connection sends first after every successful
        // connect. A connection from an earlier start is stopped before it is replaced.
        if (connection != null)
            connection.stop();
        connection = new ServerConnection(this, serverAddress, serverPort,
                PositionFormatter.format(deviceId));
        connection.start();

        // Clients from an earlier start are disconnected before new ones replace them.
        stopUpdates();
        // Both clients are created only when Google Play services reports SUCCESS; otherwise no
        // location or activity client is created on this start.
        if (GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {

            locationClient = new LocationClient(this,
                    new LocationConnectionCallbacks(this), this);
            if (!locationClient.isConnected() || !locationClient.isConnecting()) {
                locationClient.connect();
            }
            activityClient = new ActivityRecognitionClient(this,
                    new ActivityRecognitionCallbacks(this), this);

            if (!activityClient.isConnected() || !activityClient.isConnecting()) {
                activityClient.connect();
            }
        } else {
            Log.e(tag, "unable to connect to google play services.");
        }
        // The listener is registered on every start and unregistered in onDestroy.
        preferences
                .registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed, calling this again
     * with a null intent. onStart never reads the intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        return START_STICKY;
    }

    /**
     * Kept in a field because SharedPreferences holds its listeners only weakly. A listener with
     * no strong reference could be garbage-collected and stop receiving changes.
     */
    SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new ServicePrefsListener(
            this);

}
