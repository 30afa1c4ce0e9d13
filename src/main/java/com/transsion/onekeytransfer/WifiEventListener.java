/*
 * Reacts to P2P and Wi-Fi state broadcasts, which message 9 registers once the QR code is shown.
 * An enable event starts the server-socket check through message 3 on mRetryHandler, and a disable
 * event always ends the screen with a toast.
 */
package com.transsion.onekeytransfer;

import com.transsion.onekeytransfer.listener.P2pStateListener;
import com.transsion.onekeytransfer.util.AirplaneModeUtils;
import com.transsion.onekeytransfer.util.LogUtils;
import com.transsion.onekeytransfer.util.ToastUtils;
import com.transsion.onekeytransfer.util.WifiManagerHelper;

class WifiEventListener implements P2pStateListener {
    final QRCodeActivity activity;

    WifiEventListener(QRCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        LogUtils.logDebug("QRCodeActivity", "handleWifiEnable: ");
        // Once the transfer has started an enable event is only logged; otherwise message 3 checks
        // the server socket after 1 s.
        if (activity.mAlreadySend) {
            LogUtils.logDebug("QRCodeActivity", "Go ReceiveActivity");
        } else {
            if (activity.mRetryHandler != null) {
                activity.mRetryHandler.sendEmptyMessageDelayed(3, 1000);
            }
        }
    }

    @Override
    public void onStop() {
        LogUtils.logError("QRCodeActivity", "handleWifiDisable:");
        // Airplane mode or an enabled hotspot gets the disconnected text, and anything else gets
        // the timeout text. Unlike message 9 arg1 3, there is no ultra power mode case.
        if (AirplaneModeUtils.isAirplaneModeOn(activity.getContentResolver())
                || WifiManagerHelper.isWifiApEnabled(activity.mWifiManager)) {
            ToastUtils.showToastRes(activity.mTransferApp, R.string.transfer_disconnected);
        } else {
            ToastUtils.showToastRes(activity, R.string.transfer_timeout);
        }
        activity.finish();
    }
}
