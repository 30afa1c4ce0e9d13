/*
 * Reads the global airplane-mode setting through a ContentResolver and reports whether it is on. A
 * null resolver counts as off.
 */
package com.transsion.onekeytransfer.util;

import android.content.ContentResolver;
import android.provider.Settings;

/**
 * 飞行模式工具
 */

public class AirplaneModeUtils {

    /**
     * 此方法可获取手机是否处于飞行状态。即手机状态为飞行模式，则返回true，不是飞行模式，返回false
     *
     * @param cr：ConterResolver对象
     */
    public static boolean isAirplaneModeOn(ContentResolver cr) {
        if (cr != null) {
            // A missing setting defaults to 0, so only a stored 1 counts as on.
            return 1 == Settings.Global.getInt(cr, Settings.Global.AIRPLANE_MODE_ON, 0);
        }
        return false;

    }
}
