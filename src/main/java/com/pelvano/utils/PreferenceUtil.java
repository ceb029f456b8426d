package com.pelvano.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stored settings; a missing key reads as "" or 0.
 */
public class PreferenceUtil {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static String readStringValue(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static long readLongValue(Context context, String key) {
        return prefs(context).getLong(key, 0);
    }

    public static int readIntValue(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void saveStringValue(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void saveLongValue(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static void saveIntValue(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }
}
