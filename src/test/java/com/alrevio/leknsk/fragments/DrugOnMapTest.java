/*
 * Opens a drug's pharmacies on the map from the drug screen. The tests check the markers, balloon
 * navigation to a pharmacy, the favourite star, the expand and annotation panels, and the way back
 * to the list. markers and tapBalloon find map children by their OverlayItem tag; the pharmacies
 * tab tests reuse them.
 */
package com.alrevio.leknsk.fragments;

import static com.alrevio.leknsk.fragments.DrugTest.NUROFEN;
import static com.alrevio.leknsk.fragments.DrugTest.drug;
import static com.alrevio.leknsk.fragments.DrugTest.starred;
import static com.alrevio.leknsk.fragments.DrugTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrevio.leknsk.MainActivity;
import com.alrevio.leknsk.R;
import com.alrevio.leknsk.TestApi;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.yandexmapkit.overlay.OverlayItem;

/** The drug's pharmacies on the map, its balloons, star, panels and the way back. */
@RunWith(RobolectricTestRunner.class)
public class DrugOnMapTest {
    @BeforeClass
    public static void startServer() {
        TestApi.server();
    }

    /** The markers the map shows, by the point of their overlay item. */
    static List<View> markers(View map) {
        List<View> markers = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) map).getChildCount(); i++) {
            View child = ((ViewGroup) map).getChildAt(i);
            if (child.getTag() instanceof OverlayItem) markers.add(child);
        }
        return markers;
    }

    /** Taps the marker at the latitude, then its balloon; returns the balloon's text. */
    static String tapBalloon(View map, double lat) {
        for (View marker : markers(map)) {
            // Exact double comparison: the latitude passed in must equal the stored point exactly,
            // for example 55.038.
            if (((OverlayItem) marker.getTag()).getGeoPoint().getLat() == lat) {
                marker.performClick();
                // After the marker tap, the balloon is taken as the second-to-last child, so this
                // depends on the child order the map keeps once a balloon is shown.
                View balloon = ((ViewGroup) map).getChildAt(((ViewGroup) map).getChildCount() - 2);
                balloon.performClick();
                return ((TextView) balloon).getText().toString();
            }
        }
        // Fails the test with the latitude in the message when no marker matches.
        throw new AssertionError("no marker at " + lat);
    }

    private static DrugOnMap openMap(MainActivity activity) {
        // Opens Нурофен (id 101, region "0") through DrugTest and taps the map link. The map
        // fragment then sits on top of the drugs container.
        DrugTest.openDrug(activity, drug(NUROFEN, 101, "0")).getView().findViewById(R.id.tvOnMap).performClick();
        return (DrugOnMap) Ui.top(activity, R.id.containerDrugs);
    }

    @Test
    public void aPriceMarkerPerPharmacyWithCoordinatesAndABalloonOpensIt() {
        MainActivity activity = Ui.start(null, null);
        View v = openMap(activity).getView();
        assertEquals(NUROFEN, text(v, R.id.tvName));
        // Five pharmacies sell it; Аптека Мелодия здоровья has no coordinates.
        assertEquals(4, markers(v.findViewById(R.id.map)).size());

        // The pharmacy at 55.038. Its balloon pushes a Pharmacy that shows the drug's price there,
        // "148".
        assertEquals("Аптека Фармация", tapBalloon(v.findViewById(R.id.map), 55.038));
        Fragment pharmacy = Ui.top(activity, R.id.containerDrugs);
        assertTrue(pharmacy instanceof Pharmacy);
        assertEquals("Аптека Фармация", text(pharmacy.getView(), R.id.tvNamePharm));
        assertEquals("148", text(pharmacy.getView(), R.id.tvPrice));
    }

    @Test
    public void starPanelsAndOnListGoBackToTheList() {
        MainActivity activity = Ui.start(null, null);
        View v = openMap(activity).getView();

        // The star writes to the activity's own database. The lookup with id 0 still finds it
        // because favourites match by full name, and the favourites badge reads "1".
        v.findViewById(R.id.ivFavorite).performClick();
        assertTrue(starred(v.findViewById(R.id.ivFavorite)));
        assertTrue(activity.dbController.checkOnFavorite(drug(NUROFEN, 0, "0")));
        assertEquals("1", ((TextView) activity.findViewById(R.id.tvCountFavorites)).getText().toString());

        // rlExpand toggles: the first tap hides the panel and shows the collapse text, the second
        // restores both.
        v.findViewById(R.id.rlExpand).performClick();
        assertEquals(View.GONE, v.findViewById(R.id.rlHidePanel).getVisibility());
        assertEquals(activity.getString(R.string.collapse_map), text(v, R.id.tvExpandMap));
        v.findViewById(R.id.rlExpand).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.rlHidePanel).getVisibility());
        assertEquals(activity.getString(R.string.expand_map), text(v, R.id.tvExpandMap));

        // The annotation opens from its link and closes with its own button.
        View annotation = v.findViewById(R.id.Annotation);
        v.findViewById(R.id.tvAnnotation).performClick();
        assertEquals(View.VISIBLE, annotation.getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.ivAnnotationArrow).getVisibility());
        annotation.findViewById(R.id.tvClose).performClick();
        assertEquals(View.GONE, annotation.getVisibility());
        assertEquals(View.INVISIBLE, v.findViewById(R.id.ivAnnotationArrow).getVisibility());

        // Going back to the list leaves a Drug on top and detaches the map's view from the window.
        v.findViewById(R.id.tvOnList).performClick();
        assertTrue(Ui.top(activity, R.id.containerDrugs) instanceof Drug);
        assertFalse(v.isAttachedToWindow());
    }
}
