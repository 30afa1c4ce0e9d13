/*
 * Count callback that forwards each count to the main activity's handler as a what-1 message with
 * the count in arg1, moving the work onto that handler's thread.
 */
package com.transsion.onekeytransfer;

import android.os.Message;

import com.transsion.onekeytransfer.reciver.CountListener;

class MainBatteryListener implements CountListener {


    final MainActivity activity;

    MainBatteryListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onCount(int count) {
        Message msg = activity.handler.obtainMessage(1);
        msg.arg1 = count;
        activity.handler.sendMessage(msg);
    }

}
