/*
 * Sends Wi-Fi broadcasts on to two optional listeners. Connect, disconnect, enabled, disabled and
 * scan-result events go to the WifiStateListener, and hotspot state changes go to the
 * WifiApListener. Each listener is set on its own and checked for null before every call, so an
 * unset listener silently drops its events. Only Wi-Fi network info and the listed state values
 * cause callbacks.
 */
package com.transsion.onekeytransfer.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

public class WifiReciver extends BroadcastReceiver {

    private WifiApListener apListener;

    private WifiStateListener stateListener;

    /**
     * Created during construction, so it binds to the constructing thread's looper, and that
     * thread must have one or construction throws.
     */
    private Handler handler = new WifiHandler(this);

    public WifiReciver() {

    }

    public void setApListener(WifiApListener apListener) {
        this.apListener = apListener;
    }

    public void setStateListener(WifiStateListener stateListener) {
        this.stateListener = stateListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                // The network info extra is dereferenced without a null check, so this branch
                // needs the extra to be present.
                NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(
                        WifiManager.EXTRA_NETWORK_INFO);
                // Non-Wi-Fi network types match neither branch and produce no callback.
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo
                        .isConnected()) {
                    if (stateListener != null) {
                        stateListener.onConnect();
                    }
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                        && !networkInfo.isConnected()) {
                    if (stateListener != null) {
                        stateListener.onDisConnect();
                    }
                }
                break;
            case WifiManager.WIFI_STATE_CHANGED_ACTION:
                // Intermediate states such as enabling or disabling match neither branch and are
                // ignored.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                        0);
                if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                    if (stateListener != null) {
                        stateListener.onEnable();
                    }
                } else if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                    if (stateListener != null) {
                        stateListener.onDisEnable();
                    }
                }
                break;
            // hotspot broadcast; its action and states are hidden in the public SDK
            case "android.net.wifi.WIFI_AP_STATE_CHANGED":
                // A missing extra defaults to 0, which matches neither handled value, so it is
                // dropped like any other state.
                int hotspotState = intent.getIntExtra("wifi_state", 0);
                if (hotspotState == 13) {
                    if (apListener != null) {
                        apListener.onApEnabled();
                    }
                } else if (hotspotState == 11) {
                    if (apListener != null) {
                        apListener.onApDisabled();
                    }
                }
                break;
            // The listener only learns that results are ready; no results are passed to it.
            case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION:
                if (stateListener != null) {
                    stateListener.handleScanResult();
                }
                break;
            default:
                break;
        }
    }
}
