// Stand-in for Google Play services' ActivityRecognitionClient. It keeps the PendingIntent that
// updates are requested with; the device's recognizer would send results to it as
// ActivityRecognitionResult describes. Connecting always succeeds and reports through the
// callbacks.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesClient;

public class ActivityRecognitionClient {
    private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
    private boolean connected;
    private PendingIntent intent;

    public ActivityRecognitionClient(Context context,
            GooglePlayServicesClient.ConnectionCallbacks callbacks,
            GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        this.callbacks = callbacks;
    }

    public void connect() {
        connected = true;
        callbacks.onConnected(null);
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return false;
    }

    public void disconnect() {
        connected = false;
    }

    public void requestActivityUpdates(long detectionIntervalMillis, PendingIntent callbackIntent) {
        intent = callbackIntent;
    }

    public void removeActivityUpdates(PendingIntent callbackIntent) {
        if (callbackIntent == intent) {
            intent = null;
        }
    }
}
