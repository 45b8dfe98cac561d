/*
 * Reacts to the activity-recognition client's connection events on behalf of the shared service.
 * On connect it creates the update intent and requests activity updates; on disconnect it clears
 * the service's client field.
 */
package kz.lorvara.tracker;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesClient;

class ActivityRecognitionCallbacks implements GooglePlayServicesClient.ConnectionCallbacks {
    final TraccarService service;

    ActivityRecognitionCallbacks(TraccarService service) {
        this.service = service;
    }

    @Override
    public void onDisconnected() {
        service.activityClient = null;
        Log.i("ActivityRecognitionClient", "Disconnected from Google services");
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        service.activityIntent = service.createActivityIntent();
        // Activity updates are requested 30 s slower than location updates. For example, an
        // interval of 60 s gives 60*1000+30000 = 90000 ms. The intent is stored on the service
        // first so that the preference listener can later remove this same registration.
        service.activityClient.requestActivityUpdates(service.updateInterval * 1000 + 30000,
                service.activityIntent);
        Log.i("ActivityRecognitionClient", "Connected to Google services");
    }
}
