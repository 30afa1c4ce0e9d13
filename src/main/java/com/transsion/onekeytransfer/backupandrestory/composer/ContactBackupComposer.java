/*
 * Writes contacts as vCard text to a file named contact by way of the vCard library's
 * VCardComposer. init creates the vCard composer and takes its contact count. onStart opens the
 * file only when that count is above zero. Each composeNext writes one vCard entry, counts a
 * successful write and reports item progress. isAfterLast follows the vCard composer and reads as
 * finished when there is none; onEnd releases the composer and closes the file.
 */
package com.transsion.onekeytransfer.backupandrestory.composer;

import android.content.Context;

import com.android.vcard.VCardComposer;
import com.transsion.onekeytransfer.backupandrestory.listener.EngineListener;
import com.transsion.onekeytransfer.backupandrestory.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 联系人备份
 */
public class ContactBackupComposer extends Composer {
    private static final String TAG = "onekey_transfer/ContactBackupComposer";

    private VCardComposer vCardComposer;
    private int count;
    /**
     * Stays null when there are no contacts or the file could not be opened; writeEntry then
     * reports each entry as failed.
     */
    FileOutputStream outputStream;

    public ContactBackupComposer(Context context, EngineListener engineReporter) {
        super(context);
        setReporter(engineReporter);
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public int getCount() {
        Logger.logDebug(TAG, "getCount():" + count);
        return count;
    }

    @Override
    public boolean init() {
        boolean result = true;
        count = 0;
        // A new vCard composer is built on each init; if its init fails the reference is dropped,
        // so isAfterLast returns true and nothing is written.
        vCardComposer = new VCardComposer(mContext, -1073741824, true);
        if (vCardComposer.init(null, null)) {
            if (vCardComposer == null) {
                count = 0;
                return false;
            }
            // The entry total comes from the vCard composer.
            count = vCardComposer.getCount();
        } else {
            vCardComposer = null;
            result = false;
        }
        Logger.logDebug(TAG, "init():" + result + ",count:" + count);
        return result;
    }

    @Override
    public boolean composeNext() {
        boolean result = writeEntry();
        if (result)
            this.entryCount++;
        if (reporter != null) {
            reporter.onItemProgress(getType());
        }
        return result;

    }

    public boolean writeEntry() {
        boolean result = false;
        try {
            // Guards against a dropped composer or one with no entries left.
            if (vCardComposer != null && !vCardComposer.isAfterLast()) {
                String one = vCardComposer.createOneEntry();
                // A null or empty entry is returned as a failure without writing.
                if (one != null && one.length() > 0) {
                    if (null != outputStream) {
                        byte[] tmp = one.getBytes();
                        outputStream.write(tmp, 0, tmp.length);
                        result = true;
                    }
                }

            }
        } catch (IOException e) {
            Logger.logDebug(TAG, "implementComposeOneEntity IOException" + e.toString());
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean isAfterLast() {
        // With no vCard composer, after a failed init or after onEnd, the work reads as finished
        // so the caller's loop stops.
        return (vCardComposer != null) ? vCardComposer.isAfterLast() : true;
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (getCount() > 0) {
            String fileName = directory + File.separator + "contact";
            setFileName(fileName);
            setLabel("contact");
            try {
                // A file that cannot be opened throws FileNotFoundException, an IOException, so
                // the first catch leaves the stream null.
                outputStream = new FileOutputStream(fileName);
            } catch (IOException e) {
                e.printStackTrace();
                Logger.logDebug(TAG, "onStart" + e.toString());
                outputStream = null;
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logDebug(TAG, "onStart" + e.toString());
                Logger.logDebug(TAG, "Exception");
            }
        }
    }

    @Override
    public void onEnd() {
        // super.onEnd clears the reporter first.
        super.onEnd();
        Logger.logDebug(TAG, "onend");
        if (vCardComposer != null) {
            // Terminating and dropping the vCard composer makes isAfterLast return true from here
            // on.
            vCardComposer.terminate();
            vCardComposer = null;
        }
        if (outputStream != null) {
            try {
                outputStream.flush();
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                Logger.logDebug(TAG, "onEnd" + e.toString());
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logDebug(TAG, "onEnd" + e.toString());
            }
        }
    }
}
