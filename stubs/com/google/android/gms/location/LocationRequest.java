// Stand-in for Google Play services' LocationRequest, with the obfuscated members the app calls:
// a() creates one, a(long) sets the interval, b(long) the fastest interval, a(int) the priority.
package com.google.android.gms.location;

public class LocationRequest {
    long interval = 60000;

    public static LocationRequest a() {
        return new LocationRequest();
    }

    public LocationRequest a(long millis) {
        interval = millis;
        return this;
    }

    // The platform's GPS provider takes only the interval; the fastest interval and the priority
    // have nothing to hand on to.
    public LocationRequest b(long millis) {
        return this;
    }

    public LocationRequest a(int priority) {
        return this;
    }
}
