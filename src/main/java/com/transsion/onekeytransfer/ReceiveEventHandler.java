/*
 * Receive-side transfer callback that forwards most events to the activity's uiHandler as message
 * codes, with progress values and type ids as the payload, so the UI is updated through that
 * handler. Two callbacks act directly instead: onStatus records the output path per state in
 * restoreData, and onFileReady adds a received APK to apkFiles and writes a record of it to the
 * record database. onOverallProgress also stores the latest value on the activity before posting
 * it.
 */
package com.transsion.onekeytransfer;

import android.content.pm.PackageManager;
import android.os.Message;

import com.transsion.onekeytransfer.backupandrestory.model.FeaturePhone.FeatureInfo;
import com.transsion.onekeytransfer.bean.FileTypeInfo;
import com.transsion.onekeytransfer.db.RecordDatabaseManager;
import com.transsion.onekeytransfer.transfer.TransferCallback;
import com.transsion.onekeytransfer.util.ApkUtils;
import com.transsion.onekeytransfer.util.FileSizeFormatter;
import com.transsion.onekeytransfer.util.FileTypeUtils;
import com.transsion.onekeytransfer.util.LogUtils;

import java.io.File;
import java.util.List;

class ReceiveEventHandler implements TransferCallback {
    final ReciveDataActivity activity;

    ReceiveEventHandler(ReciveDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        activity.uiHandler.sendEmptyMessage(66);
    }

    @Override
    public void onProgress(int progress) {
        Message msg = Message.obtain();
        msg.obj = progress;
        msg.what = 68;
        activity.uiHandler.sendMessage(msg);
    }

    @Override
    public void onStatus(int state, String outFile) {
        // Keyed by state, so a later path for the same state replaces the earlier one.
        activity.restoreData.put(state, outFile);
        LogUtils.logDebug("FileReciverImp", "filePath:  " + outFile);
    }

    @Override
    public void onFileReady(File apkFile) {
        // The installed-package list is loaded on the first APK and kept on the activity for later
        // files.
        if (activity.installedPackages == null) {
            PackageManager pm = activity.getPackageManager();
            activity.installedPackages = pm.getInstalledPackages(0);
            LogUtils.logDebug(ReciveDataActivity.TAG, "Get App Infos Size: " + activity.installedPackages.size());
        }
        // Locking this handler keeps concurrent calls from interleaving their apkFiles additions
        // and database writes.
        synchronized (this) {
            activity.apkFiles.add(apkFile);
            RecordDatabaseManager dbManager = new RecordDatabaseManager(activity);
            String fileName = FileTypeUtils.getFileNameWithoutExtension(apkFile.getName());
            String iconPath = ApkUtils.extractIconToFile(activity, apkFile);
            LogUtils.logDebug(ReciveDataActivity.TAG, "appIconPath : " + iconPath);
            String packageName = ApkUtils.getApkPackageName(activity, apkFile.getAbsolutePath());
            // The record holds the file name, the fixed values 7, 2 and 0, the size formatted from
            // the byte length, the APK path, null, the icon path and the package name.
            FeatureInfo info = new FeatureInfo(fileName, 7, 2, 0, FileSizeFormatter.formatFileSize(activity, apkFile.length()), apkFile.getPath(), null, iconPath, packageName);
            // The database is opened and closed around each single write, so nothing stays open
            // between files.
            dbManager.openDatabase();
            dbManager.insertOrUpdateRecord(info);
            dbManager.closeDatabase();
        }
    }

    @Override
    public void onFileTypesLoaded(List<FileTypeInfo> fileTypes) {
        Message msg = Message.obtain();
        msg.what = 74;
        msg.obj = fileTypes;
        activity.uiHandler.sendMessage(msg);
    }

    @Override
    public void onPause() {
        activity.uiHandler.sendEmptyMessage(67);
    }

    @Override
    public void onOverallProgress(int progress) {
        Message msg = Message.obtain();
        // Stored before posting, so the activity's progress field is current even before the
        // message is handled.
        activity.progress = progress;
        msg.obj = progress;
        msg.what = 69;
        activity.uiHandler.sendMessage(msg);
    }

    @Override
    public void onComplete() {
        activity.uiHandler.sendEmptyMessage(70);
    }

    @Override
    public void onErrorCode(int code) {
        // The error code is dropped; every error posts the same message 110.
        activity.uiHandler.sendEmptyMessage(110);
    }

    @Override
    public void onReset() {
        activity.uiHandler.sendEmptyMessage(75);
    }

    @Override
    public void onTypeStarted(int type) {
        Message msg = Message.obtain();
        msg.obj = type;
        msg.what = 72;
        activity.uiHandler.sendMessage(msg);
    }

    @Override
    public void onTypeFinished(int type) {
        Message msg = Message.obtain();
        msg.obj = type;
        msg.what = 73;
        activity.uiHandler.sendMessage(msg);
    }
}
