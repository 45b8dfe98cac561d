// Stand-in for Google Play services' DetectedActivity: an activity type, with the two types that
// the app names.
package com.google.android.gms.location;

public class DetectedActivity {
    public static final int STILL = 3;
    public static final int UNKNOWN = 4;

    private final int type;

    public DetectedActivity(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
