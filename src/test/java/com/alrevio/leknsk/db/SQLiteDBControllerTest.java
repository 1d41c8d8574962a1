/*
 * Exercises the SQLite controller on the Robolectric application: favourites, recent searches and
 * discounts each go through insert, lookup, read-back and delete or clear. One test builds a
 * version-6 database file by hand so that the controller has to bring it up to date before use.
 * Each test uses the field's controller, and the file is closed after every test, so a test that
 * rebuilds the file must close that controller first.
 */
package com.alrevio.leknsk.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.alrevio.leknsk.models.Discount;
import com.alrevio.leknsk.models.DrugObj;
import com.alrevio.leknsk.models.RecentSearch;
import com.alrevio.leknsk.models.SaleObj;
import com.alrevio.leknsk.models.gson.CityObj;
import com.alrevio.leknsk.models.gson.MnnObj;
import com.alrevio.leknsk.models.gson.PharmObj;
import com.alrevio.leknsk.models.gson.ShortNameDrugObj;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The rules of the app's SQLite tables: favourites, recent searches and saved discounts. */
@RunWith(RobolectricTestRunner.class)
public class SQLiteDBControllerTest {
    /**
     * JUnit makes a new instance for each test, so each test opens its own controller over the
     * application's same named database file.
     */
    private final SQLiteDBController db = new SQLiteDBController(RuntimeEnvironment.getApplication());

    /**
     * Runs after every test; the upgrade test has already closed this controller once, before
     * deleting the file.
     */
    @After
    public void close() {
        db.close();
    }

    /**
     * Fixed ids "1" for short name, MNN and city, districts "0" and price 200; only the short
     * name, full name and tnFullId vary per call. Public and static so the fragment tests build
     * the same drug.
     */
    public static DrugObj drug(String shortName, String fullName, int tnFullId) {
        ShortNameDrugObj shortNameDrugObj = new ShortNameDrugObj();
        shortNameDrugObj.setId("1");
        shortNameDrugObj.setName(shortName);
        MnnObj mnnObj = new MnnObj();
        mnnObj.setId("1");
        mnnObj.setName("Ибупрофен");
        CityObj cityObj = new CityObj();
        cityObj.setId("1");
        DrugObj drug = new DrugObj();
        drug.setShortNameDrugObj(shortNameDrugObj);
        drug.setMnnObj(mnnObj);
        drug.setCityObj(cityObj);
        drug.setDistricts("0");
        drug.setFullName(fullName);
        drug.setTnFullId(tnFullId);
        drug.setPrice(200);
        return drug;
    }

    /**
     * The short name mirrors the typed text, so each distinct text gives a distinct record for the
     * duplicate check below.
     */
    private static RecentSearch search(String text) {
        RecentSearch search = new RecentSearch();
        search.searchText = text;
        search.cityId = "1";
        search.cityName = "Новосибирск";
        search.regionId = "54";
        search.regionName = "Новосибирская область";
        search.shortNameId = "1";
        search.shortNameName = text;
        return search;
    }

    @Test
    public void favouritesAreKeyedByFullName() {
        DrugObj drug = drug("Нурофен", "Нурофен таблетки 200 мг", 101);
        db.favoriteInsert(drug);
        db.favoriteInsert(drug("Нурофен", "Нурофен таблетки 400 мг", 102));

        assertEquals(2, db.getFavoritesSize());
        // This lookup drug has another short name and id 0 but the same full name, and it is still
        // found, so favourites are matched by full name alone.
        assertTrue(db.checkOnFavorite(drug("Другое", "Нурофен таблетки 200 мг", 0)));
        // The first row read back is the first insert (id 101), and its short name comes back
        // flagged as favourite.
        DrugObj read = db.getFavorites().get(0);
        assertEquals(101, read.getTnFullId());
        assertTrue(read.getShortNameDrugObj().isFavorite());

        // Deleting the 200 mg drug leaves the 400 mg one, hence a size of 1 before the clear.
        db.favoriteDelete(drug);
        assertFalse(db.checkOnFavorite(drug));
        assertEquals(1, db.getFavoritesSize());
        db.favoritesClear();
        assertEquals(0, db.getFavoritesSize());
    }

    @Test
    public void recentSearchesKeepTheNewestFiveWithoutDuplicates() {
        // Seven inserts with "а2" twice. The expected order "а6, а5, а4, а3, а2" shows that the
        // repeat keeps its first place: had it moved up, it would come before "а3". Only five are
        // kept, so "а1", the oldest, drops out.
        for (String text : new String[]{"а1", "а2", "а3", "а2", "а4", "а5", "а6"}) {
            db.recentSearchInsert(search(text));
        }
        List<String> texts = new ArrayList<>();
        for (RecentSearch search : db.getRecentSearches()) texts.add(search.searchText);
        assertEquals(List.of("а6", "а5", "а4", "а3", "а2"), texts);

        db.recentSearchesClear();
        assertEquals(0, db.getRecentSearchesSize());
    }

    /**
     * Fills the caller's sale with promo id "1", type DISCOUNT and size 10, attaches it to the 101
     * drug and pairs that drug with pharmacy "1". The caller keeps the sale so it can change the
     * stored discount later.
     */
    private static Discount discount(SaleObj sale) {
        sale.setPromo_id("1");
        sale.setPromo_type(SaleObj.DISCOUNT);
        sale.setPromo_size(10);
        DrugObj drug = drug("Нурофен", "Нурофен таблетки 200 мг", 101);
        drug.setSaleObj(sale);
        PharmObj pharm = new PharmObj();
        pharm.setId("1");
        pharm.setName("Аптека Здоровье");
        pharm.setAddress("ул. Ленина, 1");
        return new Discount(pharm, drug);
    }

    @Test
    public void discountsAreInsertedCheckedUpdatedAndDeleted() {
        SaleObj sale = new SaleObj();
        Discount discount = discount(sale);

        db.discountInsert(discount);
        assertTrue(db.checkOnDiscounts(discount));
        Discount read = db.getDiscounts().get(0);
        assertEquals("Нурофен таблетки 200 мг", read.getDrug().getFullName());
        assertEquals("1", read.getPharm().getId());

        // The discount still holds this same SaleObj, so raising its size to 15 and updating makes
        // the read-back show 15 instead of 10.
        sale.setPromo_size(15);
        db.updateDiscountItem(discount);
        assertEquals(15, db.getDiscounts().get(0).getDrug().getSaleObj().getPromo_size());

        db.discountDelete(discount);
        assertFalse(db.checkOnDiscounts(discount));
        assertEquals(0, db.getDiscountsSize());
    }

    @Test
    public void aVersion6DatabaseGetsTheNewFavouriteColumnsAndSalesTable() {
        Context app = RuntimeEnvironment.getApplication();
        // The shared controller is closed before the file is deleted and recreated under the same
        // name.
        db.close();
        app.deleteDatabase("DB_LEKVAPTEKE");
        SQLiteDatabase old = app.openOrCreateDatabase("DB_LEKVAPTEKE", Context.MODE_PRIVATE, null);
        // This favourites table has no column for tnFullId, and the sales table below holds only
        // drug, pharmacy and promo ids. Reading back 101 and the address later shows that the
        // upgrade added storage for both.
        old.execSQL("CREATE TABLE favorites (id_ INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, full_name TEXT,"
                + " short_name_id TEXT, region_id TEXT, city_id TEXT, form_id TEXT, dozirovka_id TEXT, fasovka_id TEXT,"
                + " upakovka_id TEXT, mnn_id TEXT, mnn TEXT)");
        old.execSQL("CREATE TABLE sales (id_ INTEGER PRIMARY KEY AUTOINCREMENT, drug_id TEXT, pharm_id TEXT, promo_id TEXT)");
        // Stamps the file as version 6, so the controller opened next finds an existing schema
        // with an older version.
        old.setVersion(6);
        old.close();

        SQLiteDBController upgraded = new SQLiteDBController(app);
        // try/finally closes this second controller even when an assertion fails; @After closes
        // only the field.
        try {
            upgraded.favoriteInsert(drug("Нурофен", "Нурофен таблетки 200 мг", 101));
            assertEquals(101, upgraded.getFavorites().get(0).getTnFullId());
            upgraded.discountInsert(discount(new SaleObj()));
            assertEquals(1, upgraded.getDiscountsSize());
            assertEquals("ул. Ленина, 1", upgraded.getDiscounts().get(0).getPharm().getAddress());
        } finally {
            upgraded.close();
        }
    }
}
