package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Google Play services' fused location provider. The last location is the device's
 * last known fix from Android's LocationManager: the GPS provider first, then the network one.
 */
public class FusedLocationProviderApi {
    private static final String TAG = "FusedLocationApi";

    /**
     * Returns null when neither provider has a fix, or when the app may not read the location
     * (the app asks for no runtime permission, so that counts as no location known).
     */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = (LocationManager) client.getContext()
                .getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location location = lastKnown(manager, LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = lastKnown(manager, LocationManager.NETWORK_PROVIDER);
        }
        return location;
    }

    private static Location lastKnown(LocationManager manager, String provider) {
        try {
            return manager.getLastKnownLocation(provider);
        } catch (SecurityException | IllegalArgumentException e) {
            Log.w(TAG, "no last location from " + provider + ": " + e);
            return null;
        }
    }
}
