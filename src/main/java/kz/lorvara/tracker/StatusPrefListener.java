/*
 * Starts or stops the tracking service whenever the boolean "status" preference changes. Other
 * keys are ignored.
 */
package kz.lorvara.tracker;

import android.content.Intent;
import android.content.SharedPreferences;

class StatusPrefListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    final TraccarActivity activity;

    StatusPrefListener(TraccarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        if ("status".equals(key)) {
            boolean status = sharedPreferences.getBoolean("status", false);
            // Setting the value to true starts the service and setting it to false stops it. A
            // removed key reads as false, so the service is stopped.
            if (status) {
                activity.startService(new Intent(activity,
                        TraccarService.class));
            } else {
                activity.stopService(new Intent(activity,
                        TraccarService.class));
            }
        }
    }
}
