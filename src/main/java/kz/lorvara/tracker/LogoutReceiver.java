/*
 * Broadcast receiver that finishes the TraccarActivity it was built with on any intent it
 * receives. Which actions reach it depends on where it is registered.
 */
package kz.lorvara.tracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class LogoutReceiver extends BroadcastReceiver {

    final TraccarActivity activity;

    LogoutReceiver(TraccarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("onReceive", "Logout in progress");
        activity.finish();
    }

}
