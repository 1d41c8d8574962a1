package com.alrevio.leknsk.utils;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.alrevio.leknsk.network.MyVolley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/** The application: sets up the Volley queue and the analytics tracker before any screen opens. */
public class LekApp extends Application {
    /** No tracking id is given anywhere in the app; this placeholder only names the tracker. */
    private static final String TRACKING_ID = "UA-00000000-0";

    public static Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        MyVolley.init(this);
        tracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
    }

    /** The screen width in pixels. */
    public static int getWidthDevice(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The screen height in pixels. */
    public static int getHeightDevice(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /** The same test as Utils.isEmpty. */
    public static boolean isEmpty(EditText editText) {
        return Utils.isEmpty(editText);
    }
}
