/*
 * WlanBackupComposer notifies this after it has handled a backup-result broadcast.
 */
package com.transsion.onekeytransfer.backupandrestory.composer;

public interface WlanDataCallback {
    void onDataReady();
}
