// Stand-in for Google Play services' activity recognition result. A result reaches the app as an
// intent whose extra "activity_types" lists the detected activity types (3 still, 4 unknown) and
// "activity_confidences" their confidences; mostProbableType picks the most confident one.
package com.google.android.gms.location;

import android.content.Intent;

public class ActivityRecognitionResult {
    public static int mostProbableType(Intent intent) {
        int[] types = intent.getIntArrayExtra("activity_types");
        int[] confidences = intent.getIntArrayExtra("activity_confidences");
        int best = 0;
        for (int i = 1; i < types.length; i++) {
            if (confidences[i] > confidences[best]) {
                best = i;
            }
        }
        return types[best];
    }
}
