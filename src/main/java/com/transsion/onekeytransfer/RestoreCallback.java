/*
 * Bridges RestoreListener callbacks to the receive screen by posting them to uiHandler as messages
 * 79, 77 and 78, so view updates run on that handler's thread.
 */
package com.transsion.onekeytransfer;

import android.os.Message;

import com.transsion.onekeytransfer.backupandrestory.listener.RestoreListener;
import com.transsion.onekeytransfer.backupandrestory.log.Logger;
import com.transsion.onekeytransfer.util.LogUtils;

class RestoreCallback implements RestoreListener {
    final ReciveDataActivity activity;

    RestoreCallback(ReciveDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPercent(int type, int p) {
        Logger.logDebug("onekey_transfer/ReciveDataActivity", "Type: " + type + "Progress: " + p);
        Message msg = Message.obtain();
        msg.what = 79;
        // Type and percent are packed into one string, so type 3 at 40 gives "3_40", which message
        // 79 splits back apart at the underscore.
        msg.obj = type + "_" + p;
        activity.uiHandler.sendMessage(msg);
    }

    @Override
    public void onComposerDone(int type, boolean p) {
        // The boolean picks 77 for success and 78 for failure. Both messages carry the type as a
        // boxed Integer.
        if (p) {
            Message msg = Message.obtain();
            msg.what = 77;
            msg.obj = type;
            activity.uiHandler.sendMessage(msg);
            LogUtils.logDebug(ReciveDataActivity.TAG, "Success " + type);
        } else {
            Message msg = Message.obtain();
            msg.what = 78;
            msg.obj = type;
            activity.uiHandler.sendMessage(msg);
            LogUtils.logDebug(ReciveDataActivity.TAG, "Fail " + type);
        }
    }
}
