/*
 * Keeps the main status label in step with the boolean "status" preference, showing the on or off
 * text. Changes to any other key are ignored.
 */
package kz.lorvara.tracker;

import android.content.SharedPreferences;
import android.widget.TextView;

class StatusLabelListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    final GeoSpotActivity activity;

    StatusLabelListener(GeoSpotActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("status".equals(key)) {
            TextView statusLabel = (TextView) activity.findViewById(R.id.mainStatusLabel);
            // A missing "status" key reads as false and shows the off text.
            boolean status = sharedPreferences.getBoolean("status", false);
            if (status) {
                statusLabel.setText(activity.getString(R.string.statusOn));
            } else {
                statusLabel.setText(activity.getString(R.string.statusOff));
            }
        }
    }

}
