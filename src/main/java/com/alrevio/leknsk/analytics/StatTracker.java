/*
 * Sends screen views, events and error reports to Google Analytics through the shared
 * LekApp.tracker, to Flurry and to Yandex AppMetrica, and logs each one under the ANALYTICS tag.
 * Each method runs all its calls in one try block, so the first call that throws skips the rest,
 * and the exception is dropped without reaching the caller.
 */
package com.alrevio.leknsk.analytics;

import android.content.Context;
import android.util.Log;

import com.alrevio.leknsk.utils.LekApp;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.yandex.metrica.YandexMetrica;

import java.util.HashMap;
import java.util.Map;

public class StatTracker {
    private static final String TAG = "ANALYTICS";

    public static void trackScreen(Context context,String screen_name){
        try {
            // LekApp.tracker must already be set; if it is null the exception is swallowed and the
            // Flurry and Yandex reports are never sent.
            LekApp.tracker.setScreenName(screen_name);
            LekApp.tracker.send(new HitBuilders.ScreenViewBuilder().build());
            FlurryAgent.logEvent(screen_name, true);
            YandexMetrica.reportEvent(screen_name);
            Log.i(TAG, "trackScreen = "+screen_name);
        }catch (Exception e){

        }
    }
    public static void trackEvent(Context context, String category, String name){
        try {
            // The category argument only reaches the log line; the hit always carries category UX
            // and action click, with name as its label.
            LekApp.tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("UX")
                    .setAction("click")
                    .setLabel(name).build());
            FlurryAgent.logEvent(name, true);
            YandexMetrica.reportEvent(name);
            Log.i(TAG, "track event = "+name+" :"+category);
        }catch (Exception e){

        }
    }

    public static void trackError(Context context, String name, Map<String,String> map){
        try {
            // Copied into an Object-valued map because reportEvent takes Map<String,Object>; a
            // null map throws here, so nothing is reported.
            Map<String, Object> eventAttributes = new HashMap<>();
            eventAttributes.putAll(map);
            YandexMetrica.reportEvent(name, eventAttributes);
            Log.i(TAG, name + " " + map.toString());
        }catch (Exception e){

        }
    }

    public static void trackEvent(Context context, String category, String name, Map<String,String> map){
        try {
            LekApp.tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("UX")
                    .setAction("click")
                    .setLabel(name)
                    .setAll(map)
                    .build());

            FlurryAgent.logEvent(name, map, true);

            Map<String, Object> eventAttributes = new HashMap<>();
            eventAttributes.putAll(map);
            YandexMetrica.reportEvent(name, eventAttributes);
            Log.i(TAG, name + " " + map.toString());
        }catch (Exception e){

        }
    }
}
