/*
 * Runs account and device flows end to end against a local TrackerServer loaded from
 * stubs/server/data.txt and restarted for every test, so no server state carries over. Within a
 * test the app's preferences persist, so later steps see what login and adding stored. Screens
 * drives the screens, and the shown dialog is read back from Robolectric's dialog shadow.
 */
package kz.lorvara.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.TrackerServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private TrackerServer server;

    @Before
    public void startServer() throws Exception {
        // The second port is the one the "port" preference points at for tracking, as
        // TrackingTest's switch to 15056 shows.
        server = TrackerServer.start(Paths.get("stubs/server/data.txt"), 18080, 15055);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /**
     * Reads the message of the last dialog any screen showed; only meaningful once a dialog has
     * appeared.
     */
    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void loginOpensTheMainScreen() throws Exception {
        LoginActivity activity = Screens.login("demo@example.com", "secret");
        // An accepted login starts the main screen, finishes the login screen and keeps the email.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GeoSpotActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals("demo@example.com", Screens.prefs().getString("email", null));
    }

    @Test
    public void wrongPasswordMarksThePasswordField() throws Exception {
        LoginActivity activity = Screens.login("demo@example.com", "wrong");
        // A refused password only marks the field: no next screen and no dialog.
        assertNotNull(activity.passwordEdit.getError());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void addedDeviceIsStoredAndOkRestartsTheMainScreen() throws Exception {
        Screens.login("demo@example.com", "secret");
        GeoSpotActivity activity = Screens.addDevice(Screens.PHONE, "Мой телефон");
        assertEquals("Устройство успешно добавлено", dialogMessage());
        // The success dialog arrives with the flag and the typed name already stored.
        assertTrue(Screens.prefs().getBoolean("deviceIsAdded", false));
        assertEquals("Мой телефон", Screens.prefs().getString("deviceName", null));

        // OK on a success dialog restarts the main screen, so onCreate now finds the flag and
        // shows the main layout instead of the add form.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Waits.pass(0);
        assertEquals(GeoSpotActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deviceAddedBeforeKeepsItsOldName() throws Exception {
        Screens.login("demo@example.com", "secret");
        Screens.addDevice(Screens.PHONE, "Старое имя");
        // Clearing the preferences forgets the device only on the phone; the server still knows
        // it, so the second add reports the old name in quotes and stores that name, not the new
        // one.
        Screens.prefs().edit().clear().commit();
        Screens.login("demo@example.com", "secret");
        Screens.addDevice(Screens.PHONE, "Новое имя");
        assertTrue(dialogMessage().contains("\"Старое имя\""));
        assertEquals("Старое имя", Screens.prefs().getString("deviceName", null));
    }

    @Test
    public void refusedDevicesAreNotStored() throws Exception {
        Screens.login("demo@example.com", "secret");
        // An id the server reports as in use gives alreadyInUse, and the second account gives
        // advancedTarifText; neither refusal sets the flag.
        GeoSpotActivity activity = Screens.addDevice("490154203237518", "Чужой");
        assertEquals(activity.getString(R.string.alreadyInUse), dialogMessage());
        assertFalse(Screens.prefs().getBoolean("deviceIsAdded", false));

        Screens.login("full@example.com", "secret");
        activity = Screens.addDevice(Screens.PHONE, "Телефон");
        assertEquals(activity.getString(R.string.advancedTarifText), dialogMessage());
        assertFalse(Screens.prefs().getBoolean("deviceIsAdded", false));
    }

    @Test
    public void emptyNameSendsNothing() throws Exception {
        Screens.login("demo@example.com", "secret");
        // An empty name ends with no dialog and no flag, so no add was accepted.
        Screens.addDevice(Screens.PHONE, "");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(Screens.prefs().getBoolean("deviceIsAdded", false));
    }

    @Test
    public void statusLabelFollowsTheTrackingSwitch() {
        // Setting the flag directly opens the main layout without login or adding.
        Screens.prefs().edit().putBoolean("deviceIsAdded", true).commit();
        GeoSpotActivity main = Robolectric.buildActivity(GeoSpotActivity.class).setup().get();
        TextView label = main.findViewById(R.id.mainStatusLabel);
        assertEquals(main.getString(R.string.statusOff), label.getText().toString());
        main.findViewById(R.id.settingsButton).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        // The switch is clicked in a separate settings screen; the main screen's preference
        // listener moves the label from statusOff to statusOn without a restart.
        Robolectric.buildActivity(TraccarActivity.class, settings).setup().get()
                .findViewById(R.id.statusSwitch).performClick();
        assertEquals(main.getString(R.string.statusOn), label.getText().toString());
    }

    @Test
    public void sosReachesTheServer() throws Exception {
        Screens.login("demo@example.com", "secret");
        Screens.addDevice(Screens.PHONE, "Телефон");
        // The SOS uses the last position, stored as strings in lastLatitude and lastLongitude; the
        // server records it with device, account and those coordinates.
        Screens.prefs().edit().putString("lastLatitude", "43.2389").putString("lastLongitude", "76.8897").commit();
        GeoSpotActivity activity = Robolectric.buildActivity(GeoSpotActivity.class).setup().get();
        activity.findViewById(R.id.sosButton).performClick();
        // The alarm reaches the server after the click returns, so the test polls its list.
        Waits.until(() -> !server.alarms.isEmpty());
        assertTrue(server.alarms.get(0).contains(Screens.PHONE + " of demo@example.com at 43.2389,76.8897"));
    }

    @Test
    public void removingTheDeviceLogsOutEverywhere() throws Exception {
        Screens.login("demo@example.com", "secret");
        Screens.addDevice(Screens.PHONE, "Телефон");
        GeoSpotActivity main = Robolectric.buildActivity(GeoSpotActivity.class).setup().get();
        TraccarActivity settings = Robolectric.buildActivity(TraccarActivity.class).setup().get();
        settings.findViewById(R.id.removeDevice).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Settings finishing marks the end; by then the main screen has finished through the
        // broadcast, all preferences are gone and the login screen is next.
        Waits.until(settings::isFinishing);
        assertTrue(main.isFinishing());
        assertTrue(Screens.prefs().getAll().isEmpty());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
