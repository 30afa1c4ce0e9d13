/*
 * Installs a list of APK files one at a time on an AsyncTask worker thread. For each path it
 * starts a silent install, then blocks on the class-wide lock until InstallReceiver sets
 * resultReceived for that APK. Only then does it move to the next path, so installs never overlap.
 * The loop stops when the task is cancelled, or with onError when no install method is available.
 * Afterwards onPostExecute reports onComplete, or onCancelled reports onCancel. The lock is
 * static, so every instance and receiver shares it.
 */
package com.transsion.onekeytransfer.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.transsion.onekeytransfer.fileselector.util.StorageSwapUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class ApkInstallTask extends AsyncTask{
    private boolean cancelled = false;
    InstallCallback callback;
    ArrayList<String> apkPaths;
    static final Object lock = new Object();
    String currentApkPath;
    /**
     * Set by InstallReceiver under lock when the current APK's result arrives, and cleared by the
     * worker once it has seen it, so a result that comes before the wait is not lost.
     */
    boolean resultReceived;
    /**
     * Created during field initialization, before the constructor body runs, so the installer
     * built there can be given this receiver.
     */
    private SilentInstallCallback receiver = new InstallReceiver(this);
    private SilentInstallUtils installer;
    Context context;

    public ApkInstallTask(Context context, ArrayList<String> apkPaths, InstallCallback callback){
        this.apkPaths = apkPaths;
        this.callback = callback;
        this.context = context;
        installer = new SilentInstallUtils(context, receiver);
    }
    /**
     * Runs on the background thread. Cancellation is only checked between APKs, never during an
     * install or a wait.
     */
    protected Void installApks(Void... params){
        Iterator<String> it = apkPaths.iterator();
        while (it.hasNext()){
            if(isCancelled()) {
                LogUtils.logDebug("FileReciverImp", "Install cancle");
                break;
            }
            String apkPath = it.next();
            LogUtils.logDebug("FileReciverImp", "Apk path: "+apkPath);
            Log.d("FileReciverImp", "Installing APK Path: "+apkPath);
            if (installer.getInstallMethod() != null) {
                // This is set before the install call starts, so a result that arrives at once
                // reads this path.
                currentApkPath = apkPath;
                installer.installFromPath(apkPath);
                // 等待安装结果回调后再安装下一个
                synchronized(lock){
                    try{
                        // If no result ever comes, this thread blocks forever; cancelling
                        // interrupts the wait only when cancel(true) is used.
                        while (!resultReceived) {
                            lock.wait();
                        }
                        // Reset so that the next APK waits for its own result instead of seeing
                        // this one.
                        resultReceived = false;
                    }catch (InterruptedException exception){
                        // After an interrupt the wait ends and the loop returns to its
                        // cancellation check.
                        exception.printStackTrace();
                    }
                }
            }else {
                // This stops the loop without cancelling the task, so onPostExecute still follows
                // and onComplete is reported after onError.
                if (callback != null) {
                    callback.onError();
                }
                break;
            }
        }
        return null;
    }

    /**
     * Removes the MediaStore Files row whose _data column equals the given path. Empty paths are
     * ignored. A full database is only logged, and when the sdcard swap check is true, an
     * UnsupportedOperationException is also only logged.
     */
    public void deleteMediaRecord(String mediaFile){
        if(!TextUtils.isEmpty(mediaFile)){
            Uri filesUri = MediaStore.Files.getContentUri("external");
            String[] selectionArgs = new String[1];
            selectionArgs[0] = mediaFile;
            ContentResolver resolver = context.getContentResolver();
            try{
                if(!StorageSwapUtil.isSdcardSwap()){
                    resolver.delete(filesUri, "_data=?", selectionArgs);
                }else{
                    try {
                        resolver.delete(filesUri, "_data=?", selectionArgs);
                    }catch (UnsupportedOperationException e){
                        LogUtils.logError("ApkInstallTask","Error, database is closed!!!");
                    }
                }
            }catch (SQLiteFullException e){
                LogUtils.logError("ApkInstallTask","Error, database or disk is full!!!"+e);
            }
        }
    }

    protected void finishInstall(Void result){
        // Runs on the main thread through onPostExecute, and only when the task was not cancelled.
        super.onPostExecute(result);
        if(callback!=null){
            callback.onComplete();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The parameters pass through to installApks, which does not read them.
        return installApks((Void[])params);
    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls this on the main thread instead of onPostExecute once the worker returns
        // after cancel.
        super.onCancelled();
        cancelled = true;
        if(callback!=null){
            callback.onCancel();
        }
    }

    @Override
    protected void onPostExecute(Object o) {
        finishInstall((Void)o);
    }
}
