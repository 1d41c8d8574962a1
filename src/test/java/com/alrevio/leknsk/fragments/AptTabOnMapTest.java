/*
 * Drives the pharmacies tab of MainActivity against the TestApi server. The tests open the tab,
 * pick a city or districts in the dialogs, search by name, switch between list and map, and open a
 * pharmacy from a list row or a map balloon. Helpers borrowed from DrugTest and DrugOnMapTest read
 * row texts and map markers. openTab waits for the city label before any test acts, since the
 * cities arrive asynchronously. One test drives PharmsAdapter on its own to check a reused row.
 */
package com.alrevio.leknsk.fragments;

import static com.alrevio.leknsk.fragments.DrugTest.rows;
import static com.alrevio.leknsk.fragments.DrugTest.tapRow;
import static com.alrevio.leknsk.fragments.DrugTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alrevio.leknsk.MainActivity;
import com.alrevio.leknsk.R;
import com.alrevio.leknsk.TestApi;
import com.alrevio.leknsk.adapters.PharmsAdapter;
import com.alrevio.leknsk.models.gson.CityObj;
import com.alrevio.leknsk.models.gson.PharmObj;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The pharmacies tab, its city and district dialogs, search, list and map. */
@RunWith(RobolectricTestRunner.class)
public class AptTabOnMapTest {
    /**
     * Started once per class, before any activity sends requests.
     */
    @BeforeClass
    public static void startServer() {
        TestApi.server();
    }

    /** The pharmacies tab with its cities loaded. */
    private static View openTab(MainActivity activity) {
        // The tab button puts the pharmacies fragment on top of its container; its view is read
        // from there.
        activity.findViewById(R.id.rlPharms).performClick();
        View v = Ui.top(activity, R.id.containerPharms).getView();
        // The city label fills only when the cities answer arrives, so every later step waits on
        // it.
        TestApi.await(() -> text(v, R.id.tvCity).length() > 0);
        return v;
    }

    /** Types the name, taps search and waits for the answer's "found" line. */
    private static void search(View v, String name, int found) {
        ((TextView) v.findViewById(R.id.etName)).setText(name);
        v.findViewById(R.id.rlSearch).performClick();
        // Waiting for the exact "Найдено: n" line means the line left by a previous search with
        // another count does not end the wait early.
        TestApi.await(() -> text(v, R.id.tvFind).equals("Найдено: " + found));
    }

    private static AlertDialog dialog() {
        // Robolectric's latest dialog, cast because the tab shows platform AlertDialogs.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void ok() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the work posted by the OK click, such as the label update,
        // run before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPharmacyFoundByNameInTheChosenCityOpensFromTheList() {
        MainActivity activity = Ui.start(null, null);
        DrugTest.locate(activity);
        View v = openTab(activity);
        assertEquals("Новосибирск", text(v, R.id.tvCity));
        assertEquals("Все районы", text(v, R.id.tvRegion));

        v.findViewById(R.id.tvCity).performClick();
        // Item 1 of the city dialog is Бердск, and the label changes at once.
        shadowOf(dialog()).clickOnItem(1);
        assertEquals("Бердск", text(v, R.id.tvCity));

        search(v, "аптека", 2);
        v.findViewById(R.id.tvOnList).performClick();
        ListView list = v.findViewById(R.id.listView);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The two "аптека" results in Бердск, listed in this row order with the distances shown
        // below.
        assertEquals(List.of("Аптека Вита", "Аптека Фармация"), rows(list, R.id.tvNameDrug));
        assertEquals(List.of("32.60 км", "33.86 км"), rows(list, R.id.tvDistance));

        tapRow(list, 0);
        // The row tap pushes a Pharmacy onto the same container. Its arguments carry the chosen
        // city and region "0", because no district was picked.
        Fragment pharmacy = Ui.top(activity, R.id.containerPharms);
        assertEquals("Аптека Вита", text(pharmacy.getView(), R.id.tvNamePharm));
        assertEquals("Бердск", ((CityObj) pharmacy.getArguments().getSerializable("city")).getName());
        assertEquals("0", pharmacy.getArguments().getString("region"));
    }

    @Test
    public void aRecycledRowShowsNoAddressForAPharmacyWithoutOne() {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        PharmObj with = new PharmObj();
        with.setName("Аптека Вита");
        with.setAddress("ул. Ленина, 30");
        PharmObj without = new PharmObj();
        without.setName("Аптека Здоровье");
        PharmsAdapter adapter = new PharmsAdapter(app, new ArrayList<>(List.of(with, without)), null);
        ListView list = new ListView(app);
        // The row built for position 0, which has an address, is passed back as convertView for
        // position 1, which has none. The reused row must not keep the earlier address.
        View row = adapter.getView(1, adapter.getView(0, null, list), list);
        TextView address = row.findViewById(R.id.tvAddress);
        // Passes whether the address view is hidden or empty.
        assertTrue(address.getVisibility() != View.VISIBLE || address.getText().length() == 0);
    }

    @Test
    public void districtChecksExcludeAllDistrictsAndNoneFallsBackToAll() {
        MainActivity activity = Ui.start(null, null);
        View v = openTab(activity);
        v.findViewById(R.id.tvRegion).performClick();
        ListView districts = (ListView) shadowOf(dialog()).getView();
        // Position 0 is "Все районы". Checking districts 1 and 2 is expected to uncheck it.
        districts.performItemClick(null, 1, 1);
        districts.performItemClick(null, 2, 2);
        assertEquals(false, districts.isItemChecked(0));
        ok();
        // The label joins the checked district names with ", ".
        assertEquals("Центральный, Железнодорожный", text(v, R.id.tvRegion));
        // An empty name with those two districts finds 2 pharmacies; with all districts, the same
        // search finds 6 further down.
        search(v, "", 2);

        v.findViewById(R.id.tvRegion).performClick();
        districts = (ListView) shadowOf(dialog()).getView();
        // Checking "all" clears the other checks. Tapping it again leaves nothing checked, which
        // OK turns back into "Все районы".
        districts.performItemClick(null, 0, 0);
        assertEquals(false, districts.isItemChecked(1));
        districts.performItemClick(null, 0, 0);
        ok();
        assertEquals("Все районы", text(v, R.id.tvRegion));
        search(v, "", 6);
    }

    @Test
    public void notFoundShowsInListModeOnlyAndABalloonOpensItsPharmacy() {
        MainActivity activity = Ui.start(null, null);
        View v = openTab(activity);
        search(v, "здоровье", 2);
        // A name with no results: the not-found text stays hidden in map mode and shows only in
        // list mode.
        search(v, "валидол", 0);
        assertEquals(View.GONE, v.findViewById(R.id.text_not_found).getVisibility());
        v.findViewById(R.id.tvOnList).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.text_not_found).getVisibility());
        v.findViewById(R.id.tvOnMap).performClick();
        assertEquals(View.GONE, v.findViewById(R.id.text_not_found).getVisibility());

        search(v, "здоровье", 2);
        assertEquals(2, DrugOnMapTest.markers(v.findViewById(R.id.map)).size());
        // Latitude 55.023 picks that pharmacy's marker; its balloon opens the pharmacy screen on
        // the same container.
        assertEquals("Аптека Здоровье", DrugOnMapTest.tapBalloon(v.findViewById(R.id.map), 55.023));
        Fragment pharmacy = Ui.top(activity, R.id.containerPharms);
        assertTrue(pharmacy instanceof Pharmacy);
        assertEquals("ул. Кирова, 44", text(pharmacy.getView(), R.id.tvAddress));
        assertEquals("0", pharmacy.getArguments().getString("region"));
    }
}
