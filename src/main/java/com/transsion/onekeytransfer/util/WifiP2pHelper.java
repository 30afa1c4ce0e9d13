/*
 * Calls two WifiP2p members through reflection by name: reading a group's network id and deleting
 * a persistent group by that id. The id from getNetworkId is the value deletePersistentGroup
 * expects.
 */
package com.transsion.onekeytransfer.util;

import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;

import java.lang.reflect.Method;

public class WifiP2pHelper {
    public static int getNetworkId(WifiP2pGroup group) {
        int networkId = -1;
        try {
            // Looks up a public getNetworkId on the group's runtime class. Any failure prints the
            // trace and gives -1.
            Method getNetworkIdMethod = group.getClass().getMethod("getNetworkId");
            networkId = (int)getNetworkIdMethod.invoke(group);
        } catch (Exception e) {
            e.printStackTrace();
            networkId = -1;
        }
        return networkId;
    }

    public static void deletePersistentGroup(WifiP2pManager wifiP2pManager, WifiP2pManager.Channel channel, int networkId, WifiP2pManager.ActionListener listener) {
        try {
            // Failures are printed and reported to the listener as an error.
            Method method = WifiP2pManager.class.getDeclaredMethod("deletePersistentGroup", new Class[] { WifiP2pManager.Channel.class, int.class, WifiP2pManager.ActionListener.class});
            // On success, reporting to the listener is left to the invoked method.
            method.invoke(wifiP2pManager, channel,networkId, listener);
        } catch (Exception e) {
            e.printStackTrace();
            // A null listener gets no failure report.
            if (listener != null) {
                listener.onFailure(WifiP2pManager.ERROR);
            }
        }
    }
}
