/*
 * Writes debug messages to the Android log under one shared tag, putting the caller's tag and a
 * comma before each message.
 */
package com.transsion.onekeytransfer.fileselector.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class DebugLog {
    private static final String TAG = "XShare";

    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    public static void log(String tag, String txt) {
        Log.d(TAG, tag + ", " + txt);
    }
}
