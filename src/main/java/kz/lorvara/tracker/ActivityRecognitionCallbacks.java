package kz.lorvara.tracker;

import android.os.Bundle;
import android.util.Log;

class ActivityRecognitionCallbacks implements com.google.android.gms.common.c {
    final TraccarService service;

    ActivityRecognitionCallbacks(TraccarService service) {
        this.service = service;
    }

    @Override
    public void a() {
        service.activityClient = null;
        Log.i("ActivityRecognitionClient", "Disconnected from Google services");
    }

    @Override
    public void a(Bundle b) {
        service.activityIntent = service.createActivityIntent();
        // Uses the location interval plus 30000: an interval of 60 gives 60 * 1000 + 30000 =
        // 90000.
        service.activityClient.a(service.updateInterval * 1000 + 30000, service.activityIntent);
        Log.i("ActivityRecognitionClient", "Connected to Google services");
    }
}
