// Stand-in for Google Play services' connection callbacks (obfuscated name): a(Bundle) when the
// client has connected, a() when it has disconnected.
package com.google.android.gms.common;

import android.os.Bundle;

public interface c {
    void a(Bundle connectionHint);

    void a();
}
