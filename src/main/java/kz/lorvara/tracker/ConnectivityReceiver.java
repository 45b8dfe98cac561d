/*
 * Broadcast receiver that, on every broadcast it gets, writes a localized connectivity-change
 * notice to the status log and does nothing more.
 */
package kz.lorvara.tracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ConnectivityReceiver extends BroadcastReceiver {
    final ServerConnection connection;

    ConnectivityReceiver(ServerConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        StatusActivity.logInfo(context.getString(R.string.status_connectivity_change));
    }
}
