// Stand-in for Google Play services' activity recognition client (obfuscated name). It keeps the
// PendingIntent that updates are requested with; the device's recognizer would send results to it
// as ActivityRecognitionResult describes. Connecting always succeeds and reports through the
// callbacks.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

public class a {
    private final com.google.android.gms.common.c callbacks;
    private boolean connected;
    private PendingIntent intent;

    public a(Context context, com.google.android.gms.common.c callbacks,
             com.google.android.gms.common.d failedListener) {
        this.callbacks = callbacks;
    }

    public void a() {
        connected = true;
        callbacks.a((Bundle) null);
    }

    public boolean b() {
        return connected;
    }

    public boolean c() {
        return false;
    }

    public void d() {
        connected = false;
    }

    public void a(long detectionIntervalMillis, PendingIntent callbackIntent) {
        intent = callbackIntent;
    }

    public void a(PendingIntent callbackIntent) {
        if (callbackIntent == intent) {
            intent = null;
        }
    }
}
