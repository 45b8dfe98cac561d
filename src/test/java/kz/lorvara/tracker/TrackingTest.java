/*
 * Runs the tracking service against a local server: which locations are sent, resending the kept
 * position when standing still, restarting, changing the port or interval, a queued location after
 * an outage, and the SMS switch. Each test starts a fresh server, and tests that start tracking
 * destroy the service afterwards so it does not outlive them.
 */
package kz.lorvara.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.Spinner;

import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import server.TrackerServer;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    private TrackerServer server;
    private ServiceController<TraccarService> service;
    // Fixes from 43.2, 76.9 with 90 % battery, as the server prints them
    private static final String RECORD = Screens.PHONE + " 1000,43.200000,76.900000,0.0,0.0,90.0";

    @Before
    public void startServer() throws Exception {
        server = TrackerServer.start(Paths.get("stubs/server/data.txt"), 18080, 15055);
    }

    @After
    public void stop() throws Exception {
        if (service != null) service.destroy();
        server.stop();
    }

    @Test
    public void accurateFixReachesTheServerAndLeavesTheQueue() throws Exception {
        TraccarService tracker = (service = Screens.startTracking()).get();
        // The location with 100 m accuracy never reaches the server, while the 10 m one is sent
        // and then leaves the position queue.
        Screens.fix(43.1, 76.9, 100);
        Screens.fix(43.2, 76.9, 10);
        Waits.until(() -> server.positions.contains(RECORD) && !tracker.connection.session.isBusy());
        assertFalse(server.positions.toString().contains(",43.100000,"));
        // A PositionStorage opened on the service's context sees the queue the service uses.
        PositionStorage queue = new PositionStorage(tracker);
        queue.open();
        assertTrue(queue.isEmpty());
    }

    @Test
    public void standingStillResendsTheStoredPositionWithTheCurrentTime() throws Exception {
        TraccarService tracker = (service = Screens.startTracking()).get();
        Screens.fix(43.2, 76.9, 10);
        Waits.until(() -> server.positions.contains(RECORD) && !tracker.connection.session.isBusy());
        int sent = server.positions.size();
        // The service's activity PendingIntent is fired with types 2 and 3 at confidences 10 and
        // 90; the receiver stores 3.
        tracker.activityIntent.send(tracker, 0, new Intent()
                .putExtra("activity_types", new int[]{2, 3}).putExtra("activity_confidences", new int[]{10, 90}));
        Waits.pass(0);
        // The default 4 differs from 3, so the check fails if nothing was stored.
        assertEquals(3, Screens.prefs().getInt("currentActivity", 4));

        long before = System.currentTimeMillis();
        // With type 3, which is STILL in the recognition library, the location at 43.5 is not
        // sent; the stored 43.2 position goes instead, stamped with the current time rather than
        // 1000.
        Screens.fix(43.5, 76.9, 10);
        Waits.until(() -> server.positions.size() > sent);
        String[] record = server.positions.get(sent).split(" ")[1].split(",");
        assertTrue(Long.parseLong(record[0]) >= before);
        assertEquals("43.200000", record[1]);
    }

    @Test
    public void startingAgainReplacesTheConnectionAndTheLocationUpdates() throws Exception {
        TraccarService tracker = (service = Screens.startTracking()).get();
        ServerConnection first = tracker.connection;
        // A second start with id 2 closes the first session, and even after 2000 ms more the
        // record arrives only once, so only one set of location updates is sending.
        service.startCommand(0, 2);
        Waits.until(() -> !tracker.connection.session.isBusy());
        assertTrue(first.session.isClosed());
        Screens.fix(43.2, 76.9, 10);
        Waits.until(() -> server.positions.contains(RECORD) && !tracker.connection.session.isBusy());
        Waits.pass(2000);
        Waits.until(() -> !tracker.connection.session.isBusy());
        assertEquals(1, server.positions.stream().filter(RECORD::equals).count());
    }

    @Test
    public void newPortReconnectsThere() throws Exception {
        TraccarService tracker = (service = Screens.startTracking()).get();
        TrackerServer other = TrackerServer.start(Paths.get("stubs/server/data.txt"), 18081, 15056);
        try {
            // Only the preference changes; the service reconnects to the new port without a
            // restart, and the old server never gets the record.
            Screens.prefs().edit().putString("port", "15056").commit();
            Waits.until(() -> !tracker.connection.session.isBusy());
            Screens.fix(43.2, 76.9, 10);
            Waits.until(() -> other.positions.contains(RECORD));
            assertFalse(server.positions.contains(RECORD));
        } finally {
            other.stop();
        }
    }

    @Test
    public void intervalChosenInTheSettingsIsRequestedAtOnce() throws Exception {
        service = Screens.startTracking();
        TraccarActivity settings = Robolectric.buildActivity(TraccarActivity.class).setup().get();
        // Opening the settings keeps the default "60"; choosing position 2 stores "120" and the
        // GPS request interval becomes 120000 ms.
        Waits.pass(0);
        assertEquals("60", Screens.prefs().getString("interval", null));
        ((Spinner) settings.findViewById(R.id.intervalSpinner)).setSelection(2);
        Waits.pass(0);
        assertEquals("120", Screens.prefs().getString("interval", null));
        assertEquals(120000, shadowOf((LocationManager) settings.getSystemService(Context.LOCATION_SERVICE))
                .getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
    }

    @Test
    public void queuedFixIsSentOnceTheServerIsBack() throws Exception {
        service = Screens.startTracking();
        // The location arrives while the server is down, so it stays queued.
        server.stop();
        Screens.fix(43.2, 76.9, 10);
        server = TrackerServer.start(Paths.get("stubs/server/data.txt"), 18080, 15055);
        // Up to 200 rounds, each a 50 ms sleep plus 2000 ms of passed time, for the service to
        // reconnect and send the queued record.
        for (int i = 0; i < 200 && !server.positions.contains(RECORD); i++) {
            Thread.sleep(50);
            Waits.pass(2000);
        }
        assertTrue(server.positions.contains(RECORD));
    }

    @Test
    public void smsSwitchWarnsOfTheCostAndStoresItsState() {
        TraccarActivity settings = Robolectric.buildActivity(TraccarActivity.class).setup().get();
        // The first click turns SMS on with a warning; the second turns it off with no dialog.
        settings.findViewById(R.id.smsSwitch).performClick();
        assertEquals("Внимание", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertTrue(Screens.prefs().getBoolean("sms", false));

        ShadowAlertDialog.reset();
        settings.findViewById(R.id.smsSwitch).performClick();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(false, Screens.prefs().getBoolean("sms", true));
    }
}
