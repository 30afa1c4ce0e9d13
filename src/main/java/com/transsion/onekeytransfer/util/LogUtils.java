package com.transsion.onekeytransfer.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class LogUtils {
	/**
	 * SimpleDateFormat is not thread-safe, so the timed logs below use this shared instance one
	 * thread at a time.
	 */
	public static SimpleDateFormat timeFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	
	public static void logDebug(String tag, String msg) {
    	Log.d(tag, msg);
    }
	
	public static void logInfo(String tag, String msg) {
    	Log.i(tag, msg);
    }
    
    public static void logError(String tag, String msg) {
    	Log.e(tag, msg);
    }
	
	public static synchronized void logVerboseTimed(String msg) {
		// Appends a wall-clock timestamp to the message under a fixed tag.
		Log.v("connect_analyse",  msg + "," + timeFormat.format(new Date()));
	}
	
	public static synchronized void logWarningTimed(String msg) {
		Log.w("connect_analyse",  msg + "," + timeFormat.format(new Date()));
	}

}
