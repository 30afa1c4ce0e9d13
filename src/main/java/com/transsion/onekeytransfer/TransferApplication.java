/*
 * Application subclass that keeps process-wide transfer state in static fields (Wi-Fi P2P channel,
 * hotspot configuration, connection state, last network id) plus a static reference to itself.
 * onCreate stores that reference, then sets up ZXing display options and hands the UserManager to
 * ReflectHelper. The static fields are shared across every instance, while the WLAN result
 * callback belongs to a single instance.
 */
package com.transsion.onekeytransfer;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.UserManager;

import com.transsion.onekeytransfer.backupandrestory.receiver.WlanResultListener;
import com.transsion.onekeytransfer.util.ReflectHelper;

import zxing_libary.activity.ZXingLibrary;

public class TransferApplication extends Application {

    private static WifiP2pManager.Channel p2pChannel;
    private static WifiConfiguration apConfig;
    private static int connectionState = -1;
    private static boolean ready = false;
    /**
     * Starts at -1 until setLastNetworkId stores a real id.
     */
    private static int lastNetworkId = -1;
    private static TransferApplication instance;
    private WlanResultListener callback;

    public static WifiConfiguration getApConfig() {
        return apConfig;
    }

    public static void setConnectionState(int state) {
        connectionState = state;
    }

    public static void setApConfig(WifiConfiguration apConfig) {
        TransferApplication.apConfig = apConfig;
    }

    public static void setP2pChannel(WifiP2pManager.Channel channel) {
        p2pChannel = channel;
    }

    /**
     * The running application, stored by onCreate; before that a plain new instance with no
     * attached context.
     */
    public static TransferApplication getInstance() {
        if (instance == null) {
            instance = new TransferApplication();
        }
        return instance;
    }

    public static void setLastNetworkId(int lastNetworkId) {
        TransferApplication.lastNetworkId = lastNetworkId;
    }

    public static int getLastNetworkId() {
        return lastNetworkId;
    }

    public void setCallback(WlanResultListener callback) {
        this.callback = callback;
    }

    public WlanResultListener getCallback() {
        return callback;
    }

    /**
     * Returns the static field, so an instance made by getInstance before onCreate sees the same
     * channel as the running application.
     */
    public WifiP2pManager.Channel getP2pChannel() {
        return p2pChannel;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before any other setup so later getInstance calls return this application rather
        // than building one without a context; a callback set earlier on a getInstance-created
        // object does not carry over to this one.
        instance = this;
        ZXingLibrary.initDisplayOpinion(this);
        UserManager userManager = (UserManager) getSystemService(Context.USER_SERVICE);
        ReflectHelper.getUserManager(userManager, this);

    }

}
