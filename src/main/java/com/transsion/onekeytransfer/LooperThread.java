package com.transsion.onekeytransfer;

import android.os.Looper;

import com.transsion.onekeytransfer.util.LogUtils;
import com.transsion.onekeytransfer.util.WifiConfigUtil;

/**
 * Background thread that owns the looper for mRetryHandler and does the slow Wi-Fi setup off the UI
 * thread.
 */
class LooperThread extends Thread {
    private volatile Looper looper;
    private volatile boolean quitting;
    final QRCodeActivity activity;

    LooperThread(QRCodeActivity activity) {
        this.activity = activity;
    }

    /**
     * Safe to call twice; the looper reference is cleared after quit. Called before run has
     * stored the looper, it keeps run from entering the loop.
     */
    public void quitLooper() {
        quitting = true;
        if (looper != null) {
            looper.quit();
            looper = null;
        }
    }

    @Override
    public void interrupt() {
        // Closes sockets first so that blocking socket calls on this thread return.
        activity.closeSockets();
        super.interrupt();
    }

    @Override
    public void run() {
        if (!this.isInterrupted()) {
            Looper.prepare();
            looper = Looper.myLooper();
            // The handler must be created after Looper.prepare so that it binds to this thread.
            activity.mRetryHandler = new WifiDirectHandler(activity);
            long t1 = System.currentTimeMillis();
            activity.mKeepWifiOn = activity.mWifiManager.isWifiEnabled();
            WifiConfigUtil.setWifiState(activity, activity.mKeepWifiOn);
            activity.loadWifiConfig();
            LogUtils.logDebug("QRCodeActivity", "get Phone WifiConfiguration");
            long t2 = System.currentTimeMillis();
            LogUtils.logDebug("QRCodeActivity", "time2-time1: " + (t2 - t1));
            activity.startTransfer();
            long t3 = System.currentTimeMillis();
            LogUtils.logDebug("QRCodeActivity", "time3-time2: " + (t3 - t2));
            // Baseline client count; the message-1 poll waits for a count above it.
            activity.mCheckCount = activity.getClientList();
            // Blocks until quitLooper is called.
            if (!quitting) {
                Looper.loop();
            }
        }
    }

}
