/*
 * Hotspot callbacks that WifiReciver calls for the two hotspot state values it handles.
 */
package com.transsion.onekeytransfer.reciver;

public interface WifiApListener {

    void onApEnabled();

    void onApDisabled();
}
