package com.transsion.onekeytransfer;

import android.os.Handler;
import android.os.Message;

import com.transsion.onekeytransfer.util.LogUtils;
import com.transsion.onekeytransfer.util.ReflectHelper;

/**
 * Runs on LooperThread's looper and drives Wi-Fi Direct steps: 3 waits for the peer on the server
 * socket, 6 reads group info, 2 creates the group, 1 polls clients.
 */
class WifiDirectHandler extends Handler {
    final QRCodeActivity activity;

    WifiDirectHandler(QRCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 3: {
                // serverCheckStarted is never cleared here, so checkServerSocket runs at most once
                // for this handler's life.
                if (activity.serverCheckStarted) {
                    LogUtils.logDebug("QRCodeActivity", "handleMessage: mIsChectDirect:" + activity.serverCheckStarted);
                    return;
                }
                LogUtils.logDebug("QRCodeActivity", "handlerMessage WIFI_DIRECT_ENABLE");
                activity.serverCheckStarted = true;
                activity.checkServerSocket();
                break;
            }
            case 6:
                activity.requestGroupInfo();
                break;
            case 2:
                activity.createWifiDirect();
                break;
            case 1:
                // Proceeds only when the AP is up and the client count has grown past the count
                // recorded at startup in LooperThread.
                boolean isOk = ReflectHelper.isWifiApEnabled(activity.mWifiManager) && activity.mCheckCount < activity.getClientList();
                if (isOk) {
                    Message message = activity.handler.obtainMessage(11);
                    message.arg1 = 1;
                    activity.handler.sendMessage(message);
                } else {
                    if (!activity.mHaveDestoryed) {
                        // Polls again every second until it succeeds or the activity is destroyed.
                        activity.mRetryHandler.sendEmptyMessageDelayed(1, 1000);
                    }
                }
                break;
            default:
                break;
        }
    }
}
