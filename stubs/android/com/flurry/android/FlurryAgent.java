package com.flurry.android;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics SDK's FlurryAgent: logs each event (android.util.Log, tag
 * "Flurry") instead of sending it.
 */
public class FlurryAgent {
    private static final String TAG = "Flurry";

    public static void logEvent(String eventId, boolean timed) {
        Log.i(TAG, "logEvent " + eventId + (timed ? " (timed)" : ""));
    }

    public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
        Log.i(TAG, "logEvent " + eventId + " " + parameters + (timed ? " (timed)" : ""));
    }
}
