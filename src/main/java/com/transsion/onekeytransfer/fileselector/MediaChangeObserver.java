/*
 * Turns content change notifications, including the app's own, into one requery request. That
 * request is message 2 to the loader's requeryHandler, sent after 1000 ms unless one is already
 * pending.
 */
package com.transsion.onekeytransfer.fileselector;

import android.database.ContentObserver;
import android.os.Handler;

class MediaChangeObserver extends ContentObserver {
    final MediaFileLoader owner;
    public MediaChangeObserver(MediaFileLoader owner) {
        // new Handler() binds to the looper of the constructing thread, and onChange is then
        // called on that thread.
        super(new Handler());
        this.owner = owner;
    }

    @Override
    public boolean deliverSelfNotifications() {
        return true;
    }

    @Override
    public void onChange(boolean selfChange) {
        // Schedule a delayed requery of all cursors.
        if (null != owner.requeryHandler &&
                !owner.requeryHandler.hasMessages(2)) {
            owner.requeryHandler.removeMessages(2);
            owner.requeryHandler.sendEmptyMessageDelayed(2, 1000);
        }
    }
}
