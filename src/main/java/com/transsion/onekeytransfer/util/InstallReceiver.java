/*
 * Gets silent-install results for one ApkInstallTask and wakes its waiting worker. When the return
 * code is 1, it sets install_type to 1 for the record named after the APK file, then deletes the
 * APK and its media row. Any result marks resultReceived and notifies under the shared lock. When
 * no install service is available, onUnavailable reports onError.
 */
package com.transsion.onekeytransfer.util;

import com.transsion.onekeytransfer.db.RecordDatabaseManager;

import java.io.File;

class InstallReceiver implements SilentInstallCallback {
    final ApkInstallTask task;

    InstallReceiver(ApkInstallTask task) {
        this.task = task;
    }

    @Override
    public void onUnavailable() {
        if (task.callback != null) {
            task.callback.onError();
        }
    }

    @Override
    public void onInstallResult(String packageName, int returnCode) {
        // Holding the shared lock lets notifyAll wake the worker that is waiting in installApks,
        // or tells it through resultReceived that it need not wait.
        synchronized (ApkInstallTask.lock) {
            if (returnCode == 1) {
                // currentApkPath is the path the worker set just before it started this install.
                File apk = new File(task.currentApkPath);
                RecordDatabaseManager recordDatabaseManager = new RecordDatabaseManager(task.context);
                recordDatabaseManager.openDatabase();
                // The record name comes from the APK file name through
                // FileTypeUtils.getFileNameWithoutExtension. No row changes if no record has that
                // name.
                recordDatabaseManager.updateInstallTypeByName(FileTypeUtils.getFileNameWithoutExtension(apk.getName()), 1);
                recordDatabaseManager.closeDatabase();
                if (apk.exists()) {
                    apk.delete();
                    task.deleteMediaRecord(task.currentApkPath);
                }
            }
            // This is set for any return code, so a failed install still lets the worker move on.
            task.resultReceived = true;
            ApkInstallTask.lock.notifyAll();
        }
    }
}
