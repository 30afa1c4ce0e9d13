/*
 * Reports whether the app may change system settings: below API level 23 it returns true, and from
 * then on Settings.System.canWrite decides.
 */
package com.transsion.onekeytransfer.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class WriteSettingsUtils {
    public static boolean canWriteSettings(Context context) {

        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = Settings.System.canWrite(context);
        }
        return result;
    }
}
