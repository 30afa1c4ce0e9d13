/*
 * Backs up the device's saved Wi-Fi networks as JSON in a file named "wlan". init registers this
 * object as the application-wide WlanResultListener and then broadcasts a backup request. The
 * reply broadcast comes back through WifiBackupRestoreReceiver into onBackupResult, which counts
 * the entries, keeps the JSON and fires WlanDataCallback. composeNext then writes whatever JSON is
 * held at that moment, which is "[]" if no reply has arrived, and onEnd removes the listener.
 */
package com.transsion.onekeytransfer.backupandrestory.composer;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.transsion.onekeytransfer.TransferApplication;
import com.transsion.onekeytransfer.backupandrestory.listener.EngineListener;
import com.transsion.onekeytransfer.backupandrestory.log.Logger;
import com.transsion.onekeytransfer.backupandrestory.receiver.WlanResultListener;
import com.transsion.onekeytransfer.util.ReflectHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.ArrayList;

public class WlanBackupComposer extends Composer implements WlanResultListener {

    /**
     * Number of entries in the last backup result that parsed; it stays 0 until one arrives.
     */
    private int wlanCount;
    private boolean done;

    /**
     * Read once when the class loads, and true only when the system property equals "1".
     */
    public final static boolean WIFI_SUPPORTED = ReflectHelper.getSystemProperty("ro.xcloud_wifi_support").equals("1");

    private WlanDataCallback callback;
    /**
     * Starts as an empty JSON array, so a write before any result arrives still produces "[]" in
     * the file.
     */
    private String dataJson = "[]";

    public WlanBackupComposer(Context context, EngineListener listener) {
        super(context);
        setReporter(listener);
    }

    @Override
    public int getType() {
        // ResourceMapper gives type 11 the shared app-data label and icon.
        return 11;
    }

    public void setCallback(WlanDataCallback callback) {
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return wlanCount;
    }

    @Override
    public boolean init() {
        Logger.logDebug("onekey_transfer/WlanBackupComposer", "init");
        // done is never set to true here, so isAfterLast stays false.
        done = false;
        // The listener must be registered before the broadcast goes out, because
        // WifiBackupRestoreReceiver drops any result that arrives while no listener is set.
        TransferApplication.getInstance().setCallback(this);
        Intent intent = new Intent("android.net.wifi.BACKUP");
        // The reply is asynchronous, so init returns true without waiting; the data is only
        // present after onBackupResult has run.
        mContext.sendBroadcast(intent);
        return true;
    }

    @Override
    public boolean composeNext() {
        return writeWlanFile();
    }

    public boolean writeWlanFile() {
        Logger.logDebug("onekey_transfer/WlanBackupComposer", "implement  mdata" + dataJson);
        PrintWriter mPW = null;
        boolean success = false;
        final File wlandata = new File(directory + File.separator + "wlan");
        try {
            // A PrintWriter on a File creates the file or truncates an existing one, so each call
            // replaces the whole content. A FileNotFoundException, for example when the directory
            // does not exist, is the only path that leaves success false.
            mPW = new PrintWriter(wlandata);
            mPW.println(dataJson);
            success = true;
        } catch (FileNotFoundException e) {
            Logger.logError("onekey_transfer/WlanBackupComposer", "FileNotFoundException" + e.toString());
            e.printStackTrace();
        } finally {
            if (mPW != null) {
                mPW.flush();
                mPW.close();
            }
        }
        return success;
    }

    @Override
    public boolean isAfterLast() {
        return done;
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public void onEnd() {
        Logger.logDebug("onekey_transfer/WlanBackupComposer", "onend ");
        super.onEnd();
        // Clearing the application-wide listener stops later result broadcasts from reaching this
        // finished composer.
        TransferApplication.getInstance().setCallback(null);
    }

    /**
     * This composer only backs up, so restore results are ignored.
     */
    @Override
    public void onRestoreResult(boolean result) {
        //do nothing
    }

    @Override
    public void onBackupResult(String resultJson) {
        Logger.logDebug("onekey_transfer/WlanBackupComposer", "onGetbackupInfo  DATA " + resultJson);
        try {
            if (resultJson != null) {
                Gson gson = new Gson();
                java.lang.reflect.Type listType = new WlanListType(this).getType();
                // wlanCount is the number of array elements, so "[{..},{..}]" gives 2. A parse
                // failure is caught below and the callback is skipped, so the data is kept only
                // once it parsed.
                ArrayList<?> initDataList = gson.fromJson(resultJson, listType);
                wlanCount = initDataList.size();
                dataJson = resultJson;
            }
            // This still runs when resultJson is null; in that case the callback fires with the
            // count and data left as they were.
            if (callback != null) {
                callback.onDataReady();
            }
        } catch (Exception e) {
            // The catch covers every exception in the block, including one thrown by onDataReady,
            // so nothing propagates back to the receiver. A parse failure leaves wlanCount and
            // dataJson unchanged.
            Logger.logDebug("onekey_transfer/WlanBackupComposer", e.toString());
        }
    }
}
