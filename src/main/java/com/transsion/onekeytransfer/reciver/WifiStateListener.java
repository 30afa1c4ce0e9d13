/*
 * Callbacks that WifiReciver calls for Wi-Fi connection changes, radio state changes and finished
 * scans.
 */
package com.transsion.onekeytransfer.reciver;

public interface WifiStateListener {
    void onConnect();
    void onDisConnect();
    void onEnable();
    void onDisEnable();
    void handleScanResult();
}
