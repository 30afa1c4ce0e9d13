/*
 * Stand-in for the QR library module's entry point (the module is not served by any registry):
 * reads the display metrics that DisplayUtil converts with.
 */
package zxing_libary.activity;

import android.content.Context;

import zxing_libary.DisplayUtil;

public class ZXingLibrary {

    public static void initDisplayOpinion(Context context) {
        if (context == null) {
            return;
        }
        DisplayUtil.density = context.getResources().getDisplayMetrics().density;
    }
}
