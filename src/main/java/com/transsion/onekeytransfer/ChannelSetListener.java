/*
 * Result callback for setting Wi-Fi Direct channels that only logs. Failure is logged at error
 * level with the framework reason code and success at debug level; neither outcome changes
 * activity state.
 */
package com.transsion.onekeytransfer;

import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

import com.transsion.onekeytransfer.util.LogUtils;

class ChannelSetListener implements WifiP2pManager.ActionListener {
    final QRCodeActivity activity;

    ChannelSetListener(QRCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(int reason) {
        Log.e("QRCodeActivity", "Failed to set wifi p2p channels with reason " + reason + ".");
    }

    @Override
    public void onSuccess() {
        LogUtils.logDebug("QRCodeActivity", "Successfully set wifi p2p channels.");
    }
}
