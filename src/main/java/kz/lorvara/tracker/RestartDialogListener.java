/*
 * Dialog-button handler. When built with restart set to true, it starts a fresh copy of the
 * activity and finishes the current one. Otherwise a press only closes the dialog.
 */
package kz.lorvara.tracker;

import android.content.DialogInterface;
import android.content.Intent;

class RestartDialogListener implements DialogInterface.OnClickListener {
    final GeoSpotActivity activity;
    final boolean restart;

    RestartDialogListener (GeoSpotActivity activity, boolean restart) {
        this.activity = activity;
        this.restart = restart;
    }

    public void onClick (DialogInterface dialog, int id) {
        if (restart) {
            Intent i = new Intent(activity, GeoSpotActivity.class);
            activity.startActivity(i);
            activity.finish();
        }
    }
}
