package com.transsion.onekeytransfer.listener;

/**
 * Told when Wi-Fi P2P comes on, and when P2P or Wi-Fi goes off.
 */
public interface P2pStateListener {
    public void onStart();

    public void onStop();
}
