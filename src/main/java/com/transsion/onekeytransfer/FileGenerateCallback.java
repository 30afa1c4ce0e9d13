/*
 * Takes the result of building the archive to send. On success it wraps the archive in a
 * FileSender that reports through a SendEventHandler, then starts it, or, when the device is no
 * longer connected, deletes the archive, resets the hotspot and shows a loss toast. Error and
 * cancel both post message 71 to the fragment's taskHandler, and a cancelled archive is deleted
 * first.
 */
package com.transsion.onekeytransfer;

import com.transsion.onekeytransfer.transfer.FileSender;
import com.transsion.onekeytransfer.util.ConnectionUtils;
import com.transsion.onekeytransfer.util.FileWriteCallback;
import com.transsion.onekeytransfer.util.LogUtils;
import com.transsion.onekeytransfer.util.ToastUtils;

import java.io.File;

class FileGenerateCallback implements FileWriteCallback {
    final TransferFragment fragment;

    FileGenerateCallback(TransferFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(File zipFile) {
        // Stored on the fragment before the connection check, so disconnect handlers can fail it
        // through transferTask on either branch.
        fragment.transferTask = new FileSender(new SendEventHandler(fragment), zipFile.getPath(), fragment.fileTypes, fragment.activity.ipAddress);
        // When the link to the peer is down the archive is deleted, failure is shown and the
        // hotspot is reset; otherwise the send starts.
        if (fragment.activity != null && !ConnectionUtils.isConnected(fragment.activity)) {
            if (zipFile != null && zipFile.exists()) {
                zipFile.delete();
            }
            fragment.taskHandler.sendEmptyMessage(71);
            fragment.activity.resetWifiHotspot();
            ToastUtils.showToastRes(fragment.activity, R.string.onekey_server_loss_tip);
        } else {
            fragment.transferTask.onSuccess();
        }
        // Released on both branches, since generation has ended either way.
        fragment.activity.fileLoader.release();
        LogUtils.logDebug("FileSendImp", "generate Finish");
    }

    @Override
    public void onError(Exception cause) {
        fragment.taskHandler.sendEmptyMessage(71);
        LogUtils.logDebug("FileSendImp", "generate Error: " + cause.toString());
    }

    @Override
    public void onCancel(File zipFile) {
        if (zipFile != null && zipFile.exists()) {
            zipFile.delete();
        }
        fragment.taskHandler.sendEmptyMessage(71);
    }
}
