package kz.lorvara.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import server.TrackerServer;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    private TrackerServer server;
    private ServiceController<TraccarService> service;

    @Before
    public void startServer() throws Exception {
        server = TrackerServer.start(Paths.get("stubs/server/data.txt"), 18080, 15055);
    }

    @After
    public void stop() throws Exception {
        if (service != null) service.destroy();
        server.stop();
    }

    /** Switches tracking on in the settings; the host then starts the service as Android would. */
    private TraccarService startTracking() throws InterruptedException {
        Screens.prefs().edit().putString("id", Screens.PHONE).commit();
        TraccarActivity settings = Robolectric.buildActivity(TraccarActivity.class).setup().get();
        settings.findViewById(R.id.statusSwitch).performClick();
        Intent started = shadowOf(settings).getNextStartedService();
        assertEquals(TraccarService.class.getName(), started.getComponent().getClassName());
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 45).putExtra("scale", 50));
        service = Robolectric.buildService(TraccarService.class, started).create().startCommand(0, 1);
        Waits.until(() -> !service.get().connection.session.isBusy());
        return service.get();
    }

    /** A GPS fix; the next is due one update interval (60 s) later. */
    private static void fix(double latitude, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(76.9);
        location.setAccuracy(accuracy);
        location.setTime(1000);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        Waits.pass(60000);
    }

    @Test
    public void accurateFixReachesTheServerAndLeavesTheQueue() throws Exception {
        TraccarService tracker = startTracking();
        fix(43.1, 100);
        fix(43.2, 10);
        Waits.until(() -> !server.positions.isEmpty() && !tracker.connection.session.isBusy());
        assertEquals(1, server.positions.size());
        assertEquals(Screens.PHONE + " 1000,43.200000,76.900000,0.0,0.0,90.0", server.positions.get(0));
        PositionStorage queue = new PositionStorage(tracker);
        queue.open();
        assertTrue(queue.isEmpty());
    }

    @Test
    public void standingStillResendsTheStoredPositionWithTheCurrentTime() throws Exception {
        TraccarService tracker = startTracking();
        fix(43.2, 10);
        Waits.until(() -> server.positions.size() == 1 && !tracker.connection.session.isBusy());
        tracker.activityIntent.send(tracker, 0, new Intent()
                .putExtra("activity_types", new int[]{2, 3}).putExtra("activity_confidences", new int[]{10, 90}));
        Waits.pass(0);
        assertEquals(3, Screens.prefs().getInt("currentActivity", 4));

        long before = System.currentTimeMillis();
        fix(43.5, 10);
        Waits.until(() -> server.positions.size() == 2);
        String[] record = server.positions.get(1).split(" ")[1].split(",");
        assertTrue(Long.parseLong(record[0]) >= before);
        assertEquals("43.200000", record[1]);
    }

    @Test
    public void newPortReconnectsThere() throws Exception {
        TraccarService tracker = startTracking();
        TrackerServer other = TrackerServer.start(Paths.get("stubs/server/data.txt"), 18081, 15056);
        try {
            Screens.prefs().edit().putString("port", "15056").commit();
            Waits.until(() -> !tracker.connection.session.isBusy());
            fix(43.2, 10);
            Waits.until(() -> !other.positions.isEmpty());
            assertTrue(server.positions.isEmpty());
        } finally {
            other.stop();
        }
    }

    @Test
    public void queuedFixIsSentOnceTheServerIsBack() throws Exception {
        startTracking();
        server.stop();
        fix(43.2, 10);
        server = TrackerServer.start(Paths.get("stubs/server/data.txt"), 18080, 15055);
        for (int i = 0; i < 200 && server.positions.isEmpty(); i++) {
            Thread.sleep(50);
            Waits.pass(2000);
        }
        assertEquals(1, server.positions.size());
    }

    @Test
    public void smsSwitchWarnsOfTheCostAndStoresItsState() {
        TraccarActivity settings = Robolectric.buildActivity(TraccarActivity.class).setup().get();
        settings.findViewById(R.id.smsSwitch).performClick();
        assertEquals("Внимание", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertTrue(Screens.prefs().getBoolean("sms", false));

        ShadowAlertDialog.reset();
        settings.findViewById(R.id.smsSwitch).performClick();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(false, Screens.prefs().getBoolean("sms", true));
    }
}
