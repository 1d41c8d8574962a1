package com.alrevio.leknsk.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alrevio.leknsk.MainActivity;
import com.alrevio.leknsk.R;
import com.alrevio.leknsk.TestApi;
import com.alrevio.leknsk.models.gson.GeoItem;
import com.alrevio.leknsk.models.gson.GeoObj;
import com.alrevio.leknsk.utils.MySharedPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Steps the screen tests share: start, find views of a tab, search a drug, go back. */
final class Ui {
    static final GeoObj NSK = new GeoObj(new GeoItem("54", "Новосибирская область"), new GeoItem("1", "Новосибирск"));
    static final GeoObj TOMSK = new GeoObj(new GeoItem("70", "Томская область"), new GeoItem("3", "Томск"));

    private Ui() {
    }

    /** Starts the app, info dialog accepted, with this saved geo (none if null); waits for the city when given. */
    static MainActivity start(GeoObj geo, String city) {
        Application app = RuntimeEnvironment.getApplication();
        MySharedPreferences.setAccept(app, true);
        if (geo != null) MySharedPreferences.saveGeo(app, geo);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (city != null) TestApi.await(() -> city.equals(text(activity, R.id.containerDrugs, R.id.tvCity)));
        return activity;
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T view(MainActivity activity, int containerId, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        return (T) activity.findViewById(containerId).findViewById(id);
    }

    static String text(MainActivity activity, int containerId, int id) {
        TextView view = view(activity, containerId, id);
        return view == null ? null : view.getText().toString();
    }

    static boolean shown(MainActivity activity, int containerId, int id) {
        View view = view(activity, containerId, id);
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    static Fragment top(MainActivity activity, int containerId) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(containerId);
    }

    /** Lets the clock pass the app's delays (the text watcher comes back 500 ms after a pick). */
    static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Types the text on the drugs tab, picks the first suggestion and taps search: the filter opened. */
    static FilterFragment search(MainActivity activity, String text) {
        later();
        EditText field = view(activity, R.id.containerDrugs, R.id.etDrug);
        field.setText(text);
        ListView suggestions = view(activity, R.id.containerDrugs, R.id.list_short_names);
        TestApi.await(() -> suggestions.getVisibility() == View.VISIBLE);
        shadowOf(suggestions).performItemClick(0);
        later();
        activity.findViewById(R.id.rlSearch).performClick();
        TestApi.await(() -> top(activity, R.id.containerDrugs) instanceof FilterFragment
                && (shown(activity, R.id.containerDrugs, R.id.text_show) || shown(activity, R.id.containerDrugs, R.id.text_not_found)));
        return (FilterFragment) top(activity, R.id.containerDrugs);
    }

    /** The header's back icon. */
    static void back(MainActivity activity) {
        activity.findViewById(R.id.ivBack).performClick();
        later();
    }
}
