/*
 * Drives FilterFragment, the screen reached from a drug-name search, against the test server.
 * levels() reads each level row of container_filter as its title, its checked option and its
 * option count, and pick() taps an option. Changing a level must rebuild the levels below it.
 * show() taps "show" and returns the DrugObj the pushed Drug screen received. The last test
 * follows the analogs link from that Drug screen into a new FilterFragment.
 */
package com.alrevio.leknsk.fragments;

import static com.alrevio.leknsk.fragments.Ui.shown;
import static com.alrevio.leknsk.fragments.Ui.text;
import static com.alrevio.leknsk.fragments.Ui.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alrevio.leknsk.MainActivity;
import com.alrevio.leknsk.R;
import com.alrevio.leknsk.TestApi;
import com.alrevio.leknsk.models.DrugObj;
import com.alrevio.leknsk.models.gson.CityObj;
import com.alrevio.leknsk.models.gson.ShortNameDrugObj;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The filter (FilterFragment) from a search to the Drug screen, and the analogs screen. */
@RunWith(RobolectricTestRunner.class)
public class FilterFragmentTest {
    private static final int TAB = R.id.containerDrugs;

    @BeforeClass
    public static void startServer() {
        TestApi.server();
    }

    /** Each level as "title: checked item/number of items". */
    private static List<String> levels(MainActivity activity) {
        // Each child of container_filter is one level, and its RadioGroup holds one button per
        // option.
        ViewGroup container = Ui.view(activity, TAB, R.id.container_filter);
        List<String> levels = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            RadioGroup group = container.getChildAt(i).findViewById(R.id.radio_group);
            // The checked button is found by the group's checked id, so every level is expected to
            // have an option checked; for example, "Дозировка: 200 мг/1" is a level titled
            // Дозировка with 200 мг checked out of one option.
            RadioButton checked = group.findViewById(group.getCheckedRadioButtonId());
            levels.add(((TextView) container.getChildAt(i).findViewById(R.id.text_name)).getText() + ": "
                    + checked.getText() + "/" + group.getChildCount());
        }
        return levels;
    }

    private static void pick(MainActivity activity, int level, int item) {
        // level selects the child row of container_filter and item the button inside its
        // RadioGroup; performClick checks that button as a user tap would.
        ViewGroup container = Ui.view(activity, TAB, R.id.container_filter);
        ((RadioGroup) container.getChildAt(level).findViewById(R.id.radio_group)).getChildAt(item).performClick();
    }

    /** Taps "show": the drug the Drug screen got. */
    private static DrugObj show(MainActivity activity) {
        activity.findViewById(R.id.text_show).performClick();
        Fragment drug = top(activity, TAB);
        // The class is compared exactly, so a subclass of Drug would fail here.
        assertEquals(Drug.class, drug.getClass());
        // The Drug screen gets the chosen drug under "drug", the same key DrugTest.openDrug uses.
        return (DrugObj) drug.getArguments().getSerializable("drug");
    }

    @Test
    public void filterBuildsFirstItemsRebuildsUnderAChangedFormAndShowsTheChosenDrug() {
        MainActivity activity = Ui.start(Ui.TOMSK, "Томск");
        Ui.search(activity, "нур");
        // The comment level is left out: its first entry has no name.
        List<String> tablets = List.of("Форма выпуска: таблетки покрытые оболочкой/2", "Дозировка: 200 мг/1",
                "Фасовка: №10/1", "Упаковка: блистер/1");
        assertEquals(tablets, levels(activity));
        // Option 1 of the first level switches the form to the suspension, whose levels are built
        // afresh: five of them, including a comment level that the tablets lack.
        pick(activity, 0, 1);
        assertEquals(List.of("Форма выпуска: суспензия/2", "Дозировка: 100 мг/5 мл/1", "Фасовка: 100 мл/1",
                "Упаковка: флакон/1", "Комментарий: для детей/1"), levels(activity));
        // Going back to option 0 must give exactly the tablet levels again, with nothing kept from
        // the suspension.
        pick(activity, 0, 0);
        assertEquals(tablets, levels(activity));

        DrugObj drug = show(activity);
        assertEquals(101, drug.getTnFullId());
        // The full name keeps two trailing spaces, and the title on the Drug screen must match it
        // character for character.
        assertEquals("Нурофен таблетки покрытые оболочкой 200 мг №10 блистер  ", drug.getFullName());
        assertEquals("Ибупрофен", drug.getMnnObj().getName());
        TestApi.await(() -> drug.getFullName().equals(text(activity, TAB, R.id.tvName)));
    }

    @Test
    public void aChangedDosageRebuildsTheLevelsUnderIt() {
        MainActivity activity = Ui.start(Ui.NSK, "Новосибирск");
        Ui.search(activity, "нур");
        // Option 1 of level 1 is the 400 mg dosage; the levels under it become the №20 packaging,
        // and show yields drug 102 instead of 101.
        pick(activity, 1, 1);
        assertEquals(List.of("Форма выпуска: таблетки покрытые оболочкой/1", "Дозировка: 400 мг/2",
                "Фасовка: №20/1", "Упаковка: блистер/1"), levels(activity));
        assertEquals(102, show(activity).getTnFullId());
    }

    @Test
    public void serverErrorShowsNotFoundAndHidesShow() {
        MainActivity activity = Ui.start(Ui.NSK, "Новосибирск");
        // The arguments are built by hand under the keys the filter reads, with city and name ids
        // "1" and an empty region.
        CityObj city = new CityObj();
        city.setId("1");
        ShortNameDrugObj name = new ShortNameDrugObj();
        name.setId("1");
        name.setName("Нурофен");
        Bundle args = new Bundle();
        args.putSerializable("city", city);
        args.putSerializable("short_name", name);
        args.putString("region", "");
        FilterFragment filter = new FilterFragment();
        filter.setArguments(args);
        activity.setMainFragment(filter, true);

        // After text_not_found appears, "show" must stay hidden and no level rows may have been
        // added.
        TestApi.await(() -> shown(activity, TAB, R.id.text_not_found));
        assertFalse(shown(activity, TAB, R.id.text_show));
        assertEquals(0, ((ViewGroup) Ui.view(activity, TAB, R.id.container_filter)).getChildCount());
    }

    @Test
    public void analogsListTheMnnsOtherNamesAndAPickedOneOpensItsFilter() {
        MainActivity activity = Ui.start(Ui.NSK, "Новосибирск");
        Ui.search(activity, "нур");
        show(activity);
        // The analogs link appears only once the Drug screen has its data, so it is awaited before
        // the click.
        TestApi.await(() -> shown(activity, TAB, R.id.tvAnalogs));
        activity.findViewById(R.id.tvAnalogs).performClick();
        ListView analogs = Ui.view(activity, TAB, R.id.listView);
        // The list fills asynchronously, and after the wait it must hold exactly one other name.
        TestApi.await(() -> analogs.getCount() > 0);
        assertEquals(1, analogs.getCount());
        assertEquals("Ибупрофен", ((ShortNameDrugObj) analogs.getItemAtPosition(0)).getName());

        shadowOf(analogs).performItemClick(0);
        FilterFragment filter = (FilterFragment) top(activity, TAB);
        // The picked analog opens with its own id "2", keeps the city "1", and sets region "0".
        assertEquals("2", ((ShortNameDrugObj) filter.getArguments().getSerializable("short_name")).getId());
        assertEquals("1", ((CityObj) filter.getArguments().getSerializable("city")).getId());
        assertEquals("0", filter.getArguments().getString("region"));
        TestApi.await(() -> shown(activity, TAB, R.id.text_show));
        // Once loading ends, "show" becomes visible and the new filter's title shows the analog's
        // name.
        assertEquals("Ибупрофен", text(activity, TAB, R.id.tvName));
    }
}
