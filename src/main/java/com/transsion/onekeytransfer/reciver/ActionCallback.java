/*
 * Callback with one no-argument trigger, which InstallReciver fires when its result count reaches
 * the expected total.
 */
package com.transsion.onekeytransfer.reciver;

public interface ActionCallback {
    public void onTrigger();
}
