/*
 * Reports whether background data is blocked for this app on the current active network.
 */
package com.transsion.onekeytransfer.backupandrestory.log;

import android.content.Context;
import android.net.ConnectivityManager;

public class NetworkUtil {

    public final static String TAG = NetworkUtil.class.getSimpleName();


    /**
     * API-24
     *
     * @param context
     * @return
     */
    public static boolean isDataRestricted(Context context) {
        boolean ret = false;
        ConnectivityManager cmgr = (ConnectivityManager) context
                .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only a metered network is checked further, so an unmetered one returns false at once.
        // The result is true only when the network is metered and the status is ENABLED;
        // WHITELISTED or DISABLED both give false.
        if (cmgr.isActiveNetworkMetered()) {
            int status = cmgr.getRestrictBackgroundStatus();
            ret = (status == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED);
        }
        return ret;
    }
}
