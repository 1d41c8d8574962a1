/*
 * Covers the drugs tab (MainFragment): how a saved geo, the device location or neither decides the
 * city and districts shown, plus the region-and-city screen, the city and district dialogs, name
 * suggestions, the toasts that block a search, and the recent-searches dialog. Each test starts
 * MainActivity through Ui.start and reads the fragment on top of the drugs container. A search is
 * checked through the arguments of the FilterFragment it pushes. The field's controller seeds and
 * reads the recent-searches table that the activity also uses.
 */
package com.alrevio.leknsk.fragments;

import static com.alrevio.leknsk.MainActivityTest.showingAlert;
import static com.alrevio.leknsk.fragments.Ui.text;
import static com.alrevio.leknsk.fragments.Ui.top;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.alrevio.leknsk.MainActivity;
import com.alrevio.leknsk.R;
import com.alrevio.leknsk.TestApi;
import com.alrevio.leknsk.db.SQLiteDBController;
import com.alrevio.leknsk.models.RecentSearch;
import com.alrevio.leknsk.models.gson.CityObj;
import com.alrevio.leknsk.models.gson.GeoItem;
import com.alrevio.leknsk.models.gson.GeoObj;
import com.alrevio.leknsk.models.gson.RegionObj;
import com.alrevio.leknsk.models.gson.ShortNameDrugObj;
import com.alrevio.leknsk.network.MyVolley;
import com.alrevio.leknsk.utils.MySharedPreferences;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

/** The drugs tab (MainFragment): its city, the city and district dialogs, the search, recent searches, the region screen. */
@RunWith(RobolectricTestRunner.class)
public class DrugSearchTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A second controller over the application's database, used to seed recent searches before the
     * activity starts and to count them afterwards.
     */
    private final SQLiteDBController db = new SQLiteDBController(app);

    @After
    public void close() {
    }

    @BeforeClass
    public static void startServer() {
        TestApi.server();
    }

    private static String region(MainActivity activity) {
        return text(activity, R.id.containerDrugs, R.id.tvRegion);
    }

    /**
     * Taps the district row and returns the list inside the alert it shows.
     */
    private static ListView openDistricts(MainActivity activity) {
        activity.findViewById(R.id.rlRegion).performClick();
        return (ListView) shadowOf(showingAlert()).getView();
    }

    private static void ok() {
        showingAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the label update posted by OK has run before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void savedGeoShowsItsRegionsCitiesAndTheSavedCityWhileTheServerHasAllItsDistricts() {
        // The saved Бердск has three districts with Южный (22) checked. The single quotes parse
        // because Gson's fromJson on a string reads leniently.
        String berdsk = "{'id':'2','name':'Бердск','districts':[{'id':'0','name':'Все районы'},"
                + "{'id':'21','name':'Северный'},{'id':'22','name':'Южный','checked':true}]}";
        MySharedPreferences.saveChoosedCity(app, new Gson().fromJson(berdsk, CityObj.class));
        MainActivity activity = Ui.start(Ui.NSK, "Бердск");
        assertEquals("Южный", region(activity));
        activity.findViewById(R.id.rlCity).performClick();
        assertArrayEquals(new CharSequence[]{"Новосибирск", "Бердск"}, shadowOf(showingAlert()).getItems());
        showingAlert().dismiss();
        // The saved checked district drives both the label and the search, which sends "22".
        assertEquals("22", Ui.search(activity, "нур").getArguments().getString("region"));

        // The server now has a district the saved city lacks: the region's first city.
        MySharedPreferences.saveChoosedCity(app, new Gson().fromJson(berdsk.replace(",{'id':'22','name':'Южный','checked':true}", ""), CityObj.class));
        assertEquals("Все районы", region(Ui.start(Ui.NSK, "Новосибирск")));

        // A saved geo without a region: the cities of the first region of getRegions.
        Ui.start(new GeoObj(null, new GeoItem("3", "Томск")), "Новосибирск");

        // A region the server has no cities for: the screen stays, without a city.
        AtomicBoolean answered = new AtomicBoolean();
        // Flags when the request whose URL ends in getCities2 has finished. The test can then wait
        // for that empty answer instead of a view change that never comes.
        MyVolley.getRequestQueue().addRequestFinishedListener(request -> {
            if (request.getUrl().endsWith("getCities2")) answered.set(true);
        });
        MainActivity none = Ui.start(new GeoObj(new GeoItem("22", "Алтайский край"), new GeoItem("5", "Бийск")), null);
        TestApi.await(answered::get);
        // With no city in the answer, MainFragment stays on top and nothing replaces it.
        assertTrue(top(none, R.id.containerDrugs) instanceof MainFragment);
    }

    @Test
    public void withoutSavedGeoTheDeviceLocationIsGeocodedSavedAndItsRegionShown() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(56.48);
        here.setLongitude(84.95);
        // A last known GPS fix at 56.48, 84.95 on the shadow location manager. With no saved geo,
        // the app turns it into region "70" and city "3" through the test server and saves that
        // geo.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        MainActivity activity = Ui.start(null, "Томск");
        // takeGeo stays null until the geocoded answer is saved, so the test polls it.
        TestApi.await(() -> MySharedPreferences.takeGeo(app) != null);
        GeoObj geo = MySharedPreferences.takeGeo(app);
        assertEquals("70", geo.getRegion().getId());
        assertEquals("3", geo.getCity().getId());
        assertTrue(top(activity, R.id.containerDrugs) instanceof MainFragment);
    }

    @Test
    public void withoutSavedGeoOrLocationTheRegionScreenIsPushed() {
        MainActivity activity = Ui.start(null, null);
        // With neither a saved geo nor a known location, the region screen arrives asynchronously
        // and no geo is saved.
        TestApi.await(() -> top(activity, R.id.containerDrugs) instanceof SelectRegionAndCityFragment);
        assertNull(MySharedPreferences.takeGeo(app));
    }

    @Test
    public void regionScreenListsRegionsWithCitiesAndAPickedCityIsSavedAndShown() {
        MainActivity activity = Ui.start(Ui.NSK, "Новосибирск");
        activity.findViewById(R.id.ivLocation).performClick();
        ExpandableListView first = Ui.view(activity, R.id.containerDrugs, R.id.expandableListView);
        // The adapter is set only once the regions load, so the test waits for it.
        TestApi.await(() -> first.getExpandableListAdapter() != null);
        // Help over the region screen and back: the list is built again, with the same regions.
        activity.findViewById(R.id.ivHelp).performClick();
        activity.onBackPressed();
        // After going back, the region screen shows a new list view, so the list is looked up
        // again.
        ExpandableListView list = Ui.view(activity, R.id.containerDrugs, R.id.expandableListView);
        TestApi.await(() -> list.getExpandableListAdapter() != null);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals("Томская область", ((RegionObj) list.getExpandableListAdapter().getGroup(1)).getRegion_name());

        // Flat position 1 is group 1, Томская область. Clicking expands it, and the idle lets its
        // two cities appear.
        shadowOf(list).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(1));
        // getPackedPositionForChild(1, 1) is the second child of group 1. Converted to its flat
        // position and clicked, it picks Северск, city "4".
        shadowOf(list).performItemClick(list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1)));
        Ui.later();

        assertEquals("4", MySharedPreferences.takeGeo(app).getCity().getId());
        assertEquals("70", MySharedPreferences.takeGeo(app).getRegion().getId());
        assertTrue(top(activity, R.id.containerDrugs) instanceof MainFragment);
        assertEquals("Северск", text(activity, R.id.containerDrugs, R.id.tvCity));
        assertEquals("Все районы", region(activity));
    }

    @Test
    public void cityDialogChangesTheCityAndResetsTheDistrictsAndTheSearchSendsTheCheckedIds() {
        MainActivity activity = Ui.start(Ui.NSK, "Новосибирск");
        ListView districts = openDistricts(activity);
        // Seven rows for Новосибирск, counting the "Все районы" row at position 0.
        assertEquals(7, districts.getCount());
        shadowOf(districts).performItemClick(1);
        shadowOf(districts).performItemClick(4);
        ok();
        // Positions 1 and 4 are Центральный and Ленинский, joined by ", " in the label.
        assertEquals("Центральный, Ленинский", region(activity));

        activity.findViewById(R.id.rlCity).performClick();
        shadowOf(showingAlert()).clickOnItem(1);
        assertEquals("Бердск", text(activity, R.id.containerDrugs, R.id.tvCity));
        // Changing the city resets the districts to all, even though two were checked before.
        assertEquals("Все районы", region(activity));
        districts = openDistricts(activity);
        assertEquals(3, districts.getCount());
        // Бердск has three rows, with "all" (position 0) checked after the reset.
        assertTrue(districts.isItemChecked(0));
        shadowOf(districts).performItemClick(1);
        shadowOf(districts).performItemClick(2);
        ok();

        Bundle sent = Ui.search(activity, "нур").getArguments();
        assertEquals("2", ((CityObj) sent.getSerializable("city")).getId());
        // The search sends the checked district ids joined by commas, "21,22", not their names.
        assertEquals("21,22", sent.getString("region"));
    }

    @Test
    public void allDistrictsIsClearedByAnotherCheckClearsTheOthersAndComesBackWhenNothingIsChecked() {
        MainActivity activity = Ui.start(Ui.NSK, "Новосибирск");
        ListView districts = openDistricts(activity);
        // Checking district 2 clears "all"; checking "all" clears district 2; tapping "all" again
        // leaves zero checked. OK then treats that as all districts, sent as "0".
        shadowOf(districts).performItemClick(2);
        assertFalse(districts.isItemChecked(0));
        shadowOf(districts).performItemClick(0);
        assertTrue(districts.isItemChecked(0));
        assertFalse(districts.isItemChecked(2));
        shadowOf(districts).performItemClick(0);
        assertEquals(0, districts.getCheckedItemCount());
        ok();
        assertEquals("Все районы", region(activity));
        assertEquals("0", Ui.search(activity, "нур").getArguments().getString("region"));
    }

    @Test
    public void typedNameBringsSuggestionsAndThePickedNameIsSearchedOnceInRecentSearches() {
        MainActivity activity = Ui.start(Ui.NSK, "Новосибирск");
        Ui.later();
        EditText field = Ui.view(activity, R.id.containerDrugs, R.id.etDrug);
        ListView suggestions = Ui.view(activity, R.id.containerDrugs, R.id.list_short_names);
        // One letter brings no suggestions.
        field.setText("н");
        Ui.later();
        assertEquals(View.GONE, suggestions.getVisibility());
        field.setText("ну");
        // 700 ms of main-looper time after "ну" still shows no list. It appears only after the
        // await, once the server's answer has come.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(View.GONE, suggestions.getVisibility());
        TestApi.await(() -> suggestions.getVisibility() == View.VISIBLE);
        assertEquals(1, suggestions.getCount());

        shadowOf(suggestions).performItemClick(0);
        // Picking a suggestion puts the full name in the field and hides the list.
        assertEquals("Нурофен", field.getText().toString());
        assertEquals(View.GONE, suggestions.getVisibility());
        Ui.later();
        activity.findViewById(R.id.rlSearch).performClick();
        FilterFragment filter = (FilterFragment) top(activity, R.id.containerDrugs);
        // The search pushes a FilterFragment with city "1", short name "1" and region "0" (all
        // districts).
        assertEquals("1", ((CityObj) filter.getArguments().getSerializable("city")).getId());
        assertEquals("1", ((ShortNameDrugObj) filter.getArguments().getSerializable("short_name")).getId());
        assertEquals("0", filter.getArguments().getString("region"));

        Ui.back(activity);
        Ui.search(activity, "нур");
        // After the second search for "нур", the table holds one row for Нурофен, so the repeat
        // was not stored twice.
        assertEquals(1, db.getRecentSearchesSize());
        assertEquals("Нурофен", db.getRecentSearches().get(0).shortNameName);
    }

    @Test
    public void searchWithEmptyShortOrUnpickedTextShowsAToastAndOpensNothing() {
        MainActivity activity = Ui.start(Ui.NSK, "Новосибирск");
        EditText field = Ui.view(activity, R.id.containerDrugs, R.id.etDrug);
        View search = activity.findViewById(R.id.rlSearch);
        // The three rejections, in order: an empty field, two letters (too short), and three
        // letters not picked from the list.
        search.performClick();
        assertEquals(activity.getString(R.string.check_valid_data), ShadowToast.getTextOfLatestToast());
        field.setText("ну");
        search.performClick();
        assertEquals(activity.getString(R.string.length_searched_word_must_be_biggest_two), ShadowToast.getTextOfLatestToast());
        field.setText("нур");
        search.performClick();
        assertEquals(activity.getString(R.string.select_drug_from_list), ShadowToast.getTextOfLatestToast());

        // A picked name, then another typed name with suggestions: that name is not picked yet.
        ListView suggestions = Ui.view(activity, R.id.containerDrugs, R.id.list_short_names);
        TestApi.await(() -> suggestions.getVisibility() == View.VISIBLE);
        shadowOf(suggestions).performItemClick(0);
        Ui.later();
        // Typing another name after a pick undoes that pick, so the search is refused again.
        field.setText("пара");
        TestApi.await(() -> suggestions.getVisibility() == View.VISIBLE);
        // Clears the toast record so the assertion sees this click's toast and not the earlier
        // identical one.
        ShadowToast.reset();
        search.performClick();
        assertEquals(activity.getString(R.string.select_drug_from_list), ShadowToast.getTextOfLatestToast());

        assertTrue(top(activity, R.id.containerDrugs) instanceof MainFragment);
        // None of the refused searches was recorded.
        assertEquals(0, db.getRecentSearchesSize());
    }

    /**
     * city is "id name", split on its space. The search text and the short name share the same
     * name.
     */
    private static RecentSearch recent(String city, String regionId, String regionName, String shortNameId, String name) {
        RecentSearch search = new RecentSearch();
        search.searchText = search.shortNameName = name;
        search.cityId = city.split(" ")[0];
        search.cityName = city.split(" ")[1];
        search.regionId = regionId;
        search.regionName = regionName;
        search.shortNameId = shortNameId;
        return search;
    }

    @Test
    public void recentSearchesAreListedNewestFirstReopenTheFilterAndClear() {
        // Нурофен is inserted first, so it comes second in the dialog, after Парацетамол.
        db.recentSearchInsert(recent("1 Новосибирск", "11,14", "Центральный,Ленинский", "1", "Нурофен"));
        db.recentSearchInsert(recent("2 Бердск", "0", "Все районы", "3", "Парацетамол"));
        MainActivity activity = Ui.start(Ui.NSK, "Новосибирск");
        View link = activity.findViewById(R.id.tvPreviouslyYouSearch);
        assertEquals(View.VISIBLE, link.getVisibility());

        link.performClick();
        AlertDialog dialog = showingAlert();
        // Each item reads name, city and region names in brackets, the names exactly as stored (no
        // space after the comma), then "Очистить" last.
        assertArrayEquals(new CharSequence[]{"Парацетамол Бердск (Все районы)",
                "Нурофен Новосибирск (Центральный,Ленинский)", "Очистить"}, shadowOf(dialog).getItems());
        // Item 1 is the Нурофен search. It pushes a FilterFragment with the stored city id and
        // region ids "11,14".
        shadowOf(dialog).clickOnItem(1);
        FilterFragment filter = (FilterFragment) top(activity, R.id.containerDrugs);
        assertEquals("1", ((CityObj) filter.getArguments().getSerializable("city")).getId());
        assertEquals("11,14", filter.getArguments().getString("region"));
        // Waits until the filter shows its result before reading the drug name.
        TestApi.await(() -> Ui.shown(activity, R.id.containerDrugs, R.id.text_show));
        assertEquals("Нурофен", text(activity, R.id.containerDrugs, R.id.tvName));

        Ui.back(activity);
        activity.findViewById(R.id.tvPreviouslyYouSearch).performClick();
        // Item 2, "Очистить", empties the table, and the link is hidden.
        shadowOf(showingAlert()).clickOnItem(2);
        assertEquals(0, db.getRecentSearchesSize());
        assertEquals(View.GONE, activity.findViewById(R.id.tvPreviouslyYouSearch).getVisibility());
    }
}
