/*
 * Checks geofence updates and the delivery of enter and leave events; each test starts from a
 * fresh server with a logged-in account and an added device. Events pass through
 * GeofenceMessageStore, whose row count shows whether the service has handed them to the server
 * yet.
 */
package kz.lorvara.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
public class GeofenceTest {
    private TrackerServer server;
    private ServiceController<TraccarService> service;

    @Before
    public void startServer() throws Exception {
        server = TrackerServer.start(Paths.get("stubs/server/data.txt"), 18080, 15055);
        Screens.login("demo@example.com", "secret");
        Screens.addDevice(Screens.PHONE, "Телефон");
    }

    @After
    public void stop() throws Exception {
        if (service != null) service.destroy();
        server.stop();
    }

    /**
     * Resetting first makes the wait see this click's dialog rather than an earlier one.
     */
    private static ShadowAlertDialog answerTo(GeoSpotActivity main) throws InterruptedException {
        ShadowAlertDialog.reset();
        main.findViewById(R.id.geofencesButton).performClick();
        Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    private int storedMessages() {
        // Opens the store on the running service's context and counts the messages not yet
        // removed.
        GeofenceMessageStore store = new GeofenceMessageStore(service.get());
        store.open();
        return store.loadMessages().size();
    }

    @Test
    public void updateStoresTheServersGeofencesThenFindsNoChange() throws Exception {
        GeoSpotActivity main = Robolectric.buildActivity(GeoSpotActivity.class).setup().get();
        // The first update reports both geofence names and stores two rows; a second one right
        // after finds nothing new.
        assertEquals("Добавлены геозоны: Офис, Дом.", answerTo(main).getMessage().toString());
        GeofenceStorage storage = new GeofenceStorage(main);
        storage.open();
        assertEquals(2, storage.getGeofences().size());
        assertEquals("Обновлений нет", answerTo(main).getMessage().toString());
    }

    @Test
    public void enteringAndLeavingReachTheServer() throws Exception {
        service = Screens.startTracking();
        // The service writes geofence_version once it has the server's geofences; the test waits
        // for that before any location.
        Waits.until(() -> Screens.prefs().contains("geofence_version"));
        // The first location is inside geofence 1 and the second, about 15 km south, is outside
        // it, giving an enter and then a leave event.
        Screens.fix(43.2389, 76.8897, 10);
        Waits.until(() -> storedMessages() == 0);
        Screens.fix(43.1, 76.9, 10);
        Waits.until(() -> storedMessages() == 0);
        assertEquals(2, server.events.size());
        assertTrue(server.events.get(0).startsWith("entered geofence 1: " + Screens.PHONE));
        assertTrue(server.events.get(1).startsWith("left geofence 1: " + Screens.PHONE));
    }

    @Test
    public void eventsStayStoredUntilTheServerTakesThem() throws Exception {
        service = Screens.startTracking();
        Waits.until(() -> Screens.prefs().contains("geofence_version"));
        // With the server down, the enter event stays as one stored row.
        server.stop();
        Screens.fix(43.2389, 76.8897, 10);
        assertEquals(1, storedMessages());

        server = TrackerServer.start(Paths.get("stubs/server/data.txt"), 18080, 15055);
        // After the restart the account signs in again; the next location sends the kept enter
        // event together with the new leave event, so the server ends with two and the store
        // empties.
        Screens.login("demo@example.com", "secret");
        Screens.fix(43.1, 76.9, 10);
        Waits.until(() -> storedMessages() == 0);
        assertEquals(2, server.events.size());
    }
}
