/*
 * Outcome of a backup run; BackupThread logs Success or Cancel.
 */
package com.transsion.onekeytransfer.backupandrestory.engine;

public enum BackupResult {
    Success,
    Fail,
    Error,
    Cancel
}
