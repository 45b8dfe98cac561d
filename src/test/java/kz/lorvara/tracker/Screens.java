/*
 * Shared helpers that use the app through its real screens, Robolectric shadows for telephony,
 * location and battery, and the same preference file the app uses. Each helper blocks until the
 * app's visible sign of completion: loginTask cleared, the add button enabled again, or the
 * tracking connection idle.
 */
package kz.lorvara.tracker;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Drives the app's screens as a user would. */
final class Screens {
    static final String PHONE = "356938035643809";

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("WithArtsGeospot", Context.MODE_PRIVATE);
    }

    static LoginActivity login(String email, String password) throws InterruptedException {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.sign_in_button).performClick();
        // loginTask returns to null when an attempt ends, whether it was accepted, refused or
        // failed to connect.
        Waits.until(() -> activity.loginTask == null);
        return activity;
    }

    /** Types the name on the add form of a new main screen and waits for the answer. */
    static GeoSpotActivity addDevice(String phone, String name) throws InterruptedException {
        // The telephony shadow reports this id as the phone's own, so the add request and later
        // the SOS carry it.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(phone);
        GeoSpotActivity activity = Robolectric.buildActivity(GeoSpotActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.deviceEditName)).setText(name);
        activity.findViewById(R.id.addDevice).performClick();
        // The add button is disabled while the request runs; enabled again means the answer has
        // arrived.
        Waits.until(() -> activity.findViewById(R.id.addDevice).isEnabled());
        return activity;
    }

    /** Switches tracking on in the settings; the host then starts the service as Android would. */
    static ServiceController<TraccarService> startTracking() throws InterruptedException {
        // The id is written before the switch is clicked, so it is already present when the
        // service starts.
        prefs().edit().putString("id", PHONE).commit();
        TraccarActivity settings = Robolectric.buildActivity(TraccarActivity.class).setup().get();
        settings.findViewById(R.id.statusSwitch).performClick();
        // Robolectric records the start instead of running the service, so the service is built
        // below from the same intent.
        Intent started = shadowOf(settings).getNextStartedService();
        assertEquals(TraccarService.class.getName(), started.getComponent().getClassName());
        // A sticky battery broadcast of level 45 on scale 50 is the 90 % that TrackingTest's
        // records carry.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 45).putExtra("scale", 50));
        ServiceController<TraccarService> service =
                Robolectric.buildService(TraccarService.class, started).create().startCommand(0, 1);
        Waits.until(() -> !service.get().connection.session.isBusy());
        return service;
    }

    /** A GPS fix; the next is due one update interval (60 s) later. */
    static void fix(double latitude, double longitude, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        // The fixed time of 1000 ms becomes the first field of each sent record.
        location.setTime(1000);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        Waits.pass(60000);
    }
}
