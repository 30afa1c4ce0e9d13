/*
 * Delivers the debounced onDataChanged notification on the thread that created the loader, for
 * message 1 posted by RequeryHandler.
 */
package com.transsion.onekeytransfer.fileselector;

import android.os.Handler;
import android.os.Message;

import com.transsion.onekeytransfer.backupandrestory.log.Logger;

class UiDoneHandler extends Handler {

    final MediaFileLoader owner;
    UiDoneHandler(MediaFileLoader owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Holding the cursors lock keeps the callback from running while RequeryHandler is
                // in the middle of a pass; a missing callback is skipped.
                synchronized (owner.cursors) {
                    if (null != owner.callback) {
                        Logger.logDebug("onekey_transferLoadingWorker", "DoneRequestUiHandler, update all");
                        owner.callback.onDataChanged();
                    }
                }
                break;
            default:
                break;
        }
    }
}
