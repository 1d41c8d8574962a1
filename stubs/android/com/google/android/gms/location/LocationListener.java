package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for Google Play services' location LocationListener: receives location updates. The app
 * requests none, so the stand-in never calls it.
 */
public interface LocationListener {
    void onLocationChanged(Location location);
}
