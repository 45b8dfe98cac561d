// Stand-in for Google Play services' availability check: it answers SUCCESS, since the stand-in
// clients beside it are always there.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
