/*
 * Runs FeatureInstallActivity's updates on the handler's thread, keyed by message code. Code 8
 * starts a RefreshInfoThread, which posts code 9 back to trigger refreshView. Codes 12 to 14,
 * posted by InstallProgressListener and AppStatusListener, carry a list position and a status
 * value to updateInstallType.
 */
package com.transsion.onekeytransfer;

import android.os.Handler;
import android.os.Message;

import com.transsion.onekeytransfer.backupandrestory.log.Logger;

class FeatureInstallHandler extends Handler {

    private final FeatureInstallActivity activity;

    FeatureInstallHandler(FeatureInstallActivity activity) {
        this.activity=activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 4:
                activity.updateItemState(msg.arg1, msg.arg2);
                break;
            case 8:
                new RefreshInfoThread(activity).start();
                break;
            case 9:
                Logger.logDebug("onekey_transferFeatureInstallActivity", "show view");
                activity.refreshView();
                break;
            case 12:
            case 13:
            case 14:
                activity.updateInstallType(msg.arg1, msg.arg2);
                break;
        }
    }
}
