/*
 * Drives the Pharmacy screen under Robolectric. Each test starts MainActivity through Ui.start and
 * opens a pharmacy by tapping a row of the Drug screen for Нурофен. It then reads the pharmacy's
 * views by id and taps them. openPharmacy is the shared entry point, and ResultSearchInPharmTest
 * reuses it. The drug-list test also builds a longer list through ResultSearchInPharmTest.add
 * before checking the sum, collapse and swipe removal.
 */
package com.alrevio.leknsk.fragments;

import static com.alrevio.leknsk.fragments.DrugTest.NUROFEN;
import static com.alrevio.leknsk.fragments.DrugTest.drug;
import static com.alrevio.leknsk.fragments.DrugTest.starred;
import static com.alrevio.leknsk.fragments.DrugTest.tapRow;
import static com.alrevio.leknsk.fragments.DrugTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alrevio.leknsk.MainActivity;
import com.alrevio.leknsk.R;
import com.alrevio.leknsk.TestApi;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import ru.yandex.yandexmapkit.overlay.OverlayItem;

/** The Pharmacy screen, its facts, map, drug list and links. */
@RunWith(RobolectricTestRunner.class)
public class PharmacyTest {
    @BeforeClass
    public static void startServer() {
        // Calls TestApi.server() once before the tests, so the server is up before the first
        // request.
        TestApi.server();
    }

    /** The Pharmacy screen of the Drug screen's row at the position (Нурофен 200 мг, by price). */
    static Pharmacy openPharmacy(MainActivity activity, int row) {
        // Opens the Drug screen for Нурофен and taps the list row at the given index. Rows are
        // ordered by price, so in these tests index 2 is Аптека Здоровье, 3 is Социальная аптека
        // and 0 is Аптека Мелодия здоровья.
        tapRow(DrugTest.openDrug(activity, drug(NUROFEN, 101, "0")).getView().findViewById(R.id.listView), row);
        // Ui.top idles the main looper first, so the fragment pushed by the tap is already on top
        // of containerDrugs.
        return (Pharmacy) Ui.top(activity, R.id.containerDrugs);
    }

    @Test
    public void pharmacyScreenShowsThePharmacyAndTheDrugAndLinksOn() {
        MainActivity activity = Ui.start(null, null);
        // Giving the app a location is what makes the distance line show; the second test skips
        // this and finds tvDistance gone.
        DrugTest.locate(activity);
        View v = openPharmacy(activity, 2).getView();
        assertEquals("Аптека Здоровье", text(v, R.id.tvNamePharm));
        assertEquals("+7 (383) 222-11-01", text(v, R.id.tvPhone));
        assertEquals("Красный проспект, 25", text(v, R.id.tvAddress));
        assertEquals("345 м", text(v, R.id.tvDistance));
        assertEquals("Площадь Ленина, Площадь Ленина", text(v, R.id.tvPath));
        assertEquals("Круглосуточная", text(v, R.id.tvType));
        assertEquals("00:00 : 23:59", text(v, R.id.tvModeWork));
        List<View> markers = DrugOnMapTest.markers(v.findViewById(R.id.map));
        // The marker's tag holds its OverlayItem, whose point must be this pharmacy's coordinates.
        assertEquals("55.0349,82.9196", ((OverlayItem) markers.get(0).getTag()).getGeoPoint().toString());
        assertEquals(1, markers.size());
        // A lone drug: its row with this pharmacy's price, its panel open, no sum and no list toggle.
        assertEquals("152", text(v, R.id.tvPrice));
        assertEquals(View.VISIBLE, v.findViewById(R.id.rlHideBlock).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.llInAll).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.tvTurnList).getVisibility());

        v.findViewById(R.id.ivFavorite).performClick();
        assertTrue(starred(v.findViewById(R.id.ivFavorite)));
        // The favourites count sits outside the fragment, so it is read from the whole window's
        // decor view.
        assertEquals("1", text(activity.getWindow().getDecorView(), R.id.tvCountFavorites));

        v.findViewById(R.id.tvPhone).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The phone text goes into the tel: URI exactly as shown, spaces and parentheses kept, and
        // the intent places the call directly instead of opening the dialer.
        assertEquals("tel:+7 (383) 222-11-01", call.getDataString());

        v.findViewById(R.id.text_wrong_price).performClick();
        // The wrong-price link pushes Help onto the same container with the pharmacy field already
        // filled in.
        Help help = (Help) Ui.top(activity, R.id.containerDrugs);
        assertEquals("Аптека Здоровье", text(help.getView(), R.id.edit_pharmacy_name));
        // The screenshot and the "add" cell.
        assertEquals(2, ((RecyclerView) help.getView().findViewById(R.id.list_photos)).getAdapter().getItemCount());
        // Going back puts the pharmacy on top again, which the analogs tap below depends on.
        activity.backClick(null);

        Ui.top(activity, R.id.containerDrugs).getView().findViewById(R.id.tvAnalogs).performClick();
        assertTrue(Ui.top(activity, R.id.containerDrugs) instanceof SearchAnalogsFragment);
    }

    @Test
    public void typesAreJoinedAndAPharmacyWithoutCoordinatesHasNoMarker() {
        MainActivity activity = Ui.start(null, null);
        View v = openPharmacy(activity, 3).getView();
        assertEquals("Социальная аптека", text(v, R.id.tvNamePharm));
        // Several types are joined with a comma and a space.
        assertEquals("Муниципальная, Производственный отдел", text(v, R.id.tvType));
        assertEquals("Морской проспект", text(v, R.id.tvPath));
        // No location was given in this test, so the distance line is hidden rather than left
        // empty.
        assertEquals(View.GONE, v.findViewById(R.id.tvDistance).getVisibility());

        v = openPharmacy(activity, 0).getView();
        assertEquals("Аптека Мелодия здоровья", text(v, R.id.tvNamePharm));
        // A pharmacy without coordinates gets no marker, and with no type its type line is hidden.
        assertEquals(0, DrugOnMapTest.markers(v.findViewById(R.id.map)).size());
        assertEquals(View.GONE, v.findViewById(R.id.tvType).getVisibility());
        assertEquals("09:00 : 20:00", text(v, R.id.tvModeWork));
    }

    /** Drags the row's surface to the left, as a finger does, and lets it settle. */
    private static void swipeLeft(View row) {
        View swipe = row.findViewById(R.id.swipe);
        // A down, two moves of 100 px each to the left and an up at the last x, sent 10 ms apart
        // at half the row's height: 300 → 200 → 100, a 200 px drag.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] xs = {300, 200, 100, 100};
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xs.length; i++) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], xs[i], swipe.getHeight() / 2f, 0));
        }
        // 300 ms of looper time lets the row's settle run out before any visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void theDrugListSumsItsPricesCollapsesAndLosesASwipedDrug() {
        MainActivity activity = Ui.start(null, null);
        Pharmacy pharmacy = openPharmacy(activity, 2);
        // Appends four drugs in this order: the second аспирин hit (270), the second нуро hit
        // (245), the first аспирин hit (210) and the first но hit (189).
        ResultSearchInPharmTest.add(activity, pharmacy, "аспирин", 1);
        ResultSearchInPharmTest.add(activity, pharmacy, "нуро", 1);
        ResultSearchInPharmTest.add(activity, pharmacy, "аспирин", 0);
        ResultSearchInPharmTest.add(activity, pharmacy, "но", 0);
        View v = pharmacy.getView();
        ViewGroup drugs = v.findViewById(R.id.llDrugs);
        // 152 + 270 + 245 + 210 + 189 = 1066, printed with a space as the thousands separator; the
        // toggle counts the 5 rows.
        assertEquals("Всего: 1 066", text(v, R.id.tvInAll));
        assertEquals("Свернуть (5)", text(v, R.id.tvTurnList));
        // Collapsed, only the first row stays on this screen's height.
        v.findViewById(R.id.tvTurnList).performClick();
        assertEquals("Показать все (5)", text(v, R.id.tvTurnList));
        assertEquals(View.VISIBLE, drugs.getChildAt(0).getVisibility());
        assertEquals(View.GONE, drugs.getChildAt(1).getVisibility());
        v.findViewById(R.id.tvTurnList).performClick();
        assertEquals(View.VISIBLE, drugs.getChildAt(4).getVisibility());

        View remove = drugs.getChildAt(0).findViewById(R.id.bottom_wrapper);
        // The delete button under the row stays invisible until the row is swiped open.
        assertEquals(View.INVISIBLE, remove.getVisibility());
        swipeLeft(drugs.getChildAt(0));
        assertEquals(View.VISIBLE, remove.getVisibility());
        remove.performClick();
        // Removing row 0 drops the original Нурофен 200 мг at 152, and the other rows keep the
        // order they were added in.
        assertEquals(List.of("Аспирин таблетки 500 мг №12 туба шипучие 270", "Нурофен таблетки покрытые оболочкой 400 мг №20 блистер 245",
                "Аспирин таблетки 500 мг №20 блистер 210", "Но-шпа таблетки 40 мг №24 блистер 189"), ResultSearchInPharmTest.drugs(pharmacy));
        // 1066 − 152 = 914, and the toggle count falls to 4.
        assertEquals("Всего: 914", text(v, R.id.tvInAll));
        assertEquals("Свернуть (4)", text(v, R.id.tvTurnList));
    }
}
