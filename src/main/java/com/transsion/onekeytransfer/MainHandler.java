/*
 * Handler for the main activity that passes arg1 of what-1 messages to saveBatteryLevel and drops
 * every other code; the no-argument constructor binds it to the creating thread's looper.
 */
package com.transsion.onekeytransfer;

import android.os.Handler;
import android.os.Message;

class MainHandler extends Handler {


    final MainActivity activity;

    MainHandler(MainActivity mainActivity) {
        super();
        activity = mainActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                activity.saveBatteryLevel(msg.arg1);
                break;
            default:
                break;
        }
    }
}
