package com.alrevio.leknsk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alrevio.leknsk.models.gson.CityObj;
import com.alrevio.leknsk.models.gson.GeoObj;
import com.google.gson.Gson;

/** The app's settings: the info dialog's accept flag, and the geo object and chosen city as JSON. */
public class MySharedPreferences {
    private static final String PREFS_NAME = "lek_prefs";
    private static final String KEY_ACCEPT = "accept";
    private static final String KEY_GEO = "geo";
    private static final String KEY_CHOOSED_CITY = "choosed_city";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getAccept(Context context) {
        return getPrefs(context).getBoolean(KEY_ACCEPT, false);
    }

    public static void setAccept(Context context, boolean accept) {
        getPrefs(context).edit().putBoolean(KEY_ACCEPT, accept).apply();
    }

    public static void saveGeo(Context context, GeoObj geoObj) {
        getPrefs(context).edit().putString(KEY_GEO, new Gson().toJson(geoObj)).apply();
    }

    /** Null until a geo object has been saved. */
    public static GeoObj takeGeo(Context context) {
        String json = getPrefs(context).getString(KEY_GEO, null);
        return json == null ? null : new Gson().fromJson(json, GeoObj.class);
    }

    /** Saved with its districts and their checked flags. */
    public static void saveChoosedCity(Context context, CityObj cityObj) {
        getPrefs(context).edit().putString(KEY_CHOOSED_CITY, new Gson().toJson(cityObj)).apply();
    }

    /** Null until a city has been saved. */
    public static CityObj takeChoosedCity(Context context) {
        String json = getPrefs(context).getString(KEY_CHOOSED_CITY, null);
        return json == null ? null : new Gson().fromJson(json, CityObj.class);
    }
}
