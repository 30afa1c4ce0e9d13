package com.transsion.onekeytransfer.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * State of the Wi-Fi link to the other phone.
 */
public class ConnectionUtils {

    /**
     * True while the Wi-Fi network that joins the two phones is connected.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the Wi-Fi type is checked, so mobile data does not count. The info is null on a
        // device without Wi-Fi.
        NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }
}
