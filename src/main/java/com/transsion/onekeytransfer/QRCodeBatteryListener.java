/*
 * Forwards each count from CountListener to the QR-code screen's handler as message 7, with the
 * count in arg1, which moves the work onto that handler's thread.
 */
package com.transsion.onekeytransfer;

import android.os.Message;

import com.transsion.onekeytransfer.reciver.CountListener;

class QRCodeBatteryListener implements CountListener {
    final QRCodeActivity activity;

    QRCodeBatteryListener(QRCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCount(int count) {
        Message msg = activity.handler.obtainMessage(7);
        msg.arg1 = count;
        activity.handler.sendMessage(msg);
    }
}
