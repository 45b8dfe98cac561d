/*
 * Click listener that forwards every click on its view to the activity's attemptLogin.
 */
package kz.lorvara.tracker;

import android.view.View;

class LoginClickListener implements View.OnClickListener {
	final LoginActivity activity;

	LoginClickListener(LoginActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		activity.attemptLogin();
	}
}
