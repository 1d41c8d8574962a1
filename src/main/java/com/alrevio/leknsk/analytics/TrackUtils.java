/*
 * Builds the attribute map for each user action (city or district choice, search, sorting, display
 * mode, pharmacy opening, tab change) and hands it to StatTracker.trackEvent. Each call passes a
 * null category and an event name read from string resources. Keys are fixed literals per method,
 * and HashMap accepts null values, so a null argument still adds its key.
 */
package com.alrevio.leknsk.analytics;

import android.content.Context;

import com.alrevio.leknsk.R;

import java.util.HashMap;
import java.util.Map;

public class TrackUtils {
    public static void trackCityChoose(Context context, String city_name,String screen_name){
        Map<String,String> map = new HashMap<>();
        map.put("screen",screen_name);
        map.put("city",city_name);
        // A null category is accepted because StatTracker uses category only in its log line,
        // where it prints as null.
        StatTracker.trackEvent(context,null,context.getString(R.string.event_city_select), map);
    }
    public static void trackDistrictChoose(Context context, String district_name,String screen_name){
        Map<String,String> map = new HashMap<>();
        map.put("screen",screen_name);
        map.put("district",district_name);
        StatTracker.trackEvent(context,null,context.getString(R.string.event_district_select), map);
    }
    /**
     * One map serves both events: with both texts non-null the drug event goes first, then the
     * pharmacy event also carries drug_name; with both null nothing is sent.
     */
    public static void trackSearch(Context context, String city_name,String district_name, String search_text_drug, String search_text_pharm){
        Map<String,String> map = new HashMap<>();
        map.put("city",city_name);
        map.put("district",district_name);
        if(search_text_drug!=null){
            map.put("drug_name",search_text_drug);
            StatTracker.trackEvent(context,null,context.getString(R.string.event_search_drug), map);
        }
        if(search_text_pharm!=null){
            map.put("pharm_name",search_text_pharm);
            StatTracker.trackEvent(context,null,context.getString(R.string.event_search_pharm), map);
        }
    }
    public static void trackSortPharms(Context context,String type_name){
        Map<String,String> map = new HashMap<>();
        map.put("type",type_name);
        StatTracker.trackEvent(context,null,context.getString(R.string.event_sort_pharms), map);
    }

    public static void trackDisplayModePharms(Context context,String tab_name,String mode_name){
        Map<String,String> map = new HashMap<>();
        map.put("tab",tab_name);
        map.put("mode",mode_name);
        StatTracker.trackEvent(context,null,context.getString(R.string.event_display_mode_pharms), map);
    }
    public static void trackPharmOpen(Context context,String tab_name,String pharm_name,String city_name,String district_name){
        Map<String,String> map = new HashMap<>();
        map.put("tab",tab_name);
        map.put("name",pharm_name);
        map.put("city",city_name);
        map.put("district",district_name);
        StatTracker.trackEvent(context,null,context.getString(R.string.event_pharm_open), map);
    }
    public static void trackTabChangeEvent(Context context,String tab_name){
        Map<String,String> map = new HashMap<>();
        map.put("tab_name",tab_name);
        StatTracker.trackEvent(context,null,context.getString(R.string.event_tab_change), map);
    }
}
