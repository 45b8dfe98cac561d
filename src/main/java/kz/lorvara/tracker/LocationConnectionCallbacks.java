/*
 * Configures location updates once the location client connects, and clears the service's client
 * field when it disconnects. The interval preference is read in seconds and applied to the
 * service's shared request, and the service itself receives the locations.
 */
package kz.lorvara.tracker;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationRequest;

class LocationConnectionCallbacks implements GooglePlayServicesClient.ConnectionCallbacks {
    final TraccarService service;

    LocationConnectionCallbacks(TraccarService service) {
        this.service = service;
    }

    @Override
    public void onDisconnected() {
        service.locationClient = null;
        Log.i("LocationClient", "Disconnected from Google services");
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.i("LocationClient", "Connected to Google services");

        // The stored "interval" must be a numeric string. Integer.valueOf throws on a missing or
        // non-numeric value. The parsed value is kept on the service so the activity callbacks can
        // use it too.
        service.updateInterval = Integer.valueOf(service.preferences
                .getString("interval", null));

        // Seconds are converted to milliseconds. For example, "60" gives 60000 ms, and updates may
        // arrive as often as every 30 s.
        service.locationRequest.setInterval(service.updateInterval * 1000);
        service.locationRequest.setFastestInterval(30000L); // 30 seconds
        service.locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        service.locationClient.requestLocationUpdates(service.locationRequest, service);
    }
}
