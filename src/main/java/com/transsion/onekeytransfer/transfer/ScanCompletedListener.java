/*
 * Relays the end of a media scan started by FileReceiver, calling the owner's TransferCallback
 * onReset when one is set, whatever path or URI the scan reports.
 */
package com.transsion.onekeytransfer.transfer;

import android.media.MediaScannerConnection;
import android.net.Uri;

class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
    final FileReceiver owner;

    ScanCompletedListener(FileReceiver owner) {
        this.owner = owner;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        if (owner.listener != null) owner.listener.onReset();
    }
}
