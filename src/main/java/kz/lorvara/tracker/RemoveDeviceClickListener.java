/*
 * Confirm-button handler that starts a background request to remove this device. The view supplies
 * the context for the task, and the activity supplies the preferences and later receives the
 * result.
 */
package kz.lorvara.tracker;

import android.content.DialogInterface;
import android.view.View;

class RemoveDeviceClickListener implements DialogInterface.OnClickListener {

    final TraccarActivity activity;
    final View view;

    RemoveDeviceClickListener(TraccarActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    public void onClick(DialogInterface dialog, int id) {
        RemoveDeviceTask task = new RemoveDeviceTask(activity, view.getContext());
        task.execute();
    }
}
