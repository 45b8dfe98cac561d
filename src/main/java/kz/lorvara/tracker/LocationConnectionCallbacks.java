package kz.lorvara.tracker;

import android.os.Bundle;
import android.util.Log;

class LocationConnectionCallbacks implements com.google.android.gms.common.c {
    final TraccarService service;

    LocationConnectionCallbacks(TraccarService service) {
        this.service = service;
    }

    @Override
    public void a() {
        // Clears service.locationClient, so any later use through the service meets null.
        service.locationClient = null;
        Log.i("LocationClient", "Disconnected from Google services");
    }

    @Override
    public void a(Bundle b) {
        Log.i("LocationClient", "Connected to Google services");

        // The interval preference is stored as text and multiplied by 1000: "60" gives 60000.
        service.updateInterval = Integer.valueOf(service.preferences
                .getString("interval", null));

        service.locationRequest.a((long) (service.updateInterval * 1000));
        service.locationRequest.b(30000L); // 30 seconds
        service.locationRequest.a(100);
        service.locationClient.a(service.locationRequest, service);
    }
}
