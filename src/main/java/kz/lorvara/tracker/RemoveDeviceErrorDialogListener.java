/*
 * OK-button handler for the device-removal error dialog. It is empty, so a press only closes the
 * dialog.
 */
package kz.lorvara.tracker;

import android.content.DialogInterface;

class RemoveDeviceErrorDialogListener implements DialogInterface.OnClickListener {
    final RemoveDeviceTask task;

    RemoveDeviceErrorDialogListener(RemoveDeviceTask task) {
        this.task = task;
    }

    public void onClick(DialogInterface dialog, int id) {
    }
}
