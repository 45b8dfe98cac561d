/*
 * Animator callback that, when the animation ends, sets the activity's loginForm to GONE if hide
 * is true and to VISIBLE otherwise.
 */
package kz.lorvara.tracker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class HideViewListener extends AnimatorListenerAdapter {
	final LoginActivity activity;
	final boolean hide;

	HideViewListener(LoginActivity activity, boolean hide) {
		this.activity = activity;
		this.hide = hide;
	}

	@Override
	public void onAnimationEnd(Animator animator) {
		activity.loginForm.setVisibility(hide ? View.GONE : View.VISIBLE);
	}
}
