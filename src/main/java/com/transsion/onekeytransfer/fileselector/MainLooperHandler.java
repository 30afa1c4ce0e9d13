/*
 * Forwards each message's what value, a query token, to MediaFileLoader.handleLoadResult on the
 * looper it is given; the loader passes the main looper.
 */
package com.transsion.onekeytransfer.fileselector;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class MainLooperHandler extends Handler {
    final MediaFileLoader owner;
    MainLooperHandler(MediaFileLoader owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        owner.handleLoadResult(msg.what);
    }
}
