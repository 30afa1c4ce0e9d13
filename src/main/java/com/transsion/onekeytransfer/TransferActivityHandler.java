/*
 * Handler for the transfer activity that refreshes the fragment menus on message 1 and ignores
 * every other code, so a refresh can be requested just by posting message 1.
 */
package com.transsion.onekeytransfer;

import android.os.Handler;
import android.os.Message;

class TransferActivityHandler extends Handler {
    final TransferActivity activity;

    TransferActivityHandler(TransferActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                activity.refreshFragmentMenus();
                break;
            default:
                break;
        }
    }
}
