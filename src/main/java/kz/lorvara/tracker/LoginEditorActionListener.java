/*
 * Editor listener that starts login when the action id is R.id.login or IME_NULL, as sent for the
 * Enter key, and consumes the event. Any other action returns false for default handling.
 */
package kz.lorvara.tracker;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class LoginEditorActionListener implements TextView.OnEditorActionListener {
	final LoginActivity activity;

	LoginEditorActionListener(LoginActivity activity) {
		this.activity = activity;
	}

	public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
		if (id == R.id.login || id == EditorInfo.IME_NULL) {
			activity.attemptLogin();
			return true;
		}
		return false;
	}
}
