package com.transsion.onekeytransfer.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Writes single values to the default SharedPreferences, each under its own type.
 */
public class PreferenceUtil {

    public static void put(Context context, String key, int value) {
        // apply() writes to disk in the background and reports no failure; readers in this process
        // see the value at once.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static void put(Context context, String key, long value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).apply();
    }
}
