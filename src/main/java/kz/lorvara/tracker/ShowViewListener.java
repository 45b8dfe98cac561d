/*
 * Animator callback that, when the animation ends, shows the activity's loginStatus view if show
 * is true and sets it to GONE otherwise.
 */
package kz.lorvara.tracker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class ShowViewListener extends AnimatorListenerAdapter {
	final LoginActivity activity;
	final boolean show;

	ShowViewListener(LoginActivity activity, boolean show) {
		this.activity = activity;
		this.show = show;
	}

	@Override
	public void onAnimationEnd(Animator animator) {
		activity.loginStatus.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
