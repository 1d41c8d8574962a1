/*
 * Tests the search inside a pharmacy. Typing in the Pharmacy screen's bar opens
 * ResultSearchInPharm with that pharmacy's prices, and tapping a found row returns to the pharmacy
 * with the drug appended. search and add are the shared steps, which PharmacyTest also uses to
 * build a longer list. drugs reads the list back as "name price" strings for comparison.
 */
package com.alrevio.leknsk.fragments;

import static com.alrevio.leknsk.fragments.DrugTest.rows;
import static com.alrevio.leknsk.fragments.DrugTest.tapRow;
import static com.alrevio.leknsk.fragments.DrugTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alrevio.leknsk.MainActivity;
import com.alrevio.leknsk.R;
import com.alrevio.leknsk.TestApi;
import com.alrevio.leknsk.views.DrugInPharm;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The search in a pharmacy adds a found drug to its list. */
@RunWith(RobolectricTestRunner.class)
public class ResultSearchInPharmTest {
    @BeforeClass
    public static void startServer() {
        TestApi.server();
    }

    /** Types the text in the pharmacy's search bar, taps the search icon and waits for the answer. */
    static ResultSearchInPharm search(MainActivity activity, Pharmacy pharmacy, String text) {
        View v = pharmacy.getView();
        v.findViewById(R.id.rlInputFieldSmall).performClick();
        ((TextView) v.findViewById(R.id.etSearch)).setText(text);
        v.findViewById(R.id.ivSearch).performClick();
        ResultSearchInPharm result = (ResultSearchInPharm) Ui.top(activity, R.id.containerDrugs);
        ListView list = result.getView().findViewById(R.id.listView2);
        View notFound = result.getView().findViewById(R.id.tvNotFound);
        // Waits for either outcome, rows or the not-found text, so a search with no hits also
        // returns.
        TestApi.await(() -> list.getCount() > 0 || notFound.getVisibility() == View.VISIBLE);
        return result;
    }

    /** Searches the text and taps the found row at the position. */
    static void add(MainActivity activity, Pharmacy pharmacy, String text, int position) {
        tapRow(search(activity, pharmacy, text).getView().findViewById(R.id.listView2), position);
        // A tap must close the results and leave this same Pharmacy instance on top, not a new
        // one.
        assertSame(pharmacy, Ui.top(activity, R.id.containerDrugs));
    }

    /** The drug rows of the pharmacy: "name price" each. */
    static List<String> drugs(Pharmacy pharmacy) {
        ViewGroup list = pharmacy.getView().findViewById(R.id.llDrugs);
        List<String> drugs = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only DrugInPharm children are counted; any other view inside llDrugs is skipped.
            if (list.getChildAt(i) instanceof DrugInPharm) {
                drugs.add(text(list.getChildAt(i), R.id.tvName) + " " + text(list.getChildAt(i), R.id.tvPrice));
            }
        }
        return drugs;
    }

    @Test
    public void theTypedTextListsThePharmacysPricesAndATapAddsTheDrug() {
        MainActivity activity = Ui.start(null, null);
        Pharmacy pharmacy = PharmacyTest.openPharmacy(activity, 2);
        ResultSearchInPharm result = search(activity, pharmacy, "аспирин");
        View v = result.getView();
        assertEquals("Аптека Здоровье", text(v, R.id.tvNamePharm));
        ListView list = v.findViewById(R.id.listView2);
        assertEquals(List.of("Аспирин таблетки 500 мг №20 блистер", "Аспирин таблетки 500 мг №12 туба шипучие"), rows(list, R.id.tvName));
        // Row 1 is the effervescent pack at 270, the row tapped below.
        assertEquals(List.of("210", "270"), rows(list, R.id.tvPrice));
        assertEquals("Германия, Байер", rows(list, R.id.tvCountry).get(0));

        tapRow(list, 1);
        assertSame(pharmacy, Ui.top(activity, R.id.containerDrugs));
        // The tapped drug is appended after the Нурофен the pharmacy was opened with.
        assertEquals(List.of(DrugTest.NUROFEN + " 152", "Аспирин таблетки 500 мг №12 туба шипучие 270"), drugs(pharmacy));
    }

    @Test
    public void aListedDrugIsNotAddedTwiceAndNoResultShowsNotFound() {
        MainActivity activity = Ui.start(null, null);
        Pharmacy pharmacy = PharmacyTest.openPharmacy(activity, 2);
        // Row 0 of the нуро search is the Нурофен already listed, so the list keeps a single
        // entry.
        add(activity, pharmacy, "нуро", 0);
        assertEquals(List.of(DrugTest.NUROFEN + " 152"), drugs(pharmacy));

        View v = search(activity, pharmacy, "валидол").getView();
        assertEquals(View.VISIBLE, v.findViewById(R.id.tvNotFound).getVisibility());
        // With no hits, the list view is gone and the not-found text takes its place.
        assertEquals(View.GONE, v.findViewById(R.id.listView2).getVisibility());
    }
}
