/*
 * Background thread that loads FeatureInstallActivity's data: it reads the feature-phone file,
 * then queries the database, then posts code 9 so refreshView runs on the handler's thread.
 */
package com.transsion.onekeytransfer;

import android.os.Message;

import com.transsion.onekeytransfer.backupandrestory.log.Logger;

class QueryInfoThread extends Thread {

    private final FeatureInstallActivity activity;

    QueryInfoThread(FeatureInstallActivity activity) {
        this.activity=activity;
    }

    @Override
    public void run() {
        super.run();
        Logger.logDebug("onekey_transferFeatureInstallActivity", "QueryInfoThread  start ");
        activity.readFeaturePhoneFile();
        // The file read comes first, so the database query runs after its results are in place.
        activity.queryInDataBase();
        Message msg = activity.handler.obtainMessage();
        msg.what = 9;
        msg.sendToTarget();
    }
}
