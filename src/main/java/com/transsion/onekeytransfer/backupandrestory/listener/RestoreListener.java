/*
 * Receives per-type restore percent and each type's end with its result.
 */
package com.transsion.onekeytransfer.backupandrestory.listener;

public interface RestoreListener {
    void onPercent(int type, int per);

    void onComposerDone(int type, boolean result);
}
