/*
 * Button handler with an empty body, so a press only dismisses the dialog, as Android dialog
 * buttons do by default.
 */
package kz.lorvara.tracker;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {
    final TraccarActivity activity;

    DismissListener (TraccarActivity activity) {
        this.activity = activity;
    }

    public void onClick (DialogInterface dialog, int id) {
    }
}
