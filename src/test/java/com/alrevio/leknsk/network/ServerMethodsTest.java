/*
 * Exercises ServerMethods end to end against the server that TestApi starts, covering suggestions,
 * analogs, variants, pharmacies, prices, regions, cities, geocoding and feedback. Each call takes
 * an anonymous callback whose result sets an AtomicReference and whose error throws
 * AssertionError. The private await then polls with TestApi.await until the reference is set and
 * returns the value. Helpers wrap the calls with long argument lists and reduce results to names
 * or ids for comparison.
 */
package com.alrevio.leknsk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.alrevio.leknsk.TestApi;
import com.alrevio.leknsk.models.gson.CityObj;
import com.alrevio.leknsk.models.gson.DrugInPhramObj;
import com.alrevio.leknsk.models.gson.DrugResultSearchObj;
import com.alrevio.leknsk.models.gson.FeedbackObj;
import com.alrevio.leknsk.models.gson.GeoObj;
import com.alrevio.leknsk.models.gson.PharmObj;
import com.alrevio.leknsk.models.gson.RegionObj;
import com.alrevio.leknsk.models.gson.ShortNameDrugObj;
import com.alrevio.leknsk.network.interfaces.ICallback;
import com.alrevio.leknsk.network.interfaces.ICityObject;
import com.alrevio.leknsk.network.interfaces.IDrugInPharmResultSearchObject;
import com.alrevio.leknsk.network.interfaces.IDrugResultSearchObject;
import com.alrevio.leknsk.network.interfaces.IGeoObject;
import com.alrevio.leknsk.network.interfaces.IPharmObject;
import com.alrevio.leknsk.network.interfaces.IRegionObject;
import com.alrevio.leknsk.network.interfaces.IShortNameDrugObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The core jobs through ServerMethods, as the screens call it, against the stand-in web API. */
@RunWith(RobolectricTestRunner.class)
public class ServerMethodsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test, so each test gets its own ServerMethods.
     */
    private final ServerMethods serverMethods = new ServerMethods();

    @BeforeClass
    public static void startServer() {
        TestApi.server();
    }

    /**
     * Only a non-null value ends the wait, so every callback must set something non-null; that is
     * why feedback stores true.
     */
    private static <T> T await(AtomicReference<T> ref) {
        TestApi.await(() -> ref.get() != null);
        return ref.get();
    }

    private static List<String> names(List<ShortNameDrugObj> list) {
        List<String> names = new ArrayList<>();
        for (ShortNameDrugObj obj : list) names.add(obj.getName());
        return names;
    }

    /**
     * Pass text for suggestions, or an MNN id together with the current short name id for analogs.
     */
    private List<ShortNameDrugObj> shortNames(String text, String mnnId, String shortNameId) {
        AtomicReference<List<ShortNameDrugObj>> ref = new AtomicReference<>();
        serverMethods.getShortNamesDrugByText(context, text, mnnId, shortNameId, new IShortNameDrugObject() {
            @Override public void result(List<ShortNameDrugObj> list) { ref.set(list); }
            @Override public void error(String error) { throw new AssertionError(error); }
        });
        return await(ref);
    }

    private List<PharmObj> pharms(String text, String districtId, int tnFullId) {
        AtomicReference<List<PharmObj>> ref = new AtomicReference<>();
        // City "1" is fixed and the other filters are null or 0; text and tnFullId decide between
        // a search by pharmacy name and a search by drug.
        serverMethods.getPharms(context, text, "1", districtId, null, 0, 0, 0, 0, 0, tnFullId, new IPharmObject() {
            @Override public void result(List<PharmObj> list) { ref.set(list); }
            @Override public void error(String error) { throw new AssertionError(error); }
        });
        return await(ref);
    }

    @Test
    public void suggestionsByTextAndAnalogsByMnnWithoutTheCurrentName() {
        assertEquals(List.of("Нурофен"), names(shortNames("нуро", null, "")));
        // Analogs: the MNN's short names, the current one left out.
        assertEquals(List.of("Ибупрофен"), names(shortNames(null, "1", "1")));
    }

    @Test
    public void variantsOfAShortNameInACity() {
        AtomicReference<List<DrugResultSearchObj>> ref = new AtomicReference<>();
        serverMethods.searchDrug(context, "3", "31,32", "1", new IDrugResultSearchObject() {
            @Override public void result(List<DrugResultSearchObj> list) { ref.set(list); }
            @Override public void error(String error) { throw new AssertionError(error); }
        });
        List<Integer> ids = new ArrayList<>();
        for (DrugResultSearchObj obj : await(ref)) ids.add(obj.getTnfull_id());
        // Two variants come back, ids 101 and 103 in that order; 101 is the drug that the pharmacy
        // tests open.
        assertEquals(List.of(101, 103), ids);
        assertEquals("Ибупрофен", ref.get().get(0).getMnn().getName());
        assertTrue(ref.get().get(0).getForms().getName().startsWith("таблетки"));
    }

    @Test
    public void pharmaciesByFullNameIdWithPricesAndByName() {
        List<PharmObj> byDrug = pharms(null, "0", 101);
        // District "0" returns every pharmacy selling 101, five of them, each with a positive
        // price.
        assertEquals(5, byDrug.size());
        for (PharmObj pharm : byDrug) assertTrue(pharm.getPrice() > 0);
        // One district only.
        assertEquals(List.of("1"), ids(pharms(null, "11", 101)));

        // The name search passes tnFullId 0 and matches on the pharmacy's name.
        List<PharmObj> byName = pharms("Мелодия", "0", 0);
        assertEquals(List.of("4"), ids(byName));
    }

    private static List<String> ids(List<PharmObj> list) {
        List<String> ids = new ArrayList<>();
        for (PharmObj pharm : list) ids.add(pharm.getId());
        return ids;
    }

    @Test
    public void pricesInAPharmacy() {
        AtomicReference<List<DrugInPhramObj>> ref = new AtomicReference<>();
        // Searches prices in pharmacy "1" for "нуро"; two drugs match, the first a Нурофен.
        serverMethods.searchDrugInPharm(context, "1", "нуро", null, new IDrugInPharmResultSearchObject() {
            @Override public void result(List<DrugInPhramObj> list) { ref.set(list); }
            @Override public void error(String error) { throw new AssertionError(error); }
        });
        assertEquals(2, await(ref).size());
        assertTrue(ref.get().get(0).getTn().startsWith("Нурофен"));
    }

    @Test
    public void regionsAndTheirCities() {
        AtomicReference<List<RegionObj>> regions = new AtomicReference<>();
        serverMethods.regionsGet(context, new IRegionObject() {
            @Override public void result(List<RegionObj> list) { regions.set(list); }
            @Override public void error(String error) { throw new AssertionError(error); }
        });
        assertEquals("Новосибирская область", await(regions).get(0).getRegion_name());

        AtomicReference<List<CityObj>> cities = new AtomicReference<>();
        // Region "70" is the one Ui.TOMSK holds, and its first city is Томск.
        serverMethods.citiesGet(context, "70", new ICityObject() {
            @Override public void result(List<CityObj> list) { cities.set(list); }
            @Override public void error(String error) { throw new AssertionError(error); }
        });
        assertEquals("Томск", await(cities).get(0).getName());
        assertEquals(2, cities.get().size());

        AtomicReference<List<CityObj>> all = new AtomicReference<>();
        // The overload without a region returns every city, four in all, and the first carries six
        // districts.
        serverMethods.citiesGet(context, new ICityObject() {
            @Override public void result(List<CityObj> list) { all.set(list); }
            @Override public void error(String error) { throw new AssertionError(error); }
        });
        assertEquals(4, await(all).size());
        assertEquals(6, all.get().get(0).getDistrictObjs().size());
    }

    @Test
    public void geocodeOfAPointNearACity() {
        AtomicReference<GeoObj> ref = new AtomicReference<>();
        // The point resolves to Томск in region "70", the same pair Ui.TOMSK saves.
        serverMethods.getGeoObjectFromCoords(context, 84.95, 56.5, new IGeoObject() {
            @Override public void result(GeoObj geoObj) { ref.set(geoObj); }
            @Override public void error(String error) { throw new AssertionError(error); }
        });
        assertEquals("Томск", await(ref).getCity().getName());
        assertEquals("70", ref.get().getRegion().getId());
    }

    @Test
    public void feedbackIsKeptByTheServer() {
        // The count before the call is the index of the new feedback, so the check reads the right
        // entry even after other tests have sent reports.
        int before = TestApi.server().feedbacks().size();
        FeedbackObj feedback = new FeedbackObj();
        feedback.setType_id(2);
        feedback.setComment("Не открывается карта");
        AtomicReference<Boolean> sent = new AtomicReference<>();
        serverMethods.sendFeedback(context, feedback, new ICallback() {
            @Override public void onSuccess() { sent.set(true); }
            @Override public void onError(String error) { throw new AssertionError(error); }
        });
        await(sent);
        assertEquals(before + 1, TestApi.server().feedbacks().size());
        assertEquals("Не открывается карта",
                TestApi.server().feedbacks().get(before).get("comment").getAsString());
    }
}
