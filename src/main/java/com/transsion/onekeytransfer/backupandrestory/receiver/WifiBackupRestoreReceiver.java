/*
 * Passes Wi-Fi backup and restore result broadcasts to whichever WlanResultListener
 * TransferApplication holds when each broadcast arrives. A backup result delivers its string extra
 * and a restore result delivers its boolean extra. Results that arrive while no listener is set
 * are dropped, and so are all other actions.
 */
package com.transsion.onekeytransfer.backupandrestory.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.transsion.onekeytransfer.TransferApplication;
import com.transsion.onekeytransfer.backupandrestory.log.Logger;

public class WifiBackupRestoreReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // The listener is looked up on each broadcast rather than cached, so the composer's
        // registering and clearing take effect at once; it may be null.
        WlanResultListener listener = TransferApplication.getInstance().getCallback();

        String strAction = intent.getAction();
        Logger.logDebug("onekey_transfer/WifiBackupRestoreReceiver", "onReceive: ");
        if ("android.net.wifi.BACKUP_RESULT".equals(strAction)) {
            // 备份
            if (listener != null) {
                // getStringExtra returns null when the extra is absent, and that null is passed on
                // unchanged.
                String wlanListStr = intent
                        .getStringExtra("BACKUP_RESULT_DATA");
                Logger.logDebug("onekey_transfer/WifiBackupRestoreReceiver", "onReceive: onGetWlanInfoListener!=null ");
                listener.onBackupResult(wlanListStr);
            }
        } else if ("android.net.wifi.RESTORE_RESULT".equals(strAction)) {
            // 恢复
            Logger.logDebug("onekey_transfer/WifiBackupRestoreReceiver", "onReceive: ");
            if (listener != null) {
                // A missing extra reads as false, so the listener cannot tell a failure from an
                // absent value.
                boolean result = intent
                        .getBooleanExtra("RESTORE_RESULT_DATA",
                                false);
                Logger.logInfo("onekey_transfer/WifiBackupRestoreReceiver", "restore result:" + result);
                listener.onRestoreResult(result);
            }
        }
    }
}
