/*
 * Listens for package added and replaced broadcasts and marks the matching transfer record as
 * installed. onReceive posts the package name to a handler on a private HandlerThread, and that
 * handler calls updateAppStatus. updateAppStatus writes install type 1 through
 * RecordDatabaseManager and passes the returned app name to the PackageStatusListener. stopThread
 * ends the worker thread.
 */
package com.transsion.onekeytransfer.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.transsion.onekeytransfer.backupandrestory.log.Logger;
import com.transsion.onekeytransfer.db.RecordDatabaseManager;

public class PackageChangedReceiver extends BroadcastReceiver{

    private PackageStatusListener listener;
    /**
     * Started in the constructor, and its looper backs handler, so status updates run one at a
     * time in the order they arrived.
     */
    private HandlerThread handlerThread = new HandlerThread("update package state");
    private Handler handler;
    private String packageName;

    public PackageChangedReceiver(Context context, PackageStatusListener packageStatusListener) {
        handlerThread.start();
        this.listener = packageStatusListener;
        handler =new PackageChangedHandler(this,handlerThread.getLooper(), context);
    }

    /**
     * Returns whatever string RecordDatabaseManager gives back for the update. For an empty
     * package name it returns null without opening the database.
     */
    private String updateStatus(Context context, int status, String packageName) {
        // update status in package
        String result = null;
        if (!TextUtils.isEmpty(packageName)) {
            RecordDatabaseManager mRecordDatabaseManager = new RecordDatabaseManager(context);
            mRecordDatabaseManager.openDatabase();
            result = mRecordDatabaseManager.updateInstallTypeByPackage(packageName,status);
            mRecordDatabaseManager.closeDatabase();
        }
        return result;
    }

    /**
     * Runs on the handler thread. The listener is told after each non-empty package name, whatever
     * the update returned.
     */
    final void updateAppStatus(Context context, String packageName){
        if (!TextUtils.isEmpty(packageName)) {
            String appName = updateStatus(context,1,packageName);
            if (listener != null) {
                Logger.logDebug("onekey_transferPackageChangedReceiver","changeAppStatus");
                listener.onStatusChanged(appName);
            }
        }
    }

    /**
     * quitSafely lets messages that are already due finish and then stops the looper; messages
     * posted after that are not delivered.
     */
    public void stopThread(){
        if (handlerThread != null) {
            handlerThread.quitSafely();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logDebug("onekey_transferPackageChangedReceiver","onReceive");
        // The package name is the scheme-specific part of the package data URI; for example,
        // package:com.example.app gives com.example.app.
        if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)||
                (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED))){
            // Each message carries its own package name, so two broadcasts that arrive before the
            // handler runs are both handled.
            packageName = intent.getData().getSchemeSpecificPart();
            handler.obtainMessage(0, packageName).sendToTarget();
        }
    }
}
