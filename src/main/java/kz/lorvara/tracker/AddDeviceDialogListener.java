/*
 * Dialog button listener that holds an AddDeviceTask and does nothing when clicked.
 */
package kz.lorvara.tracker;

import android.content.DialogInterface;

class AddDeviceDialogListener implements DialogInterface.OnClickListener {
	final AddDeviceTask task;

	AddDeviceDialogListener(AddDeviceTask task) {
		this.task = task;
	}

	public void onClick(DialogInterface dialogInterface, int i) {
	}
}
