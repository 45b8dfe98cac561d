/*
 * Every activity recognition broadcast overwrites one integer in the shared preferences, so
 * readers only ever see the latest most probable type.
 */
package kz.lorvara.tracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;

/**
 * Receives activity recognition results and stores the most probable activity type as
 * "currentActivity", which TraccarService reads on each fix (STILL: standing still).
 */
public class ActivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the highest-confidence type is kept: types 2 and 3 at confidences 10 and 90 store
        // 3, as TrackingTest checks.
        int type = ActivityRecognitionResult.extractResult(intent).getMostProbableActivity()
                .getType();
        context.getSharedPreferences("WithArtsGeospot", Context.MODE_PRIVATE).edit()
                .putInt("currentActivity", type).apply();
    }
}
