/*
 * Listens for package status changes by app name and tells FeatureInstallActivity which list entry
 * changed. It finds the first entry in featureInfos whose name matches and posts message 14 to the
 * activity's handler, which passes the index and value 1 to updateInstallType on the handler's
 * thread.
 */
package com.transsion.onekeytransfer;

import android.os.Message;
import android.text.TextUtils;

import com.transsion.onekeytransfer.backupandrestory.log.Logger;
import com.transsion.onekeytransfer.backupandrestory.model.FeaturePhone.FeatureInfo;
import com.transsion.onekeytransfer.reciver.PackageStatusListener;

class AppStatusListener implements PackageStatusListener {

    private final FeatureInstallActivity activity;

    AppStatusListener(FeatureInstallActivity activity) {
        this.activity=activity;
    }

    @Override
    public void onStatusChanged(String appName) {
        Logger.logDebug("onekey_transferFeatureInstallActivity", "changeAppStatus appName:" + appName);
        // Null or empty names are ignored, so no entry can be matched through a missing name.
        if (TextUtils.isEmpty(appName)) {
            return;
        }
        if (activity.featureInfos != null) {
            // The index counts up with the loop, so it stays equal to the entry's position in
            // featureInfos.
            int i = 0;
            for (FeatureInfo info : activity.featureInfos) {
                if (info.name != null && info.name.equals(appName)) {
                    Logger.logDebug("onekey_transferFeatureInstallActivity", "i=" + i);
                    Message msg = activity.handler.obtainMessage();
                    msg.what = 14;
                    msg.arg1 = i;
                    msg.arg2 = 1;
                    msg.sendToTarget();
                    // Only the first match is reported; later entries with the same name get no
                    // message.
                    return;
                }
                i++;
            }
        } else {
            Logger.logDebug("onekey_transferFeatureInstallActivity", "mListInfos is null");
        }
    }
}
