/*
 * Runs MainActivity under Robolectric against the local API server. It checks the start screen,
 * the one-time info dialog, how each tab fills its container and the tab listener. Tests build the
 * activity through start. Both fragmentIn and showingAlert idle the main looper before they look,
 * so fragment transactions and dialogs posted during start or a click are visible. The first test
 * stores a favourite and a geo object before start, because its checks right after start expect
 * them.
 */
package com.alrevio.leknsk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.alrevio.leknsk.db.SQLiteDBController;
import com.alrevio.leknsk.fragments.AptTabOnMap;
import com.alrevio.leknsk.fragments.Favorites;
import com.alrevio.leknsk.fragments.MainFragment;
import com.alrevio.leknsk.models.gson.GeoItem;
import com.alrevio.leknsk.models.gson.GeoObj;
import com.alrevio.leknsk.services.DiscountsUpdateService;
import com.alrevio.leknsk.utils.MySharedPreferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start of the app and the tab switches, on the app's own MainActivity and LekApp. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @BeforeClass
    public static void startServer() {
        // Runs before any activity is built, because TestApi sets the base URL property only when
        // the server first starts.
        TestApi.server();
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Fragment fragmentIn(MainActivity activity, int containerId) {
        // Fragment commits run later on the main looper, so idling first lets transactions from
        // start or a tab click finish before the lookup.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(containerId);
    }

    /** The alert dialog on screen, loading dialogs left aside. */
    public static AlertDialog showingAlert() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            // ProgressDialog is a subclass of AlertDialog, so it has to be left out by hand. The
            // method returns the first match in the order the dialogs were shown, or null when
            // none is showing.
            if (dialog.isShowing() && dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void startShowsTheDrugsTabTheInfoDialogAndTheCounters() {
        // The single favourite stored here is what gives the expected counter text "1" after
        // start.
        SQLiteDBController db = new SQLiteDBController(RuntimeEnvironment.getApplication());
        db.favoriteInsert(com.alrevio.leknsk.db.SQLiteDBControllerTest.drug("Нурофен", "Нурофен таблетки 200 мг", 101));
        db.close();
        MySharedPreferences.saveGeo(RuntimeEnvironment.getApplication(),
                new GeoObj(new GeoItem("54", "Новосибирская область"), new GeoItem("1", "Новосибирск")));

        MainActivity activity = start();

        assertTrue(fragmentIn(activity, R.id.containerDrugs) instanceof MainFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.containerDrugs).getVisibility());
        assertEquals("1", ((TextView) activity.findViewById(R.id.tvCountFavorites)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.rlCountSales).getVisibility());
        // Takes the first service start the shadow recorded for this activity.
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(DiscountsUpdateService.class.getName(), service.getComponent().getClassName());

        AlertDialog info = showingAlert();
        assertNotNull(info);
        assertFalse(shadowOf(info).isCancelable());
        assertFalse(MySharedPreferences.getAccept(activity));
        info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work queued by the click so the stored flag can be read right after it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(MySharedPreferences.getAccept(activity));

        // Accepted once: the next start shows no info dialog.
        ShadowDialog.reset();
        // The reset empties the shown-dialog list, so showingAlert cannot find the first start's
        // dialog. Any alert found would have to come from this second start.
        start();
        assertEquals(null, showingAlert());
    }

    @Test
    public void tabsBuildTheirScreensAndSalesOnlyShowsADialog() {
        // The accept flag is set before start so that no info dialog is showing. Otherwise
        // showingAlert could return it instead of the sales dialog.
        MySharedPreferences.setAccept(RuntimeEnvironment.getApplication(), true);
        MainActivity activity = start();

        activity.findViewById(R.id.rlFavorites).performClick();
        assertTrue(fragmentIn(activity, R.id.containerFavorites) instanceof Favorites);

        activity.findViewById(R.id.rlPharms).performClick();
        Fragment pharms = fragmentIn(activity, R.id.containerPharms);
        assertTrue(pharms instanceof AptTabOnMap);
        // The pharmacies tab asks the server for its cities and shows the first one.
        TextView city = pharms.getView().findViewById(R.id.tvCity);
        // Advances the looper until the server's answer has filled the city field, and fails after
        // 10 s.
        TestApi.await(() -> "Новосибирск".equals(city.getText().toString()));
        // Lets 200 ms of delayed main-thread work run before the container's visibility is
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.containerPharms).getVisibility());

        activity.findViewById(R.id.rlSales).performClick();
        AlertDialog dialog = showingAlert();
        assertEquals(activity.getString(R.string.this_section_is_under_construction), shadowOf(dialog).getMessage().toString());
        // The sales tap must show only the message: the pharmacies container stays visible, and
        // the sales container stays hidden with no fragment in it.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.containerPharms).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.containerSales).getVisibility());
        assertEquals(null, activity.getSupportFragmentManager().findFragmentById(R.id.containerSales));

        // A tap tells the listener once.
        java.util.List<com.alrevio.leknsk.enums.Tabs> told = new java.util.ArrayList<>();
        ((com.alrevio.leknsk.views.TabsView) activity.findViewById(R.id.Tabs)).init(told::add);
        // With the recording listener from init in place, a single tap must leave exactly one
        // DRUGS entry in the list.
        activity.findViewById(R.id.rlDrugs).performClick();
        assertEquals(java.util.List.of(com.alrevio.leknsk.enums.Tabs.DRUGS), told);
    }
}
