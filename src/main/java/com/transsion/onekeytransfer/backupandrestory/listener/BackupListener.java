/*
 * Receives per-type counts, the overall percent and the end of a backup run.
 */
package com.transsion.onekeytransfer.backupandrestory.listener;

public interface BackupListener {
    void onGetCount(int[] counts);

    void onPercent(int percent);

    void onFinishBackup();
}
