package kz.lorvara.tracker;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
        Waits.until(() -> activity.loginTask == null);
        return activity;
    }

    /** Types the name on the add form of a new main screen and waits for the answer. */
    static GeoSpotActivity addDevice(String phone, String name) throws InterruptedException {
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(phone);
        GeoSpotActivity activity = Robolectric.buildActivity(GeoSpotActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.deviceEditName)).setText(name);
        activity.findViewById(R.id.addDevice).performClick();
        Waits.until(() -> activity.findViewById(R.id.addDevice).isEnabled());
        return activity;
    }
}
