/*
 * Handler bound to a background looper that passes each message's package name to
 * PackageChangedReceiver.updateAppStatus, so the database write runs off the thread that received
 * the broadcast.
 */
package com.transsion.onekeytransfer.reciver;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class PackageChangedHandler extends Handler{
    final PackageChangedReceiver receiver;
    final Context context;

    PackageChangedHandler(PackageChangedReceiver receiver, Looper looper, Context context) {
        super(looper);
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    public void handleMessage(Message message) {
        // Every message triggers one status update for the package name it carries.
        receiver.updateAppStatus(context, (String) message.obj);
    }
}
