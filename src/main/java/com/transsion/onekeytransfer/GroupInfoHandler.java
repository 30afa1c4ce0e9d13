/*
 * Receives Wi-Fi Direct group info. Once a group exists, it records the group's network id, builds
 * and shows a QR code from the group's name and passphrase, sets isDirectWifiReady, and posts
 * message 9 with arg1 1 so the UI reveals it.
 */
package com.transsion.onekeytransfer;

import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Message;

import com.transsion.onekeytransfer.util.LogUtils;
import com.transsion.onekeytransfer.util.WifiP2pHelper;

class GroupInfoHandler implements WifiP2pManager.GroupInfoListener {
    final QRCodeActivity activity;

    GroupInfoHandler(QRCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGroupInfoAvailable(WifiP2pGroup wifiP2pGroup) {
        LogUtils.logDebug("QRCodeActivity", "onGroupInfoAvailable: null == wifiP2pGroup:" + (null == wifiP2pGroup));
        if (wifiP2pGroup == null) {
            // No group yet: group info is requested again 500 ms later through message 6, so this
            // repeats until a group appears.
            activity.mRetryHandler.sendEmptyMessageDelayed(6, 500);
        } else {
            TransferApplication.setLastNetworkId(WifiP2pHelper.getNetworkId(wifiP2pGroup));
            String qrCodeStr = activity.buildDirectTransferKey(wifiP2pGroup.getNetworkName(), wifiP2pGroup.getPassphrase());
            activity.createQRCode(qrCodeStr);
            activity.isDirectWifiReady = true;
            Message msg = activity.handler.obtainMessage(9);
            msg.arg1 = 1;
            activity.handler.sendMessage(msg);
        }

    }
}
