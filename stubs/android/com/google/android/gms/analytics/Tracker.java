package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play services' analytics Tracker: logs each hit (android.util.Log, tag
 * "GoogleAnalytics") with the tracking id and the screen name set last, instead of sending it.
 */
public class Tracker {
    private static final String TAG = "GoogleAnalytics";

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(hit);
        if (screenName != null) {
            sent.put("screenName", screenName);
        }
        Log.i(TAG, "send " + trackingId + " " + sent);
    }
}
