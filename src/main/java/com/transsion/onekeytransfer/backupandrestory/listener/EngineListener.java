/*
 * Callbacks that composers use to report item progress, percent and errors by type.
 */
package com.transsion.onekeytransfer.backupandrestory.listener;

public interface EngineListener {
    void onItemProgress(int type);

    void onPercent(int type, int per);

    void onError(int type, int errorCode);
}
