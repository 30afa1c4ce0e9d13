/*
 * Reports a VPN as active when any network interface that is up and has at least one address is
 * named tun0 or ppp0. Any error during enumeration is logged and treated as no VPN.
 */
package com.transsion.onekeytransfer.util;

import android.util.Log;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;

public class VpnUtils {
    public static boolean isVpnActive() {
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            if (networkInterfaces != null) {
                // Collections.list copies the enumeration into a list so a for-each loop can
                // iterate it.
                for (NetworkInterface networkInterface : Collections.list(networkInterfaces)) {
                    if (networkInterface.isUp() && networkInterface.getInterfaceAddresses().size() != 0) {
                        Log.d("VpnUtils", "isVpnUsed: " + networkInterface.getName());
                        if ("tun0".equals(networkInterface.getName()) || "ppp0".equals(networkInterface.getName())) {
                            return true;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }
}
