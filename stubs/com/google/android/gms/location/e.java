// Stand-in for Google Play services' location client (obfuscated name). It hands on to the
// platform's LocationManager: a request becomes GPS updates at the request's interval, and each
// fix goes to the listener. Connecting always succeeds and reports through the callbacks.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class e {
    private final LocationManager manager;
    private final com.google.android.gms.common.c callbacks;
    private LocationListener platformListener;
    private boolean connected;

    public e(Context context, com.google.android.gms.common.c callbacks,
             com.google.android.gms.common.d failedListener) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.callbacks = callbacks;
    }

    public void a() {
        connected = true;
        callbacks.a((Bundle) null);
    }

    public void b() {
        connected = false;
    }

    public boolean c() {
        return connected;
    }

    public boolean d() {
        return false;
    }

    public void a(LocationRequest request, final f listener) {
        a(listener);
        platformListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.a(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0,
                platformListener);
    }

    public void a(f listener) {
        if (platformListener != null) {
            manager.removeUpdates(platformListener);
            platformListener = null;
        }
    }
}
