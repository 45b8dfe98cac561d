/*
 * OK-button handler for the geofence connection-error dialog. It is empty, so a press only closes
 * the dialog.
 */
package kz.lorvara.tracker;

import android.content.DialogInterface;

class GeofenceErrorDialogListener implements DialogInterface.OnClickListener {
    final GeofenceUpdateTask task;

    GeofenceErrorDialogListener (GeofenceUpdateTask task) {
        this.task = task;
    }

    public void onClick (DialogInterface dialog, int id) {
    }
}
