/*
 * Receives Wi-Fi backup data as a string and a restore success flag.
 */
package com.transsion.onekeytransfer.backupandrestory.receiver;

public interface WlanResultListener {

    void onBackupResult(String data);
    void onRestoreResult(boolean result);

}
