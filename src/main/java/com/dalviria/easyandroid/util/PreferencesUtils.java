/*
 * Typed get and set pairs over the default shared preferences; the overload is picked by the type
 * of the default or of the value.
 */
package com.dalviria.easyandroid.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's default shared preferences.
 */
public class PreferencesUtils {

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String get(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static int get(Context context, String key, int defValue) {
        // Reading through getInt a key that was stored as a String throws ClassCastException.
        return getPreferences(context).getInt(key, defValue);
    }

    public static void set(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background.
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static void set(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }
}
