/*
 * Keeps three local lists in SQLite, one table each: favourite drugs ("favorites"), recent
 * searches ("recent_searches") and saved discounts ("sales"). Writers map model objects to
 * ContentValues, and readers rebuild fresh model objects from the cursor columns. Every method
 * goes through the single db handle opened in the constructor and catches all exceptions, printing
 * the stack trace. A failure therefore shows up as an empty or partial list, zero, false or no
 * change, never as a throw. Presence checks read the whole table and compare fields in Java with
 * equals rather than filtering in SQL. recentSearchInsert removes one row before inserting
 * whenever the table already holds five or more.
 */
package com.alrevio.leknsk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.alrevio.leknsk.R;
import com.alrevio.leknsk.analytics.StatTracker;
import com.alrevio.leknsk.models.Discount;
import com.alrevio.leknsk.models.DrugObj;
import com.alrevio.leknsk.models.RecentSearch;
import com.alrevio.leknsk.models.SaleObj;
import com.alrevio.leknsk.models.gson.CityObj;
import com.alrevio.leknsk.models.gson.MnnObj;
import com.alrevio.leknsk.models.gson.PharmObj;
import com.alrevio.leknsk.models.gson.ShortNameDrugObj;

import java.util.ArrayList;

public class SQLiteDBController {

    private static final String TAG = "SQLiteDBController";
    private Context context;
    private DBHelper dbHelper;
    /**
     * Writable handle assigned in the constructor; every query, insert, update and delete below
     * goes through it.
     */
    public SQLiteDatabase db;

    public SQLiteDBController(Context context) {
        this.context = context;
        dbHelper = new DBHelper(context);
        dbHelper.onOpen(db);
        // db is first given a value here, so the onOpen call just above receives the field while
        // it is still null.
        db = dbHelper.getWritableDatabase();
        Log.d(TAG, "SQLiteDBController: db version " + db.getVersion());
    }

    /**
     * Closes through the helper; the db field keeps its reference and is not reassigned by open().
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * Only passes the current handle to the helper's onOpen; it does not call getWritableDatabase
     * again.
     */
    public void open() {
        dbHelper.onOpen(db);
    }

    /**
     * Stores a favourite as flat columns, taking name and id from the short-name object and the
     * city id from the city object. A null short-name or city object throws, which is caught, so
     * no row is written and no analytics event is sent.
     */
    public void favoriteInsert(DrugObj drug) {

        try {
            ContentValues cv = new ContentValues();

            cv.put("name", drug.getShortNameDrugObj().getName());
            cv.put("short_name_id", drug.getShortNameDrugObj().getId());
            cv.put("region_id", drug.getDistricts());
            cv.put("city_id", drug.getCityObj().getId());
            cv.put("form_id", drug.getFormId());
            cv.put("fasovka_id", drug.getFasovkaId());
            cv.put("dozirovka_id", drug.getDozirovkaId());
            cv.put("upakovka_id", drug.getUpakovkaId());
            cv.put("comment_id", drug.getCommentId());
            // The mnn columns are written only when an MnnObj exists, and tn_full_id only when
            // non-zero; otherwise those columns get whatever the table defines.
            if (drug.getMnnObj() != null) {
                cv.put("mnn", drug.getMnnObj().getName());
                cv.put("mnn_id", drug.getMnnObj().getId());
            }
            if (drug.getTnFullId() != 0)
                cv.put("tn_full_id", drug.getTnFullId());
            cv.put("full_name", drug.getFullName());

            Log.d("LEK", "DB INSERT FAVORITE = " + db.insert("favorites", null, cv));
            // SQLiteDatabase.insert returns -1 on a constraint failure instead of throwing, so
            // this event is tracked even when no row was added.
            StatTracker.trackEvent(context,null,context.getString(R.string.event_favorite_add));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void favoriteDelete(DrugObj drug) {
        try {

            // full_name is the only key, so this removes every favourite sharing that full name;
            // checkOnFavorite tests the same column.
            Log.d("LEK", "DB DELETE FAVORITE = " + db.delete("favorites", "full_name= ?", new String[]{drug.getFullName()}));
            StatTracker.trackEvent(context,null,context.getString(R.string.event_favorite_remove));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void favoritesClear() {

        try {
            Log.d("LEK", "DB CLEAR TABLE favorites = " + db.delete("favorites", null, null));
            StatTracker.trackEvent(context,null,context.getString(R.string.event_favorite_clear_all));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds one DrugObj per row. The four id columns go through Integer.parseInt, so a null or
     * non-numeric value throws to the outer catch. That ends the whole read and returns only the
     * rows built before it.
     */
    public ArrayList<DrugObj> getFavorites() {

        ArrayList<DrugObj> list = new ArrayList<>();
        try {
            Cursor cur = db.query("favorites", null, null, null, null, null, null);
            if (cur.moveToFirst()) {
                do {
                    DrugObj drug = new DrugObj();

                    ShortNameDrugObj shortNameDrugObj = new ShortNameDrugObj();
                    shortNameDrugObj.setId(cur.getString(cur.getColumnIndex("short_name_id")));
                    shortNameDrugObj.setName(cur.getString(cur.getColumnIndex("name")));
                    // Every row read from this table is marked as a favourite, because being in
                    // the table is what makes it one.
                    shortNameDrugObj.setIsFavorite(true);
                    drug.setShortNameDrugObj(shortNameDrugObj);

                    // An MnnObj is always attached, even for rows saved without mnn columns; its
                    // id and name are then whatever the cursor returns for them.
                    MnnObj mnnObj = new MnnObj();
                    mnnObj.setId(cur.getString(cur.getColumnIndex("mnn_id")));
                    mnnObj.setName(cur.getString(cur.getColumnIndex("mnn")));
                    drug.setMnnObj(mnnObj);

                    CityObj cityObj = new CityObj();
                    cityObj.setId(cur.getString(cur.getColumnIndex("city_id")));
                    drug.setCityObj(cityObj);

                    drug.setDistricts(cur.getString(cur.getColumnIndex("region_id")));
                    drug.setFormId(Integer.parseInt(cur.getString(cur.getColumnIndex("form_id"))));
                    drug.setUpakovkaId(Integer.parseInt(cur.getString(cur.getColumnIndex("upakovka_id"))));
                    drug.setFasovkaId(Integer.parseInt(cur.getString(cur.getColumnIndex("fasovka_id"))));
                    drug.setDozirovkaId(Integer.parseInt(cur.getString(cur.getColumnIndex("dozirovka_id"))));
                    drug.setFullName(cur.getString(cur.getColumnIndex("full_name")));

                    // Failures in these two optional columns are swallowed, so the drug keeps its
                    // default comment and tn ids and is still added. A getColumnIndex of -1 means
                    // the table has no such column.
                    try {

                        if (cur.getColumnIndex("comment_id") != -1)
                            drug.setCommentId(Integer.parseInt(cur.getString(cur.getColumnIndex("comment_id"))));
                        if (cur.getColumnIndex("tn_full_id") != -1)
                            drug.setTnFullId(Integer.parseInt(cur.getString(cur.getColumnIndex("tn_full_id"))));
                    } catch (Exception ignored) {
                    }

                    list.add(drug);
                } while (cur.moveToNext());
            }
            cur.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Row count of the whole table; the moveToFirst guard leaves 0 for an empty table.
     */
    public int getFavoritesSize() {

        int size = 0;
        try {
            Cursor cur = db.query("favorites", null, null, null, null, null, null);
            if (cur.moveToFirst())
                size = cur.getCount();
            cur.close();
        } catch (Exception e) {
            e.printStackTrace();
            size = 0;
        }
        return size;
    }

    /**
     * Linear scan comparing full_name. A null full name on the argument throws inside the loop and
     * is reported as false.
     */
    public boolean checkOnFavorite(DrugObj drug) {
        try {
            Cursor cur = db.query("favorites", null, null, null, null, null, null);
            if (cur.moveToFirst())
                do
                    if (drug.getFullName().equals(cur.getString(cur.getColumnIndex("full_name")))) {
                        cur.close();
                        return true;
                    }
                while (cur.moveToNext());
            cur.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Duplicates are skipped entirely, so a search already stored is neither added again nor moved
     * to the top.
     */
    public void recentSearchInsert(RecentSearch recentSearch) {

        try {
            if (!checkOnRecentSearch(recentSearch)) {
                // Example: with five stored rows and a new search, one row is deleted and the new
                // one inserted, leaving five.
                if (getRecentSearchesSize() >= 5)
                    deleteLastValueOnRecentSearchTable();

                ContentValues cv = new ContentValues();
                cv.put("search_text", recentSearch.searchText);
                cv.put("city_id", recentSearch.cityId);
                cv.put("city_name", recentSearch.cityName);
                cv.put("region_id", recentSearch.regionId);
                cv.put("region_name", recentSearch.regionName);
                cv.put("short_name_id", recentSearch.shortNameId);
                cv.put("short_name_name", recentSearch.shortNameName);

                Log.d("LEK", "DB INSERT recent_searches = " + db.insert("recent_searches", null, cv));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getRecentSearchesSize() {

        int size = 0;
        try {
            Cursor cur = db.query("recent_searches", null, null, null, null, null, null);
            if (cur.moveToFirst())
                size = cur.getCount();
            cur.close();
        } catch (Exception e) {
            e.printStackTrace();
            size = 0;
        }
        return size;
    }

    /**
     * The query has no ORDER BY, so the row removed is whichever one SQLite returns first, not one
     * picked by id_. On an empty table getString throws and is caught, and nothing is deleted.
     */
    public void deleteLastValueOnRecentSearchTable() {
        try {
            Cursor cur = db.query("recent_searches", null, null, null, null, null, null);
            cur.moveToFirst();
            String id = cur.getString(cur.getColumnIndex("id_"));
            cur.close();
            // The id is placed in the WHERE clause as a quoted literal instead of a bound
            // argument.
            Log.d("LEK", "DB DELETE recent_searches = " + db.delete("recent_searches", "id_" + "= '" + id + "'", null));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Equality needs search_text, city_id, region_id, short_name_id and short_name_name to match;
     * city_name and region_name are not compared. A null in any compared field of the argument
     * throws, returns false, and lets recentSearchInsert add the row.
     */
    public boolean checkOnRecentSearch(RecentSearch recentSearch) {
        try {
            Cursor cur = db.query("recent_searches", null, null, null, null, null, null);
            if (cur.moveToFirst())
                do
                    if (recentSearch.searchText.equals(cur.getString(cur.getColumnIndex("search_text"))))
                        if (recentSearch.cityId.equals(cur.getString(cur.getColumnIndex("city_id"))))
                            if (recentSearch.regionId.equals(cur.getString(cur.getColumnIndex("region_id"))))
                                if (recentSearch.shortNameId.equals(cur.getString(cur.getColumnIndex("short_name_id"))))
                                    if (recentSearch.shortNameName.equals(cur.getString(cur.getColumnIndex("short_name_name")))) {
                                        cur.close();
                                        return true;
                                    }
                while (cur.moveToNext());
            cur.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public ArrayList<RecentSearch> getRecentSearches() {

        ArrayList<RecentSearch> list = new ArrayList<>();
        try {
            // Sorted by id_ descending, so the row with the highest id_ comes first.
            Cursor cur = db.query("recent_searches", null, null, null, null, null, "id_" + " DESC");
            if (cur.moveToFirst())
                do {
                    RecentSearch recentSearch = new RecentSearch();
                    recentSearch.searchText = cur.getString(cur.getColumnIndex("search_text"));
                    recentSearch.cityId = cur.getString(cur.getColumnIndex("city_id"));
                    recentSearch.cityName = cur.getString(cur.getColumnIndex("city_name"));
                    recentSearch.regionId = cur.getString(cur.getColumnIndex("region_id"));
                    recentSearch.regionName = cur.getString(cur.getColumnIndex("region_name"));
                    recentSearch.shortNameId = cur.getString(cur.getColumnIndex("short_name_id"));
                    recentSearch.shortNameName = cur.getString(cur.getColumnIndex("short_name_name"));
                    list.add(recentSearch);
                } while (cur.moveToNext());
            cur.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public void recentSearchesClear() {
        try {
            Log.d("LEK", "DB CLEAR TABLE recent_searches = " + db.delete("recent_searches", null, null));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies drug, pharmacy and promo fields into one sales row. A null drug, pharmacy or SaleObj
     * throws and is caught, so nothing is inserted.
     */
    public void discountInsert(Discount discount) {

        try {
            DrugObj drugObj = discount.getDrug();
            PharmObj pharmObj = discount.getPharm();
            SaleObj saleObj = drugObj.getSaleObj();
            ContentValues cv = new ContentValues();

            cv.put("drug_id", drugObj.getTnFullId());
            cv.put("drug_name", drugObj.getShortNameDrugObj().getName());
            // drug_info stores the full name minus its leading short-name length. For example,
            // full name "Aspirin 500mg" with short name "Aspirin" (7 chars) stores " 500mg". A
            // full name shorter than the short name throws and skips the insert.
            cv.put("drug_info", drugObj.getFullName().substring(drugObj.getShortNameDrugObj().getName().length()));
            cv.put("pharm_id", pharmObj.getId());
            cv.put("pharm_name", pharmObj.getName());
            cv.put("pharm_ADDRESS", pharmObj.getAddress());
            cv.put("promo_id", saleObj.getPromo_id());
            cv.put("promo_size", saleObj.getPromo_size());
            cv.put("promo_text", saleObj.getPromo_text());
            cv.put("promo_type", saleObj.getPromo_type());
            cv.put("promo_note", saleObj.getPromo_note());
            cv.put("promo_date_begin", saleObj.getPromo_datebegin());
            cv.put("promo_date_end", saleObj.getPromo_dateend());
            cv.put("price", drugObj.getPrice());

            Log.d("LEK", "DB INSERT SALES = " + db.insert("sales", null, cv));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void discountDelete(Discount discount) {

        try {
            // Deletes by drug short name, pharmacy name and promo id together. This is a different
            // key from the one checkOnDiscounts uses.
            Log.d("LEK", "DB DELETE SALES = " + db.delete("sales",
                    "drug_name" + "= ? AND "
                            + "pharm_name" + "= ? AND "
                            + "promo_id" + "= ?",
                    new String[]{discount.getDrug().getShortNameDrugObj().getName(),
                            discount.getPharm().getName(),
                            String.valueOf(discount.getDrug().getSaleObj().getPromo_id())}));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void discountsClear() {

        try {
            Log.d("LEK", "DB CLEAR TABLE sales = " + db.delete("sales", null, null));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverses discountInsert: the full name is rebuilt as drug_name + drug_info. drug_id, price
     * and promo_size are parsed from strings, so a bad value ends the read with only the discounts
     * gathered so far.
     */
    public ArrayList<Discount> getDiscounts() {

        ArrayList<Discount> list = new ArrayList<>();
        try {
            Cursor cur = db.query("sales", null, null, null, null, null, null);
            if (cur.moveToFirst()) {
                do {
                    Discount discount = new Discount();
                    DrugObj drugObj = new DrugObj();
                    PharmObj pharmObj = new PharmObj();
                    ShortNameDrugObj shortNameDrugObj = new ShortNameDrugObj();
                    SaleObj saleObj = new SaleObj();

                    shortNameDrugObj.setName(cur.getString(cur.getColumnIndex("drug_name")));
                    drugObj.setShortNameDrugObj(shortNameDrugObj);
                    drugObj.setTnFullId(Integer.parseInt(cur.getString(cur.getColumnIndex("drug_id"))));
                    drugObj.setFullName(shortNameDrugObj.getName() + cur.getString(cur.getColumnIndex("drug_info")));
                    drugObj.setPrice(Integer.parseInt(cur.getString(cur.getColumnIndex("price"))));

                    pharmObj.setId(cur.getString(cur.getColumnIndex("pharm_id")));
                    pharmObj.setName(cur.getString(cur.getColumnIndex("pharm_name")));
                    pharmObj.setAddress(cur.getString(cur.getColumnIndex("pharm_ADDRESS")));

                    saleObj.setPromo_id(cur.getString(cur.getColumnIndex("promo_id")));
                    saleObj.setPromo_size(Integer.parseInt(cur.getString(cur.getColumnIndex("promo_size"))));
                    saleObj.setPromo_text(cur.getString(cur.getColumnIndex("promo_text")));
                    // promo_type is read with getInt rather than parsed from a string like the
                    // other numeric columns.
                    saleObj.setPromo_type(cur.getInt(cur.getColumnIndex("promo_type")));
                    saleObj.setPromo_note(cur.getString(cur.getColumnIndex("promo_note")));
                    saleObj.setPromo_datebegin(cur.getString(cur.getColumnIndex("promo_date_begin")));
                    saleObj.setPromo_dateend(cur.getString(cur.getColumnIndex("promo_date_end")));

                    drugObj.setSaleObj(saleObj);
                    discount.setDrug(drugObj);
                    discount.setPharm(pharmObj);
                    list.add(discount);
                } while (cur.moveToNext());
            }
            cur.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns the row count when the table is non-empty and 0 otherwise, including when the query
     * throws.
     */
    public int getDiscountsSize() {

        try {
            Cursor cur = db.query("sales", null, null, null, null, null, null);
            if (cur.moveToFirst()) {
                int size = cur.getCount();
                cur.close();
                return size;
            }
            cur.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Matches on drug name, the drug_info suffix (computed the same way as in discountInsert),
     * pharmacy name and address; promo_id is not compared. Any null among those argument fields
     * throws and yields false.
     */
    public boolean checkOnDiscounts(Discount discount) {
        try {
            Cursor cur = db.query("sales", null, null, null, null, null, null);
            if (cur.moveToFirst())
                do
                    if (discount.getDrug().getShortNameDrugObj().getName().equals(cur.getString(cur.getColumnIndex("drug_name"))))
                        if (discount.getDrug().getFullName().substring(discount.getDrug().getShortNameDrugObj().getName().length()).equals(cur.getString(cur.getColumnIndex("drug_info"))))
                            if (discount.getPharm().getName().equals(cur.getString(cur.getColumnIndex("pharm_name"))))
                                if (discount.getPharm().getAddress().equals(cur.getString(cur.getColumnIndex("pharm_ADDRESS")))) {
                                    cur.close();
                                    return true;
                                }
                while (cur.moveToNext());
            cur.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Overwrites every row whose promo_id equals this promo id, so rows sharing a promo across
     * drugs all receive this drug's id and price. drug_name, drug_info and pharm_id are not in cv
     * and keep their stored values.
     */
    public void updateDiscountItem(Discount discount) {

        try {
            DrugObj drugObj = discount.getDrug();
            PharmObj pharmObj = discount.getPharm();
            SaleObj saleObj = drugObj.getSaleObj();
            ContentValues cv = new ContentValues();

            cv.put("drug_id", drugObj.getTnFullId());
            cv.put("pharm_name", pharmObj.getName());
            cv.put("pharm_ADDRESS", pharmObj.getAddress());
            cv.put("promo_id", saleObj.getPromo_id());
            cv.put("promo_size", saleObj.getPromo_size());
            cv.put("promo_text", saleObj.getPromo_text());
            cv.put("promo_type", saleObj.getPromo_type());
            cv.put("promo_note", saleObj.getPromo_note());
            cv.put("promo_date_begin", saleObj.getPromo_datebegin());
            cv.put("promo_date_end", saleObj.getPromo_dateend());
            cv.put("price", drugObj.getPrice());

            Log.d("LEK", "DB UPDATE DISCOUNT ITEM = " + db.update("sales", cv, "promo_id" + "=?", new String[]{String.valueOf(saleObj.getPromo_id())}));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
