/*
 * Plain holder for one geofence; every field is fixed at construction except isWithin, which
 * setState replaces.
 */
package kz.lorvara.tracker;

/**
 * One stored geofence: the server's id, its centre and radius in metres, and whether the device
 * was last seen inside it (is_within: 0 outside, 1 inside).
 */
public class Geofence {

    /**
     * Kept as a string; getId parses it again on each call.
     */
    private String geoId;
    private double latitude;
    private double longitude;
    private float radius;
    /**
     * Stored exactly as passed; no unit or meaning is applied here.
     */
    private long expiration;
    private int transition;
    private int isWithin;

    public Geofence(String geoId, double latitude, double longitude, float radius,
                    long expiration, int transition, int isWithin) {
        this.geoId = geoId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.expiration = expiration;
        this.transition = transition;
        this.isWithin = isWithin;
    }

    /**
     * The server's id as a number, as GeofenceChecker reports it.
     */
    public int getId() {
        // Throws NumberFormatException when geoId is not a decimal integer; "12" gives 12.
        return Integer.parseInt(geoId);
    }

    public String getGeoId() {
        return geoId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public long getExpiration() {
        return expiration;
    }

    public int getTransition() {
        return transition;
    }

    public int getIsWithin() {
        return isWithin;
    }

    /**
     * getState and getIsWithin read the same field, so setState changes what both return.
     */
    public int getState() {
        return isWithin;
    }

    public void setState(int state) {
        isWithin = state;
    }
}
