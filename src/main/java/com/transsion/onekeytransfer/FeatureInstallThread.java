/*
 * Background thread that saves one feature entry's install type to the record database, then
 * reports back with a what-4 message to the activity's handler. The message carries the position
 * in arg1 and the install type in arg2, and the handler receives it on the thread it is bound to.
 */
package com.transsion.onekeytransfer;

import android.os.Message;

import com.transsion.onekeytransfer.backupandrestory.log.Logger;
import com.transsion.onekeytransfer.backupandrestory.model.FeaturePhone.FeatureInfo;
import com.transsion.onekeytransfer.db.RecordDatabaseManager;

public class FeatureInstallThread extends Thread {
    final FeatureInstallActivity activity;
    private int position;

    public FeatureInstallThread(FeatureInstallActivity featureInstallActivity,
                                int position) {
        super();
        activity = featureInstallActivity;
        this.position = position;
    }

    @Override
    public void run() {
        FeatureInfo featureInfo = activity.featureInfos.get(position);
        // A null entry ends the thread after logging, so no what-4 message is sent for that
        // position.
        if (featureInfo == null) {
            Logger.logDebug("onekey_transferFeatureInstallActivity", "insert null");
            return;
        }
        RecordDatabaseManager manager = new RecordDatabaseManager(activity);
        manager.openDatabase();
        manager.updateInstallType(featureInfo.id, featureInfo.installType);
        manager.closeDatabase();
        // obtainMessage ties the message to this handler, which is what lets sendToTarget deliver
        // it without naming the handler again.
        Message msg = activity.handler.obtainMessage();
        msg.what = 4;
        msg.arg1 = position;
        msg.arg2 = featureInfo.installType;
        msg.sendToTarget();
    }
}
