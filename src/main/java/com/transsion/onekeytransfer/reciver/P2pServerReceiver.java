/*
 * Turns Wi-Fi Direct and Wi-Fi state broadcasts into start and stop calls on the P2pStateListener
 * given to the constructor. P2P enabled leads to onStart. P2P disabled and Wi-Fi disabled both
 * lead to onStop. All other states and actions are ignored.
 */
package com.transsion.onekeytransfer.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

import com.transsion.onekeytransfer.listener.P2pStateListener;
import com.transsion.onekeytransfer.util.LogUtils;

public class P2pServerReceiver extends BroadcastReceiver {
    P2pStateListener p2pController;

    public P2pServerReceiver(P2pStateListener controller) {
        p2pController = controller;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("P2pServerReceiver", "onReceive: action" + intent.getAction());
        switch (intent.getAction()) {
            case WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION:
                // A missing extra reads as 0, which matches neither P2P state constant, so it is
                // ignored.
                int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, 0);
                if (state == WifiP2pManager.WIFI_P2P_STATE_DISABLED) {
                    LogUtils.logDebug("P2pServerReceiver", "onReceive: disable");
                    p2pController.onStop();
                } else if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
                    LogUtils.logDebug("P2pServerReceiver", "onReceive:  enable");
                    p2pController.onStart();
                }
                break;
            // Only the Wi-Fi disabled case is handled here, so turning Wi-Fi on does not call
            // onStart by itself; that waits for the P2P enabled broadcast.
            case WifiManager.WIFI_STATE_CHANGED_ACTION:
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                    p2pController.onStop();
                }
                break;
        }
    }
}
