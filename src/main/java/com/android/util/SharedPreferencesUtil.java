/*
 * Single shared wrapper over one private SharedPreferences file. It holds the start frequency,
 * search mode, a valid value and the area, plus generic int and string access by key. The instance
 * is built on the first getInstance call with that call's context and keeps one Editor, which every
 * setter reuses and commits synchronously. Each getter supplies its own default, so a value that
 * was never stored still reads as something usable.
 */
package com.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SharedPreferencesUtil {
    public static final String FM_INDEX = "fm_index";
    public static final String FM_VALID = "fm_valid";
    public static final String FM_SERCH_MODE = "fm_serch_mode";
    public static final String FM_AREA = "fm_area";


    /**
     * Values for FM_SERCH_MODE; getFmSerchMode defaults to 1, QUICK.
     */
    public static final int QUICK = 1;
    public static final int PRECISE = 0;

    /**
     * Values for FM_AREA; getFmArea defaults to 0, AREA_CHINA, and DatabaseUtil.getAll filters
     * rows by it.
     */
    public static final int AREA_CHINA = 0;
    public static final int AREA_EUROPE = 1;
    public static final int AREA_JAPAN = 2;

    private static SharedPreferencesUtil saveUtil;
    private final String name = "com.cyratra.data";
    private final int mode = Context.MODE_PRIVATE;
    /**
     * Default only for the generic getInt(String); the named getters use their own defaults.
     */
    private final int DefaultIntValue = 8750;
    private final String DefaultStringValue = "";

    private SharedPreferences data = null;
    private SharedPreferences.Editor editor = null;

    private SharedPreferencesUtil(Context ctx) {
        // In a newly built object both fields are still null, so both branches always run.
        if (data == null) {
            data = ctx.getSharedPreferences(name, mode);
        }
        if (editor == null) {
            editor = data.edit();
        }
    }

    public static SharedPreferencesUtil getInstance(Context ctx) {
        if (saveUtil == null) {
            saveUtil = new SharedPreferencesUtil(ctx);
        }
        return saveUtil;
    }

    /**
     * A missing key and a stored 0 both read as 8750, so 0 can never be kept as a start frequency.
     */
    public int getFmInitFre() {
        int fre = data.getInt(FM_INDEX, 0);
        if (fre == 0) {
            fre = 8750;
        }
        return fre;
    }

    public void setFmInitFre(int value) {
        Log.i("fmdev_set_initvale",value+"");
        editor.putInt(FM_INDEX, value);
        // commit writes to disk synchronously and blocks the caller; its boolean result is
        // ignored.
        editor.commit();
    }

    public int getFmSerchMode() {
        return data.getInt(FM_SERCH_MODE, QUICK);
    }

    public void setFmSerchMode(int value) {
        editor.putInt(FM_SERCH_MODE, value);
        editor.commit();
    }

    public int getFmValid() {
        // Returns 2 when nothing has been stored yet.
        return data.getInt(FM_VALID, 2);
    }

    public void setFmValid(int value) {
        editor.putInt(FM_VALID, value);
        editor.commit();
    }

    public int getFmArea() {
        return data.getInt(FM_AREA, AREA_CHINA);
    }

    public void setFmArea(int value) {
        editor.putInt(FM_AREA, value);
        editor.commit();
    }


    /**
     * Accepts any key and shares the single editor with the named setters.
     */
    public void put(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    public void put(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    public int getInt(String key) {
        return data.getInt(key, DefaultIntValue);
    }

    /**
     * Returns the empty string when the key is absent.
     */
    public String getString(String key) {
        return data.getString(key, DefaultStringValue);
    }
}
