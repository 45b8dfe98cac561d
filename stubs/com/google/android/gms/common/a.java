// Stand-in for Google Play services' connection result (obfuscated name), with only the member
// that the app calls: a() is the error code.
package com.google.android.gms.common;

public class a {
    private final int errorCode;

    public a(int errorCode) {
        this.errorCode = errorCode;
    }

    public int a() {
        return errorCode;
    }
}
