/*
 * Saves the SMS checkbox state to the activity's preferences under sms whenever it changes. When
 * the box becomes checked, it first shows a warning dialog with a single OK button.
 */
package kz.lorvara.tracker;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.CompoundButton;

class SmsSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final TraccarActivity activity;

    SmsSwitchListener(TraccarActivity activity) {
        this.activity = activity;

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The checkbox is found by id instead of through buttonView, so the saved value is the
        // state of R.id.smsSwitch.
        final CheckBox smsCheckbox = (CheckBox) activity
                .findViewById(R.id.smsSwitch);
        if (smsCheckbox.isChecked()) {
            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(activity);
            dlgAlert.setMessage(
                            "Включение функции оповещения по СМС может вызвать дополнительные расходы согласно тарифам Вашего оператора. Подробнее на сайте tracker-site.example"
                    )
                    .setTitle("Внимание")
                    .setPositiveButton(R.string.OK,
                            new SmsWarningListener(this));
            dlgAlert.create().show();
        }
        // The value is committed at once, before the user answers the warning, and the dialog's OK
        // button does not change it.
        activity.prefs.edit().putBoolean("sms", smsCheckbox.isChecked())
                .commit();

    }
}
