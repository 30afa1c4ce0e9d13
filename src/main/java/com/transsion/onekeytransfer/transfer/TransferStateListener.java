/*
 * Declares sender state callbacks for idle, per-file and total progress, sent, finished, coded
 * failure, and each file type's start and end.
 */
package com.transsion.onekeytransfer.transfer;

public interface TransferStateListener {
    void onIdle();
    void onFileProgress(int progress);
    void onSent();
    void onTotalProgress(int progress);
    void onFinished();
    void onFailed(int code);
    void onFileTypeStarted(int type);
    void onFileTypeFinished(int type);
}
