/*
 * Watches the folder that holds one target file and, when a delete in that folder leaves that file
 * missing, reports it by calling onDisconnect on the connection listener and onFailure on the
 * result listener, each only when it is non-null.
 */
package com.transsion.onekeytransfer.transfer;

import android.os.FileObserver;

import com.transsion.onekeytransfer.util.LogUtils;

import java.io.File;

public class FileDeleteObserver extends FileObserver {
    private File file = null;
    private ConnectionListener controller = null;
    private ResultListener deleteListener = null;

    public FileDeleteObserver(ConnectionListener controller, ResultListener listener, File file) {
        // FileObserver watches a directory, so the parent folder is observed and every DELETE
        // event there is checked against the one file.
        super(file.getParent());
        this.file = file;
        this.controller = controller;
        this.deleteListener = listener;
    }

    @Override
    public void onEvent(int event, String path) {
        // Masking with ALL_EVENTS drops flag bits outside that set, so a DELETE still matches its
        // case.
        switch (event & FileObserver.ALL_EVENTS) {
            case FileObserver.DELETE:
                LogUtils.logDebug("FileDeleteObserver", " some file delete: " + path);
                if (!file.exists()) {
                    LogUtils.logDebug("FileDeleteObserver", "come and observed");
                    if (controller != null) controller.onDisconnect();

                    if (deleteListener != null) deleteListener.onFailure();
                }
                break;
            default:
                break;
        }
    }
}
