/*
 * OK-button handler for the geofences "no updates" dialog. It is empty, so a press only closes the
 * dialog.
 */
package kz.lorvara.tracker;

import android.content.DialogInterface;

class GeofenceUpToDateDialogListener implements DialogInterface.OnClickListener {
    final GeofenceUpdateTask task;

    GeofenceUpToDateDialogListener (GeofenceUpdateTask task) {
        this.task = task;
    }

    public void onClick (DialogInterface dialog, int id) {
    }
}
