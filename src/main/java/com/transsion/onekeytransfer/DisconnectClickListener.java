/*
 * Confirm handler for disconnecting: it fails the current send, stops the backup manager and the
 * scan task, posts message 71 when the backup had not finished, and finally switches Wi-Fi off.
 */
package com.transsion.onekeytransfer;

import android.net.wifi.WifiManager;

import com.transsion.onekeytransfer.view.BottomDialogBuilder;

class DisconnectClickListener implements BottomDialogBuilder.OnClickListener {
    final TransferFragment fragment;

    DisconnectClickListener(TransferFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick() {
        if (fragment.transferTask != null) {
            fragment.transferTask.onFailure();
        }
        if (fragment.backupManager != null) {
            fragment.backupManager.cancel();
            fragment.backupManager.destroy();
        }
        if (!fragment.isBackupFinished) {
            fragment.taskHandler.sendEmptyMessage(71);
            if (fragment.backupManager != null) {
                fragment.backupManager.cancel();
                fragment.backupManager.destroy();
            }
        }
        // cancel(true) may interrupt the scan's running thread; the isCancelled check skips a task
        // that was already cancelled.
        if (fragment.scanTask != null && !fragment.scanTask.isCancelled()) {
            fragment.scanTask.cancel(true);
        }
        // Looking up the Wi-Fi service through the application context keeps it from being tied to
        // the activity.
        WifiManager wifiManager = (WifiManager) (fragment.activity.getApplicationContext().getSystemService("wifi"));
        if (wifiManager != null) {
            wifiManager.setWifiEnabled(false);
        }
    }
}
