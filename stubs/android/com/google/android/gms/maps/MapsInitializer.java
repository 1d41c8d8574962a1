package com.google.android.gms.maps;

import android.content.Context;

/**
 * Stand-in for Google Play services' MapsInitializer. The stand-in maps need no set-up, so
 * initialize does nothing.
 */
public class MapsInitializer {

    public static void initialize(Context context) {
    }
}
