/*
 * Handles the 20 second Wi-Fi timeout posted by the counting BackupThread. On message 1 it wakes
 * the thread waiting on LOCK and clears wlanDone, so that pass records no Wi-Fi data.
 */
package com.transsion.onekeytransfer.backupandrestory.engine;

import android.os.Handler;
import android.os.Message;

import com.transsion.onekeytransfer.backupandrestory.log.Logger;

class BackupHandler extends Handler {
    final BackupEngine engine;

    BackupHandler(BackupEngine engine) {
        this.engine = engine;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            synchronized (BackupEngine.LOCK) {
                Logger.logDebug("onekey_transferBackupEngine", "handleMessage   handler  wait ");
                BackupEngine.LOCK.notify();
                this.engine.wlanDone = false;
            }
        }
    }
}
