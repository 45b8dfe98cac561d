// Stand-in for Google Play services' location listener (obfuscated name): a(Location) gets each fix.
package com.google.android.gms.location;

import android.location.Location;

public interface f {
    void a(Location location);
}
