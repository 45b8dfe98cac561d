/*
 * OK-button handler for the dialog that reports which geofences were added. It is empty, so a
 * press only closes the dialog.
 */
package kz.lorvara.tracker;

import android.content.DialogInterface;

class GeofenceUpdatedDialogListener implements DialogInterface.OnClickListener {
    final GeofenceUpdateTask task;

    GeofenceUpdatedDialogListener (GeofenceUpdateTask task) {
        this.task = task;
    }

    public void onClick (DialogInterface dialog, int id) {
    }
}
