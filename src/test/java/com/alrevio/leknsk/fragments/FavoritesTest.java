/*
 * Checks the favourites tab end to end. Two drugs are written straight into the SQLite favourites
 * before MainActivity starts. The tab must then list and count them, open the tapped one on the
 * Drug screen, and after a back press clear everything, hiding the clear button and the tab badge.
 */
package com.alrevio.leknsk.fragments;

import static com.alrevio.leknsk.db.SQLiteDBControllerTest.drug;
import static com.alrevio.leknsk.fragments.Ui.shown;
import static com.alrevio.leknsk.fragments.Ui.text;
import static com.alrevio.leknsk.fragments.Ui.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.alrevio.leknsk.MainActivity;
import com.alrevio.leknsk.R;
import com.alrevio.leknsk.TestApi;
import com.alrevio.leknsk.db.SQLiteDBController;
import com.alrevio.leknsk.models.DrugObj;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The favourites tab: the list from the DB with its count, a tap to the Drug screen, clear all. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    private static final int TAB = R.id.containerFavorites;

    @BeforeClass
    public static void startServer() {
        TestApi.server();
    }

    @Test
    public void favouritesTabListsCountsOpensAndClearsTheFavourites() {
        // The controller is opened on the application context before Ui.start, so both rows are
        // already in the database when the tab first loads.
        SQLiteDBController db = new SQLiteDBController(RuntimeEnvironment.getApplication());
        db.favoriteInsert(drug("Нурофен", "Нурофен таблетки 200 мг", 101));
        db.favoriteInsert(drug("Нурофен", "Нурофен таблетки 400 мг", 102));
        MainActivity activity = Ui.start(Ui.NSK, null);
        activity.findViewById(R.id.rlFavorites).performClick();

        assertEquals("Всего 2", text(activity, TAB, R.id.tvInAll));
        assertFalse(shown(activity, TAB, R.id.text_placeholder));
        ListView list = Ui.view(activity, TAB, R.id.listView);
        assertEquals(2, list.getCount());
        // Position 1 is the second insert, the 400 mg drug, so the pushed Drug must carry that
        // drug as its "drug" argument.
        shadowOf(list).performItemClick(1);
        assertTrue(top(activity, TAB) instanceof Drug);
        assertEquals("Нурофен таблетки 400 мг", ((DrugObj) top(activity, TAB).getArguments().getSerializable("drug")).getFullName());
        // The title is filled in asynchronously, so it is awaited instead of asserted at once.
        TestApi.await(() -> "Нурофен таблетки 400 мг".equals(text(activity, TAB, R.id.tvName)));

        Ui.back(activity);
        assertTrue(top(activity, TAB) instanceof Favorites);
        activity.findViewById(R.id.tvClearAll).performClick();
        assertEquals(0, db.getFavoritesSize());
        // Clearing must update the total, the list and the placeholder on the spot, with no reload
        // of the tab.
        assertEquals("Всего 0", text(activity, TAB, R.id.tvInAll));
        assertEquals(0, ((ListView) Ui.view(activity, TAB, R.id.listView)).getCount());
        assertTrue(shown(activity, TAB, R.id.text_placeholder));
        assertFalse(shown(activity, TAB, R.id.tvClearAll));
        // The count badge lives in the Tabs container, not in the favourites tab, so it is looked
        // up there.
        assertFalse(shown(activity, R.id.Tabs, R.id.rlCountFavorites));
        // Closed here because the test opened this controller itself.
        db.close();
    }
}
