/*
 * Reports one install's progress for the featureInfos entry at a fixed position by posting
 * messages to the activity's handler. Start and progress send codes 12 and 13 with value 3, and
 * the finish status goes out with code 14; the handler passes each to updateInstallType.
 */
package com.transsion.onekeytransfer;

import android.os.Message;

import com.transsion.onekeytransfer.backupandrestory.log.Logger;
import com.transsion.onekeytransfer.util.ProgressListener;

public class InstallProgressListener implements ProgressListener {

    private final FeatureInstallActivity activity;
    private int position;

    public InstallProgressListener(FeatureInstallActivity activity,int pos) {
        this.activity=activity;
        position=pos;
    }

    @Override
    public void onStart() {
        Message msg = activity.handler.obtainMessage();
        msg.what = 12;
        msg.arg1 = position;
        msg.arg2 = 3;
        msg.sendToTarget();

    }

    @Override
    public void onProgress(int progress) {
        Message msg = activity.handler.obtainMessage();
        // The progress is written into the shared entry before the message is sent, so the handler
        // reads the new value when it updates the item.
        activity.featureInfos.get(position).progress = progress;
        msg.what = 13;
        msg.arg1 = position;
        msg.arg2 = 3;
        msg.sendToTarget();
    }

    @Override
    public void onStatusChanged(int finishStatus) {
        Logger.logDebug("onekey_transferFeatureInstallActivity", "finishStatus " + finishStatus);
        Message msg = activity.handler.obtainMessage();
        msg.what = 14;
        msg.arg1 = position;
        msg.arg2 = finishStatus;
        msg.sendToTarget();
    }
}
