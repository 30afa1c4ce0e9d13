/*
 * Hotspot state listener that keeps activity.hotspotReady in step with the access point, which
 * watchdog message 0 checks. On enable it also starts the client poll.
 */
package com.transsion.onekeytransfer;

import android.os.Build;
import android.util.Log;

import com.transsion.onekeytransfer.reciver.WifiApListener;

class WifiEnableCallback implements WifiApListener {
    final QRCodeActivity activity;

    WifiEnableCallback(QRCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onApEnabled() {
        activity.hotspotReady = true;
        Log.d("QRCodeActivity", "onEnable:");
        if (activity.mRetryHandler != null) {
            // Starts the message-1 client poll on mRetryHandler, which may still be null if the
            // looper thread has not started.
            activity.mRetryHandler.sendEmptyMessageDelayed(1, 1000);
        }
        // On Android 7.1 and later, while mWaitingForSettings is set, the enable event also calls
        // bringBackQRCodeActivity. Older versions rely on the watchdog path instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && activity.mWaitingForSettings) {
            Log.d("QRCodeActivity", "onEnable: come in");
            QRCodeActivity.bringBackQRCodeActivity(activity, activity);
        }
    }

    @Override
    public void onApDisabled() {
        activity.hotspotReady = false;
    }
}
