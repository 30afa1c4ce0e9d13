/*
 * Turns the group-creation result into the next step. Failure tears down and retries through
 * message 2, and success asks for group info through message 6.
 */
package com.transsion.onekeytransfer;

import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

/**
 * Result of the Wi-Fi Direct createGroup request; both outcomes schedule the next step on
 * mRetryHandler.
 */
class CreateGroupListener implements WifiP2pManager.ActionListener {
    final QRCodeActivity activity;

    CreateGroupListener(QRCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(int reason) {
        Log.d("QRCodeActivity", "createGroup onFailure: "+reason);
        // The cleanup calls pass null listeners, so their results are ignored. The retry is posted
        // 500 ms later without waiting for the cleanup to finish.
        activity.mWifiP2pManager.removeGroup(activity.mChannel, null);
        activity.mWifiP2pManager.stopPeerDiscovery(activity.mChannel, null);
        activity.mRetryHandler.sendEmptyMessageDelayed(2, 500);
    }

    @Override
    public void onSuccess() {
        Log.d("QRCodeActivity", "createGroup onSuccess: 1");
        activity.mRetryHandler.sendEmptyMessageDelayed(6, 500);
    }
}
