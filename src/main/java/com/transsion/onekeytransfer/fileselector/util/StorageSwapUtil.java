/*
 * Reports whether storage is swapped by reading a system boolean property through ReflectHelper,
 * with false passed as the default.
 */
package com.transsion.onekeytransfer.fileselector.util;

import com.transsion.onekeytransfer.util.ReflectHelper;

public final class StorageSwapUtil {

    private static final String MTK_SDCARD_SWAP = "ro.mtk_2sdcard_swap";

    public static boolean isSdcardSwap() {
        return ReflectHelper.getSystemBoolean(MTK_SDCARD_SWAP, false);
    }
}
