/*
 * Tests moving back over the screens of a tab with the device back, the header back button and the
 * header logo, the header's second child. The drugs tab is grown by pushing the region screen and
 * Help from the header icons. Back at a tab's root must finish the activity. The logo must reset
 * only the tab in use while other tabs keep their screens. An open sale panel must take the first
 * back press.
 */
package com.alrevio.leknsk.fragments;

import static com.alrevio.leknsk.db.SQLiteDBControllerTest.drug;
import static com.alrevio.leknsk.fragments.Ui.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alrevio.leknsk.MainActivity;
import com.alrevio.leknsk.R;
import com.alrevio.leknsk.TestApi;
import com.alrevio.leknsk.db.SQLiteDBController;
import com.alrevio.leknsk.enums.SaleLayMode;
import com.alrevio.leknsk.models.DrugObj;
import com.alrevio.leknsk.models.SaleObj;
import com.alrevio.leknsk.models.gson.PharmObj;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The header's logo and back, and the device back, over the screens of a tab. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    private static final int TAB = R.id.containerDrugs;

    @BeforeClass
    public static void startServer() {
        TestApi.server();
    }

    /** The drugs tab with the region screen and Help pushed on its root. */
    private static MainActivity twoScreensPushed() {
        // From the tab's root MainFragment, ivLocation pushes the region and city screen, and
        // ivHelp pushes Help on top of it.
        MainActivity activity = Ui.start(Ui.NSK, "Новосибирск");
        activity.findViewById(R.id.ivLocation).performClick();
        activity.findViewById(R.id.ivHelp).performClick();
        assertTrue(top(activity, TAB) instanceof Help);
        return activity;
    }

    @Test
    public void backPopsTheTopScreenOfTheTabAndFinishesTheAppAtItsRoot() {
        MainActivity activity = twoScreensPushed();
        // The device back pops only Help.
        activity.onBackPressed();
        assertTrue(top(activity, TAB) instanceof SelectRegionAndCityFragment);
        // The header back button pops the region screen the same way, leaving the root
        // MainFragment.
        activity.findViewById(R.id.ivBack).performClick();
        assertTrue(top(activity, TAB) instanceof MainFragment);
        assertFalse(activity.isFinishing());
        // At the root there is nothing left to pop, so back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logoPopsOnlyTheCurrentTabToItsRoot() {
        SQLiteDBController db = new SQLiteDBController(RuntimeEnvironment.getApplication());
        // One favourite is enough to give the favourites list a row 0 to tap; the controller is
        // closed before the activity starts.
        db.favoriteInsert(drug("Нурофен", "Нурофен таблетки 200 мг", 101));
        db.close();
        MainActivity activity = Ui.start(Ui.NSK, "Новосибирск");
        activity.findViewById(R.id.rlFavorites).performClick();
        shadowOf((ListView) Ui.view(activity, R.id.containerFavorites, R.id.listView)).performItemClick(0);
        // The favourites tab keeps its pushed Drug when the drugs tab is selected.
        activity.findViewById(R.id.rlDrugs).performClick();
        activity.findViewById(R.id.ivLocation).performClick();
        activity.findViewById(R.id.ivHelp).performClick();

        ((ViewGroup) activity.findViewById(R.id.header)).getChildAt(1).performClick();
        // The logo pops the drugs tab back to MainFragment and leaves the favourites tab's Drug in
        // place.
        assertTrue(top(activity, TAB) instanceof MainFragment);
        assertTrue(top(activity, R.id.containerFavorites) instanceof Drug);
        // The count is one after the logo, with the favourites tab still holding its Drug screen.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        activity.onBackPressed();
        // Back from the drugs tab's root finishes the app even though the favourites tab has a
        // screen pushed.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesAnOpenSalePanelFirst() {
        MainActivity activity = twoScreensPushed();
        // A discount sale of size 10 on a drug, with a pharmacy of id "1", is passed to
        // showSaleLay in DRUG_SCREEN mode, which must make the panel visible.
        SaleObj sale = new SaleObj();
        sale.setPromo_type(SaleObj.DISCOUNT);
        sale.setPromo_size(10);
        DrugObj saleDrug = drug("Нурофен", "Нурофен таблетки 200 мг", 101);
        saleDrug.setSaleObj(sale);
        PharmObj pharm = new PharmObj();
        pharm.setId("1");
        pharm.setName("Аптека Здоровье");
        activity.showSaleLay(pharm, saleDrug, SaleLayMode.DRUG_SCREEN);
        View panel = activity.findViewById(R.id.lay_sale);
        assertEquals(View.VISIBLE, panel.getVisibility());

        activity.onBackPressed();
        // The first back only hides the panel, and Help stays on top.
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(top(activity, TAB) instanceof Help);
        // With the panel gone, back pops screens again, here Help.
        activity.onBackPressed();
        assertTrue(top(activity, TAB) instanceof SelectRegionAndCityFragment);
    }
}
