// Stand-in for Google Play services' LocationRequest, with the obfuscated members the app calls:
// a() creates one, a(long) sets the interval, b(long) the fastest interval, a(int) the priority.
package com.google.android.gms.location;

public class LocationRequest {
    long interval = 60000;
    long fastestInterval = 30000;
    int priority = 100;

    public static LocationRequest a() {
        return new LocationRequest();
    }

    public LocationRequest a(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest b(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest a(int priority) {
        this.priority = priority;
        return this;
    }
}
