/*
 * Runs on the Looper of the thread that built the engine. Message 11, the 20 second Wi-Fi timeout,
 * sets wlanDone and wakes the waiting type 8 thread. Message 12 shows a toast from a string
 * resource.
 */
package com.transsion.onekeytransfer.backupandrestory.engine;

import android.os.Handler;
import android.os.Message;

import com.transsion.onekeytransfer.R;
import com.transsion.onekeytransfer.util.ToastUtils;

class RestoreHandler extends Handler {
    final RestoreEngine engine;

    RestoreHandler(RestoreEngine engine) {
        this.engine = engine;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 11) {
            synchronized (RestoreEngine.LOCK) {
                RestoreEngine.LOCK.notify();
                this.engine.wlanDone = true;
            }
        }else if(msg.what ==12 ){
            ToastUtils.showToastRes(engine.context, R.string.ok_transfer_hotspot_hint);
        }
    }
}
