/*
 * Handler tied to the looper of the thread that builds WifiReciver, and holding a reference to
 * that receiver.
 */
package com.transsion.onekeytransfer.reciver;

import android.os.Handler;
import android.os.Message;

class WifiHandler extends Handler{
    final WifiReciver receiver;

    WifiHandler(WifiReciver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void handleMessage(Message message) {
    }
}
