package com.yandex.metrica;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the AppMetrica (Yandex) analytics SDK's YandexMetrica: logs each event
 * (android.util.Log, tag "AppMetrica") instead of sending it.
 */
public class YandexMetrica {
    private static final String TAG = "AppMetrica";

    public static void reportEvent(String eventName) {
        Log.i(TAG, "reportEvent " + eventName);
    }

    public static void reportEvent(String eventName, Map<String, Object> attributes) {
        Log.i(TAG, "reportEvent " + eventName + " " + attributes);
    }
}
