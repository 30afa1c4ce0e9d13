package com.transsion.onekeytransfer.backupandrestory.listener;

/**
 * Callback that composers use to report item progress, percentages and errors back to their
 * engine.
 */
public interface EngineListener {
    void onItemProgress(int rsId);

    void onPercent(int rsId, int per);

    void onError(int rsId, int errorCode);
}
