package com.transsion.onekeytransfer.listener;

/**
 * Callbacks marking when a transfer begins and when it ends.
 */
public interface TransferStateListener {
    public void onStart();

    public void onStop();
}
