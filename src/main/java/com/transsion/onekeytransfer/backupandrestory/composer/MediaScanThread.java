/*
 * Runs a media-store scan of one file path on its own thread, using the owning composer's context.
 */
package com.transsion.onekeytransfer.backupandrestory.composer;

import android.media.MediaScannerConnection;

import com.transsion.onekeytransfer.backupandrestory.log.Logger;

class MediaScanThread extends Thread {
    final SettingRestoreComposer composer;
    final String path;

    MediaScanThread(SettingRestoreComposer composer, String path) {
        this.composer = composer;
        this.path = path;
    }

    @Override
    public void run() {
        Logger.logDebug(SettingRestoreComposer.TAG, "path  scanPathToAudio apth" + path);
        // The completion listener keeps a reference to this thread so it can reach the composer
        // when the scan finishes.
        MediaScannerConnection.scanFile(composer.mContext, new String[]{
                path
        }, null, new ScanCompletedListener(this));
    }
}
