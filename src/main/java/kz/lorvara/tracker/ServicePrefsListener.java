/*
 * Applies preference changes to the running service. A new address or port reconnects the server
 * connection, and a new interval re-registers both location and activity updates.
 */
package kz.lorvara.tracker;

import android.content.SharedPreferences;
import android.util.Log;

class ServicePrefsListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    final TraccarService service;

    ServicePrefsListener(TraccarService service) {
        this.service = service;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        try {
            // Each branch updates the service's field before calling changeServer, which always
            // receives the current pair.
            if (key.equals("address")) {
                service.serverAddress = sharedPreferences.getString("address", null);
                service.connection.changeServer(service.serverAddress, service.serverPort);
            } else if (key.equals("port")) {
                // The port is stored as a string. A non-numeric or missing value throws, and the
                // catch below logs it.
                service.serverPort = Integer.valueOf(sharedPreferences
                        .getString("port", null));
                service.connection.changeServer(service.serverAddress, service.serverPort);
            } else if (key.equals("interval")) {
                service.updateInterval = Integer.valueOf(sharedPreferences
                        .getString("interval", null));
                Log.i("New interval: ", Integer.toString(service.updateInterval));
                // The old registration is removed before the new interval is requested. The
                // service is both the listener and the key for removal.
                service.locationClient.removeLocationUpdates(service);
                service.locationRequest.setInterval(service.updateInterval * 1000);
                service.locationClient.requestLocationUpdates(service.locationRequest, service);
                service.activityClient.removeActivityUpdates(service.activityIntent);
                // Keeps the same 30 s offset as the first registration. For example, 120 s gives
                // 150000 ms for activity updates and 120000 ms for location updates.
                service.activityClient.requestActivityUpdates(service.updateInterval * 1000 + 30000,
                        service.activityIntent);
            }
        } catch (Exception error) {
            Log.w("Traccar.TraccarService", error);
        }
    }
}
