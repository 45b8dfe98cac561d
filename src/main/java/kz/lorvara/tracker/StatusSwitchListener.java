/*
 * Commits the status checkbox state to the activity's preferences under the status key each time
 * it is toggled. The checkbox is read by its id rather than from buttonView.
 */
package kz.lorvara.tracker;

import android.widget.CheckBox;
import android.widget.CompoundButton;

class StatusSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final TraccarActivity activity;

    StatusSwitchListener(TraccarActivity activity) {
        this.activity = activity;

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        CheckBox statusCheckbox = (CheckBox) activity
                .findViewById(R.id.statusSwitch);
        activity.prefs.edit().putBoolean("status", statusCheckbox.isChecked())
                .commit();

    }
}
