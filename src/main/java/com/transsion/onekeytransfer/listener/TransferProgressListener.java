package com.transsion.onekeytransfer.listener;

/**
 * Per-type progress callbacks for a transfer made of several file-type groups.
 */
public interface TransferProgressListener {
    public void onTypeStarted(int file_type);

    public void onTypeFinished(int file_type);

    public void onCountChanged(int current, int total);
}
