// Stand-in for Google Play services' availability check (obfuscated name): a(Context) answers 0,
// "services available", since the stand-in clients beside it are always there.
package com.google.android.gms.common;

import android.content.Context;

public class e {
    public static int a(Context context) {
        return 0;
    }
}
