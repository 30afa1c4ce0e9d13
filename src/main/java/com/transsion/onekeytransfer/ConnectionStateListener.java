/*
 * Wi-Fi listener that acts only when the connection drops: it fails the current send, stops an
 * unfinished backup and the scan task, then posts message 71 to the fragment's taskHandler.
 */
package com.transsion.onekeytransfer;

import com.transsion.onekeytransfer.reciver.WifiStateListener;

class ConnectionStateListener implements WifiStateListener {
    final TransferFragment fragment;

    ConnectionStateListener(TransferFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEnable() {}
    @Override
    public void onDisEnable() {}
    @Override
    public void handleScanResult() {}
    @Override
    public void onConnect() {}

    @Override
    public void onDisConnect() {
        if (fragment.transferTask != null) {
            fragment.transferTask.onFailure();
        }
        // A finished backup is left alone; only a running one is cancelled and destroyed.
        if (!fragment.isBackupFinished && fragment.backupManager != null) {
            fragment.backupManager.cancel();
            fragment.backupManager.destroy();
        }
        if (fragment.scanTask != null && !fragment.scanTask.isCancelled()) {
            fragment.scanTask.cancel(true);
        }
        fragment.taskHandler.sendEmptyMessage(71);
    }
}
