/*
 * Async task that extracts the transfer APK in the background and, back on the UI thread, offers
 * it through a share chooser as an ACTION_SEND stream. Each exit from onPostExecute sets the
 * activity's shareApkTask back to null, whether extraction failed, building the intent threw or
 * the chooser was started.
 */
package com.transsion.onekeytransfer;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.transsion.onekeytransfer.util.ApkUtils;
import com.transsion.onekeytransfer.util.FileTypeUtils;
import com.transsion.onekeytransfer.util.LogUtils;
import com.transsion.onekeytransfer.util.ToastUtils;

import java.io.File;

class ShareApkTask extends AsyncTask<Void, Void, Void> {

    File apkFile;
    final MainActivity activity;

    ShareApkTask(MainActivity mainActivity) {
        super();
        activity = mainActivity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        apkFile = ApkUtils.extractTransferApk(activity);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // A null file means extraction failed; the user sees the failure toast and nothing is
        // shared.
        if (apkFile == null) {
            Log.e("MainActivity", "getShareApk is null!!!");
            ToastUtils.showToastRes(activity.mTransferApp, R.string.apk_transfer_fail);
            activity.shareApkTask = null;
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            String mimeType = FileTypeUtils.getMimeType(apkFile);
            intent.setType(mimeType);
            Uri uri = null;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                uri = Uri.fromFile(apkFile);
            } else {
                intent.setFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                uri = FileProvider.getUriForFile(activity, "com.transsion.onekeytransfer.fileProvider", apkFile);
            }
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            LogUtils.logDebug("MainActivity", "Share Uri file: " + uri);
            LogUtils.logDebug("MainActivity", "Share file mimetype: " + mimeType);
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_transfer_apk)));

        } catch (Exception e) {
            LogUtils.logError("MainActivity", "share exception  " + e.toString());
            ToastUtils.showToastRes(activity.mTransferApp, R.string.apk_transfer_fail);
        }
        activity.shareApkTask = null;
    }
}
