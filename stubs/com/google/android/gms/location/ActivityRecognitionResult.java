// Stand-in for Google Play services' ActivityRecognitionResult. A result reaches the app as an
// intent whose extra "activity_types" lists the detected activity types (see DetectedActivity) and
// "activity_confidences" their confidences; the most probable activity is the most confident one.
package com.google.android.gms.location;

import android.content.Intent;

public class ActivityRecognitionResult {
    private final DetectedActivity mostProbableActivity;

    private ActivityRecognitionResult(DetectedActivity mostProbableActivity) {
        this.mostProbableActivity = mostProbableActivity;
    }

    public static ActivityRecognitionResult extractResult(Intent intent) {
        int[] types = intent.getIntArrayExtra("activity_types");
        int[] confidences = intent.getIntArrayExtra("activity_confidences");
        int best = 0;
        for (int i = 1; i < types.length; i++) {
            if (confidences[i] > confidences[best]) {
                best = i;
            }
        }
        return new ActivityRecognitionResult(new DetectedActivity(types[best]));
    }

    public DetectedActivity getMostProbableActivity() {
        return mostProbableActivity;
    }
}
