/*
 * Robolectric tests of the Drug screen, run against the server that TestApi.server() returns. Each
 * test starts MainActivity through Ui.start and pushes a Drug fragment with a serialized DrugObj,
 * as the filter does. It then waits until the pharmacy list fills or the not-found text appears.
 * The static helpers read texts from freshly built list rows, tap rows and the favourite star, and
 * put a fake last known GPS position on the LocationManager for the distance sort.
 */
package com.alrevio.leknsk.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrevio.leknsk.MainActivity;
import com.alrevio.leknsk.R;
import com.alrevio.leknsk.TestApi;
import com.alrevio.leknsk.db.SQLiteDBControllerTest;
import com.alrevio.leknsk.models.DrugObj;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The Drug screen's pharmacies, sorts, star and links. */
@RunWith(RobolectricTestRunner.class)
public class DrugTest {
    @BeforeClass
    public static void startServer() {
        TestApi.server();
    }

    /** The device's last known place: 55.0349, 82.9250 (about 350 m east of Аптека Здоровье). */
    static void locate(MainActivity activity) {
        // The position goes onto the shadow LocationManager as its GPS last known location, and no
        // fix is delivered through listeners, so the screen only sees it if it asks for the last
        // known location.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(55.0349);
        here.setLongitude(82.9250);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** A drug of Новосибирск as the filter's "show" hands it on. */
    static DrugObj drug(String fullName, int tnFullId, String districts) {
        // Starts from the shared DB test helper's drug, then sets the city name and the district
        // list; the not-found test shows that "0" and "11,12" produce different messages.
        DrugObj drug = SQLiteDBControllerTest.drug("Нурофен", fullName, tnFullId);
        drug.getCityObj().setName("Новосибирск");
        drug.setDistricts(districts);
        return drug;
    }

    static final String NUROFEN = "Нурофен таблетки покрытые оболочкой 200 мг №10 блистер";

    /** Opens the Drug screen as the filter's "show" does and waits for the pharmacies. */
    static Drug openDrug(MainActivity activity, DrugObj drugObj) {
        // The DrugObj travels under the key "drug", the key FilterFragmentTest and FavoritesTest
        // read back from a pushed Drug fragment.
        Bundle bundle = new Bundle();
        bundle.putSerializable("drug", drugObj);
        Drug drug = new Drug();
        drug.setArguments(bundle);
        activity.setMainFragment(drug, true);
        Ui.top(activity, R.id.containerDrugs);
        ListView list = drug.getView().findViewById(R.id.listView);
        View notFound = drug.getView().findViewById(R.id.tvNotFound);
        // The wait ends on either outcome, so one helper serves a drug with pharmacies and one
        // with none; for the suspension in the last test the list count alone never turns
        // positive.
        TestApi.await(() -> list.getCount() > 0 || notFound.getVisibility() == View.VISIBLE);
        return drug;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of a view of each row, "-" where it is not shown. */
    static List<String> rows(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing null as convertView makes the adapter inflate a new row for each position,
            // so rows outside the visible area are read too and no recycled view is reused.
            TextView view = list.getAdapter().getView(i, null, list).findViewById(id);
            // A hidden view gives "-", as for the distance of the pharmacy without coordinates,
            // the fifth entry of the distance list.
            texts.add(view.getVisibility() == View.VISIBLE ? view.getText().toString() : "-");
        }
        return texts;
    }

    static void tapRow(ListView list, int position) {
        // The row view, its position, and the position again as the row id go to the ListView's
        // click handling, which calls its item-click listener.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static boolean starred(View star) {
        // The star's state is read from the drawable resource it was created from: star_action
        // means starred, and any other resource means not.
        return shadowOf(((ImageView) star).getDrawable()).getCreatedFromResId() == R.drawable.star_action;
    }

    @Test
    public void drugScreenListsThePharmaciesByPriceAndLinksOn() {
        MainActivity activity = Ui.start(null, null);
        Drug drug = openDrug(activity, drug(NUROFEN, 101, "0"));
        View v = drug.getView();
        ListView list = v.findViewById(R.id.listView);
        assertEquals(NUROFEN, text(v, R.id.tvName));
        assertEquals(List.of("Аптека Мелодия здоровья", "Аптека Фармация", "Аптека Здоровье", "Социальная аптека", "Аптека Вита"),
                rows(list, R.id.tvNameDrug));
        // Prices come back ascending, from 139 to 160, with no sort tapped; row 1 is the second
        // cheapest at 148, which the end of the test uses.
        assertEquals(List.of("139", "148", "152", "155", "160"), rows(list, R.id.tvPrice));
        assertEquals("10.05.2024", rows(list, R.id.tvDate).get(0));
        assertEquals("ул. Станиславского, 12", rows(list, R.id.tvAddress).get(0));

        // The star adds the drug to the favourites and counts it on the tab; a second tap removes it.
        View star = v.findViewById(R.id.ivFavorite);
        star.performClick();
        // The lookup uses a new DrugObj with id 0 and still finds the favourite, so the test
        // expects the match not to depend on tnFullId.
        assertTrue(activity.dbController.checkOnFavorite(drug(NUROFEN, 0, "0")));
        assertTrue(starred(star));
        assertEquals("1", text(activity.getWindow().getDecorView(), R.id.tvCountFavorites));
        star.performClick();
        assertFalse(activity.dbController.checkOnFavorite(drug(NUROFEN, 0, "0")));
        assertFalse(starred(star));
        // With no favourites left, the count badge is hidden entirely instead of showing 0.
        assertEquals(View.GONE, activity.findViewById(R.id.rlCountFavorites).getVisibility());

        v.findViewById(R.id.tvAnalogs).performClick();
        assertTrue(Ui.top(activity, R.id.containerDrugs) instanceof SearchAnalogsFragment);
        activity.backClick(null);
        // After the back press the Drug fragment is on top again, so its view, not the analogs
        // screen's, holds tvOnMap.
        Ui.top(activity, R.id.containerDrugs).getView().findViewById(R.id.tvOnMap).performClick();
        assertTrue(Ui.top(activity, R.id.containerDrugs) instanceof DrugOnMap);
        activity.backClick(null);

        // Back on the list, kept as it was: a row opens its pharmacy with this drug at its price.
        assertTrue(Ui.top(activity, R.id.containerDrugs) instanceof Drug);
        // The list is looked up again through drug.getView() after the two back presses; row 1 is
        // the pharmacy priced 148, and the pushed Pharmacy screen must show that same price.
        tapRow(drug.getView().findViewById(R.id.listView), 1);
        Fragment pharmacy = Ui.top(activity, R.id.containerDrugs);
        assertTrue(pharmacy instanceof Pharmacy);
        assertEquals("Аптека Фармация", text(pharmacy.getView(), R.id.tvNamePharm));
        assertEquals("148", text(pharmacy.getView(), R.id.tvPrice));
    }

    @Test
    public void aKnownLocationSortsByDistanceWithPharmaciesWithoutCoordinatesLast() {
        MainActivity activity = Ui.start(null, null);
        // Set before the screen opens, so the last known location is already in place when the
        // list is built.
        locate(activity);
        View v = openDrug(activity, drug(NUROFEN, 101, "0")).getView();
        ListView list = v.findViewById(R.id.listView);

        v.findViewById(R.id.tvByDistance).performClick();
        assertEquals(List.of("Аптека Здоровье", "Аптека Фармация", "Аптека Вита", "Социальная аптека", "Аптека Мелодия здоровья"),
                rows(list, R.id.tvNameDrug));
        // Distances under a kilometre show in whole metres, as 345 м, and longer ones in
        // kilometres with two decimals, as 1.76 км; the pharmacy without coordinates sorts last
        // with its distance view hidden.
        assertEquals(List.of("345 м", "1.76 км", "2.95 км", "23.44 км", "-"), rows(list, R.id.tvDistance));

        // Switching back to price restores the ascending order from the first test.
        v.findViewById(R.id.tvByPrice).performClick();
        assertEquals(List.of("139", "148", "152", "155", "160"), rows(list, R.id.tvPrice));
    }

    @Test
    public void noPharmacyShowsTheNotFoundTextOfAllOrOfTheChosenDistricts() {
        MainActivity activity = Ui.start(null, null);
        String suspension = "Нурофен суспензия 100 мг/5 мл 100 мл флакон для детей";
        // The suspension, id 103, has no pharmacies, so openDrug returns once tvNotFound is
        // visible.
        View all = openDrug(activity, drug(suspension, 103, "0")).getView();
        assertEquals(View.VISIBLE, all.findViewById(R.id.tvNotFound).getVisibility());
        assertEquals(activity.getString(R.string.not_found_check_valid), text(all, R.id.tvNotFound));

        // The same drug with districts "11,12" instead of "0" gets the message about the current
        // region instead of the general one.
        View chosen = openDrug(activity, drug(suspension, 103, "11,12")).getView();
        assertEquals(activity.getString(R.string.not_found_in_current_region), text(chosen, R.id.tvNotFound));
    }
}
