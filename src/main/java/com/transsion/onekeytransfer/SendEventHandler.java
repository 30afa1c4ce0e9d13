/*
 * Send-side listener that turns each transfer event into a message on the fragment's taskHandler:
 * 66 idle, 68 file progress, 67 sent, 69 total progress, 70 finished, 71 failed, and 72 and 73 for
 * a file type starting and ending. Progress values and type ids travel as Integer payloads.
 */
package com.transsion.onekeytransfer;

import android.os.Message;

import com.transsion.onekeytransfer.transfer.TransferStateListener;
import com.transsion.onekeytransfer.util.LogUtils;

class SendEventHandler implements TransferStateListener {
    final TransferFragment fragment;

    SendEventHandler(TransferFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onIdle() {
        fragment.taskHandler.sendEmptyMessage(66);
    }

    @Override
    public void onFileProgress(int progress) {
        Message msg = Message.obtain();
        msg.obj = progress;
        msg.what = 68;
        fragment.taskHandler.sendMessage(msg);
    }

    @Override
    public void onSent() {
        fragment.taskHandler.sendEmptyMessage(67);
    }

    @Override
    public void onTotalProgress(int progress) {
        Message msg = Message.obtain();
        // Saved on the fragment before posting, so the latest total is still readable after the
        // message is consumed.
        fragment.savedProgress = progress;
        msg.obj = progress;
        msg.what = 69;
        fragment.taskHandler.sendMessage(msg);
    }

    @Override
    public void onFinished() {
        fragment.taskHandler.sendEmptyMessage(70);
    }

    @Override
    public void onFailed(int errorCode) {
        LogUtils.logDebug("onekey_transferTransferFragment", "errorcoe:" + errorCode);
        // The error code is only logged; every failure reaches the handler as the same message 71.
        fragment.taskHandler.sendEmptyMessage(71);
    }

    @Override
    public void onFileTypeStarted(int type) {
        Message msg = Message.obtain();
        msg.obj = type;
        msg.what = 72;
        fragment.taskHandler.sendMessage(msg);
    }

    @Override
    public void onFileTypeFinished(int type) {
        Message msg = Message.obtain();
        msg.obj = type;
        msg.what = 73;
        fragment.taskHandler.sendMessage(msg);
    }
}
