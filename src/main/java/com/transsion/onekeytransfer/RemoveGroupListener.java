/*
 * Result callback for a Wi-Fi Direct removeGroup call on the QR-code screen. Both outcomes are
 * only logged at debug level, and the failure reason code is not logged.
 */
package com.transsion.onekeytransfer;

import android.net.wifi.p2p.WifiP2pManager;

import com.transsion.onekeytransfer.util.LogUtils;

class RemoveGroupListener implements WifiP2pManager.ActionListener {
    final QRCodeActivity activity;

    RemoveGroupListener(QRCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(int reason) {
        LogUtils.logDebug("QRCodeActivity", "removeGroup onFailure: ");
    }

    @Override
    public void onSuccess() {
        LogUtils.logDebug("QRCodeActivity", "removeGroup onSuccess: ");
    }
}
