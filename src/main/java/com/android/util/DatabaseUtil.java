/*
 * Keeps saved stations as rows of (_id, fm_mhz, fm_area) in one SQLite table, through a single
 * shared instance that opens a writable database on creation and keeps it open. insert and init_ch
 * add rows with auto-assigned ids. save overwrites the row whose _id equals the FmInfo channel
 * number. Rows are deleted by id or by area. getAll filters by the area currently stored in
 * SharedPreferencesUtil, so changing that preference changes which rows it returns without
 * touching the table. Returned cursors belong to the caller, who must close them.
 */
package com.android.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * 数据库保存常用电台列表
 */

public class DatabaseUtil {
    public static final String KEY_FM_MHZ = "fm_mhz";
    public static final String KEY_FM_AREA = "fm_area";
    public static final String KEY_FM_CH = "fm_ch";
    public static final String ID = "_id";
    private static final String TAG = "DatabaseUtil";
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;
    private static final String DATABASE_NAME = "fm_info_database";
    private static final String DATABASE_TABLE = "fm_list";
    /**
     * Raising this number makes onUpgrade drop the table on the next open, losing every saved
     * station.
     */
    private static final int DATABASE_VERSION = 19;
    private static final String DATABASE_CREATE = "create table "
            + DATABASE_TABLE + " (_id integer primary key autoincrement, "
            + "fm_mhz integer, " + "fm_area integer);";
    private SharedPreferencesUtil sharedPreferences = null;
    private static DatabaseUtil databaseUtil;
    private final Context mCtx;

    /**
     * getWritableDatabase may create or upgrade the database right here, so the first
     * getDatabaseUtil call does disk work on the caller's thread.
     */
    private DatabaseUtil(Context ctx) {
        this.mCtx = ctx;
        sharedPreferences = SharedPreferencesUtil.getInstance(ctx);
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
    }

    /**
     * Only the context passed on the first call is kept; contexts from later calls are ignored.
     */
    public static DatabaseUtil getDatabaseUtil(Context mCtx) {
        if (databaseUtil == null) {
            databaseUtil = new DatabaseUtil(mCtx);
        }
        return databaseUtil;
    }

    /**
     * The shared instance is cleared, so the next getDatabaseUtil call opens the database again.
     */
    public void close() {
        mDbHelper.close();
        databaseUtil = null;
    }

    /**
     * Each item is a separate insert with no enclosing transaction, and _id autoincrements, so
     * duplicates in the list become duplicate rows.
     */
    public void init_ch(ArrayList<FmInfo> list) {
        for (int i = 0; i < list.size(); i++) {
            insert(list.get(i).getCh_fre(), list.get(i).getCh_area());
        }
    }

    public void insert(int fm, int fm_area) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_FM_MHZ, fm);
        cv.put(KEY_FM_AREA, fm_area);
        mDb.insert(DATABASE_TABLE, null, cv);
    }

    /**
     * ch_num is the row _id: ch_num 3 overwrites fm_mhz and fm_area of row 3, and if no such row
     * exists nothing is written and no row is created.
     */
    public void save(FmInfo fmInfo) {
        ContentValues cv = new ContentValues();
        int ch_fre = fmInfo.getCh_fre();
        int ch_num = fmInfo.getCh_num();
        int ch_area = fmInfo.getCh_area();
        cv.put(KEY_FM_MHZ, ch_fre);
        cv.put(KEY_FM_AREA, ch_area);
        String str = "_id = " + ch_num;
        mDb.update(DATABASE_TABLE, cv, str, null);
    }

    public boolean delete(int id) {
        String str = "_id = " + id;
        // True only when at least one row was removed.
        return mDb.delete(DATABASE_TABLE, str, null) > 0;
    }

    public boolean delete_by_area(int area) {
        String str = "fm_area = " + area;
        return mDb.delete(DATABASE_TABLE, str, null) > 0;
    }


    public Cursor getAll() {
        // The area is read from preferences on every call, so this always reflects the latest
        // setFmArea.
        String sql = "select * from " + DATABASE_TABLE + " where fm_area = " + sharedPreferences.getFmArea();
        return mDb.rawQuery(sql, null);
    }

    /**
     * Since _id is the primary key, the cursor holds zero or one row.
     */
    public Cursor getSelect(int _id) {
        String sql = "select * from " + DATABASE_TABLE + " where _id = " + _id;
        return mDb.rawQuery(sql, null);

    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Drops all rows, then recreates the empty table through onCreate.
            db.execSQL("drop table if exists " + DATABASE_TABLE);
            onCreate(db);
        }
    }

}
