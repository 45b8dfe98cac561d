/*
 * With no server started, sign-in cannot connect; the test checks the connection-error dialog
 * title and that loginTask is cleared.
 */
package kz.lorvara.tracker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void loginWithNoServerShowsTheConnectionError() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.email)).setText("demo@example.com");
        ((EditText) activity.findViewById(R.id.password)).setText("secret");
        activity.findViewById(R.id.sign_in_button).performClick();
        Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ошибка соединения", shadowOf(dialog).getTitle());
        // Cleared again, so attemptLogin's guard lets another attempt start.
        assertEquals(null, activity.loginTask);
    }
}
