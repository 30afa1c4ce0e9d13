/*
 * Receives the media scanner's completion for one path and passes the resulting content uri to the
 * composer that started the scan.
 */
package com.transsion.onekeytransfer.backupandrestory.composer;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.transsion.onekeytransfer.backupandrestory.log.Logger;

class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
    final MediaScanThread scanThread;

    ScanCompletedListener(MediaScanThread scanThread) {
        this.scanThread = scanThread;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        Logger.logDebug(SettingRestoreComposer.TAG, "path,  uri  " + path + "\u3000" + uri);
        // A null uri, as reported for a failed scan, leaves the ringtone unchanged.
        if (uri != null) scanThread.composer.applyRingtoneUri(uri);
    }
}
