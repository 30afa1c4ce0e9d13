package com.transsion.onekeytransfer;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * Opens MainActivity and closes loading when a message arrives, unless the user has already
 * backed out of the splash.
 */
class LoadingHandler extends Handler {

    final LoadingActivity activity;

    LoadingHandler(LoadingActivity loadingActivity) {
        super();
        activity = loadingActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (!activity.backPressed) {
            // Cancels the pending timeout so it cannot fire after leaving.
            activity.timeoutHandler.removeMessages(0);
            Intent intent = new Intent(activity, MainActivity.class);
            activity.startActivity(intent);
            activity.finish();
        }
    }

}
