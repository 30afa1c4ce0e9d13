/*
 * removeGroup result callback for the receive screen that only logs, with the failure reason code
 * appended to the text. No state changes on either outcome.
 */
package com.transsion.onekeytransfer;

import android.net.wifi.p2p.WifiP2pManager;

import com.transsion.onekeytransfer.util.LogUtils;

class RemoveGroupReceiveListener implements WifiP2pManager.ActionListener {
    final ReciveDataActivity activity;

    RemoveGroupReceiveListener(ReciveDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(int reason) {
        LogUtils.logDebug(ReciveDataActivity.TAG, "removeGroup onFailure" + reason);
    }

    @Override
    public void onSuccess() {
        LogUtils.logDebug(ReciveDataActivity.TAG, "removeGroup onSuccess");
    }
}
