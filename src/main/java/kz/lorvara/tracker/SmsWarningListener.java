/*
 * OK handler for the SMS warning dialog; it keeps its SmsSwitchListener and its click does
 * nothing.
 */
package kz.lorvara.tracker;

import android.content.DialogInterface;

class SmsWarningListener implements DialogInterface.OnClickListener {
    final SmsSwitchListener owner;

    SmsWarningListener(SmsSwitchListener owner) {
        this.owner = owner;

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
