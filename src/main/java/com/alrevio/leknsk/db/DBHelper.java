/*
 * Creates and migrates the app's local SQLite database through SQLiteOpenHelper, which calls
 * onCreate on first open and onUpgrade when the stored version is lower than DB_VERSION. Three
 * tables are kept, for favorites, sales and recent searches, and every column besides the
 * autoincrement id_ is TEXT. The nested classes hold the table and column names as public
 * constants, and the CREATE and ALTER statements are built from them, so a renamed constant
 * changes the SQL as well.
 */
package com.alrevio.leknsk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {
    private static final String TAG = "DBHelper";
    /**
     * This is the file name SQLiteOpenHelper opens; a different name would open a separate, empty
     * database.
     */
    private static final String DB_NAME = "DB_LEKVAPTEKE";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file: a new install runs
     * onCreate and stores 8, while an older file runs onUpgrade with its stored number as
     * oldVersion and 8 as newVersion.
     */
    private static final int DB_VERSION = 8;

    private Context context;

    public DBHelper(Context context) {
        // A null cursor factory makes SQLite use its default cursor.
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All three CREATE statements share one try, so a failing statement skips those after it
        // and is printed rather than thrown, and the helper still finishes opening.
        try {
            Log.d(TAG, "--- onCreate database ---");
            // This fresh layout already includes tn_full_id and comment_id, which onUpgrade adds
            // only to version 6 files.
            db.execSQL("CREATE TABLE "+TFavorites.TABLE_NAME+" ("
                    + "id_ INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + TFavorites.NAME + " TEXT,"
                    + TFavorites.FULL_NAME + " TEXT,"
                    + TFavorites.SHORT_NAME_ID + " TEXT,"
                    + TFavorites.REGION_ID + " TEXT,"
                    + TFavorites.CITY_ID + " TEXT,"
                    + TFavorites.FORM_ID + " TEXT,"
                    + TFavorites.DOZIROVKA_ID + " TEXT,"
                    + TFavorites.FASOVKA_ID + " TEXT,"
                    + TFavorites.UPAKOVKA_ID + " TEXT,"
                    + TFavorites.COMMENT_ID + " TEXT,"
                    + TFavorites.MNN_ID + " TEXT,"
                    + TFavorites.TN_FULL_ID + " TEXT,"
                    + TFavorites.MNN + " TEXT" +
                    ");");
            // Same columns as the table re-created in onUpgrade case 7; the two statements have to
            // match for new and upgraded installs to share one schema.
            db.execSQL("CREATE TABLE "+TSales.TABLE_NAME+" ("
                    + "id_ INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + TSales.DRUG_ID + " TEXT,"
                    + TSales.DRUG_NAME + " TEXT,"
                    + TSales.DRUG_INFO + " TEXT,"
                    + TSales.PHARM_ID + " TEXT,"
                    + TSales.PHARM_NAME + " TEXT,"
                    + TSales.PHARM_ADDRESS + " TEXT,"
                    + TSales.PROMO_ID + " TEXT,"
                    + TSales.PROMO_SIZE + " TEXT,"
                    + TSales.PROMO_TEXT + " TEXT,"
                    + TSales.PROMO_TYPE + " TEXT,"
                    + TSales.PROMO_NOTE + " TEXT,"
                    + TSales.PROMO_DATE_BEGIN + " TEXT,"
                    + TSales.PROMO_DATE_END + " TEXT,"
                    + TSales.PRICE + " TEXT"+
                    ");");
            // Stores both the ids and the display names of city, region and short name with each
            // search text.
            db.execSQL("CREATE TABLE "+TRecentSearches.TABLE_NAME+" ("
                    + "id_ INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + TRecentSearches.SEARCH_TEXT + " TEXT,"
                    + TRecentSearches.CITY_ID + " TEXT,"
                    + TRecentSearches.CITY_NAME + " TEXT,"
                    + TRecentSearches.REGION_ID + " TEXT,"
                    + TRecentSearches.REGION_NAME + " TEXT,"
                    + TRecentSearches.SHORT_NAME_ID + " TEXT,"
                    + TRecentSearches.SHORT_NAME_NAME + " TEXT"+
                    ");");
            Log.d(TAG, "--- database create success! ---");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Because errors are caught here, onUpgrade returns normally and SQLiteOpenHelper still
        // stores newVersion even when a step failed.
        try {
            Log.d(TAG, "onUpgrade: " );
            // Each case handles one starting version and falls through to the next, so a version 6
            // database also runs the case 7 steps; any other old version runs no step at all.
            switch (oldVersion) {
                case 6:
                    // ADD COLUMN appends each column with NULL in existing rows, so an upgraded
                    // table orders its columns differently from a fresh one; only reads by column
                    // index depend on that.
                    db.execSQL("ALTER TABLE " + TFavorites.TABLE_NAME
                            + " ADD COLUMN " + TFavorites.TN_FULL_ID
                            + " TEXT");
                    db.execSQL("ALTER TABLE " + TFavorites.TABLE_NAME
                            + " ADD COLUMN " + TFavorites.COMMENT_ID
                            + " TEXT");
                case 7:
                    // Sales rows are not migrated: the table is dropped with its data and
                    // re-created empty with the current columns.
                    db.execSQL("DROP TABLE "+
                            TSales.TABLE_NAME);
                    db.execSQL("CREATE TABLE "+TSales.TABLE_NAME+" ("
                            + "id_ INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + TSales.DRUG_ID + " TEXT,"
                            + TSales.DRUG_NAME + " TEXT,"
                            + TSales.DRUG_INFO + " TEXT,"
                            + TSales.PHARM_ID + " TEXT,"
                            + TSales.PHARM_NAME + " TEXT,"
                            + TSales.PHARM_ADDRESS + " TEXT,"
                            + TSales.PROMO_ID + " TEXT,"
                            + TSales.PROMO_SIZE + " TEXT,"
                            + TSales.PROMO_TEXT + " TEXT,"
                            + TSales.PROMO_TYPE + " TEXT,"
                            + TSales.PROMO_NOTE + " TEXT,"
                            + TSales.PROMO_DATE_BEGIN + " TEXT,"
                            + TSales.PROMO_DATE_END + " TEXT,"
                            + TSales.PRICE + " TEXT"+
                            ");");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Column names for the sales table; PHARM_ADDRESS uses a mixed-case string, and SQLite matches
     * column names without regard to case.
     */
    public static final class TSales {
        public static final String TABLE_NAME = "sales";
        public static final String PROMO_ID = "promo_id";
        public static final String PROMO_SIZE = "promo_size";
        public static final String PROMO_TEXT = "promo_text";
        public static final String PROMO_NOTE = "promo_note";
        public static final String PROMO_TYPE = "promo_type";
        public static final String DRUG_ID = "drug_id";
        public static final String DRUG_NAME = "drug_name";
        public static final String DRUG_INFO = "drug_info";
        public static final String PRICE = "price";
        public static final String PHARM_ID = "pharm_id";
        public static final String PHARM_NAME = "pharm_name";
        public static final String PHARM_ADDRESS = "pharm_ADDRESS";
        public static final String PROMO_DATE_BEGIN = "promo_date_begin";
        public static final String PROMO_DATE_END = "promo_date_end";
    }

    /**
     * Column names for the favorites table; REGION_ID and CITY_ID reuse the same strings as
     * TRecentSearches, which is allowed because the columns sit in different tables.
     */
    public static final class TFavorites {
        public static final String TABLE_NAME = "favorites";
        public static final String REGION_ID = "region_id";
        public static final String CITY_ID = "city_id";
        public static final String NAME = "name";
        public static final String FULL_NAME = "full_name";
        public static final String SHORT_NAME_ID = "short_name_id";
        public static final String FORM_ID = "form_id";
        public static final String DOZIROVKA_ID = "dozirovka_id";
        public static final String FASOVKA_ID = "fasovka_id";
        public static final String UPAKOVKA_ID = "upakovka_id";
        public static final String MNN_ID = "mnn_id";
        public static final String TN_FULL_ID = "tn_full_id";
        public static final String COMMENT_ID = "comment_id";
        public static final String MNN = "mnn";
    }

    /**
     * Column names for the recent searches table.
     */
    public static final class TRecentSearches{
        public static final String TABLE_NAME = "recent_searches";
        public static final String SEARCH_TEXT = "search_text";
        public static final String CITY_ID = "city_id";
        public static final String CITY_NAME = "city_name";
        public static final String REGION_ID = "region_id";
        public static final String REGION_NAME = "region_name";
        public static final String SHORT_NAME_ID = "short_name_id";
        public static final String SHORT_NAME_NAME = "short_name_name";
    }
}
