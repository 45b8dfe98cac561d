/*
 * Closes its GeoSpotActivity when a broadcast arrives; which broadcasts arrive depends on the
 * filter the activity registers it with.
 */
package kz.lorvara.tracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Finishes GeoSpotActivity on any broadcast it receives. The intent's action is not checked.
 */
class GeoSpotLogoutReceiver extends BroadcastReceiver {
    final GeoSpotActivity activity;

    GeoSpotLogoutReceiver(GeoSpotActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent){
        Log.d("onReceive","Logout in progress");
        // finish() only schedules the close; the tests observe it through isFinishing().
        activity.finish();
    }
}
