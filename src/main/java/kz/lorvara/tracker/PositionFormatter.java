/*
 * Pure string building with no state; the caller decides which records to send and how to join
 * them.
 */
package kz.lorvara.tracker;

import android.location.Location;

import java.util.Locale;

/**
 * Builds the lines of the tracking protocol: the device token that opens each connection, and
 * position records, which PositionStorage joins with ';' into one CRLF-ended batch.
 */
public class PositionFormatter {

    public static String format(String deviceId) {
        return "ID:" + deviceId + "\r\n";
    }

    /**
     * time in ms, latitude, longitude, speed in m/s, course in degrees, battery in percent; the
     * extended record adds altitude in metres and accuracy in metres.
     */
    public static String format(boolean extended, Location location, double battery) {
        // Locale.US keeps '.' as the decimal mark whatever the phone's locale; time 1000 at 43.2,
        // 76.9, speed and course 0, battery 90 gives 1000,43.200000,76.900000,0.0,0.0,90.0.
        String record = String.format(Locale.US, "%d,%.6f,%.6f,%.1f,%.1f,%.1f",
                location.getTime(), location.getLatitude(), location.getLongitude(),
                location.getSpeed(), location.getBearing(), battery);
        if (extended) {
            record += String.format(Locale.US, ",%.1f,%.1f",
                    location.getAltitude(), location.getAccuracy());
        }
        return record;
    }
}
