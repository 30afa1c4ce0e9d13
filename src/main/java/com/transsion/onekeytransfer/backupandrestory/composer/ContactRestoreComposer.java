/*
 * Restores contacts from the file named contact in the given directory. init counts the
 * BEGIN:VCARD lines to find the total. A single composeNext call then parses the whole file
 * through RestoreVCardEntryCommitter and sets done, so isAfterLast ends the loop after that one
 * call. Both steps report error code 3 when the file cannot be read.
 */
package com.transsion.onekeytransfer.backupandrestory.composer;

import android.content.Context;

import com.android.vcard.VCardParser;
import com.transsion.onekeytransfer.backupandrestory.listener.EngineListener;
import com.transsion.onekeytransfer.backupandrestory.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 联系人恢复
 */
public class ContactRestoreComposer extends Composer {
    private static final String TAG = "onekey_transfer/ContactRestoreComposer";

    /**
     * Number of vCards in the file; RestoreVCardEntryCommitter divides by it for the percent.
     */
    int count;
    /**
     * Set only by composeNext, so the loop that checks isAfterLast stops after one composeNext
     * call.
     */
    private boolean done;

    public ContactRestoreComposer(Context context, String directory, EngineListener reporter) {
        super(context);
        setReporter(reporter);
        setDirectory(directory);
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public int getCount() {
        return count;
    }

    /**
     * Counts the BEGIN:VCARD lines of the contact file; a missing or unreadable file fails init
     * and reports error code 3.
     */
    @Override
    public boolean init() {
        // Reset here so that a repeated init counts from zero and makes composeNext run again.
        count = 0;
        done = false;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(getFile())));
            String line;
            while ((line = reader.readLine()) != null) {
                // Only lines that begin exactly with BEGIN:VCARD are counted, so a line with
                // leading whitespace does not add to the total.
                if (line.startsWith("BEGIN:VCARD")) {
                    count++;
                }
            }
        } catch (IOException e) {
            // A missing file raises FileNotFoundException, which is an IOException and is handled
            // here.
            Logger.logDebug(TAG, "init failed" + e.toString());
            if (reporter != null)
                reporter.onError(getType(), 3);
            return false;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Logger.logDebug(TAG, "init count " + count);
        return true;
    }

    /**
     * Parses the whole file in one step; each vCard is committed as the parser reaches its end.
     */
    @Override
    public boolean composeNext() {
        boolean result = false;
        RestoreVCardEntryCommitter committer = new RestoreVCardEntryCommitter(this,
                mContext.getContentResolver());
        VCardParser parser = new VCardParser();
        committer.setParser(parser);
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(getFile());
            // The file is opened again here, separately from the read in init.
            parser.parse(stream, committer);
            result = true;
        } catch (IOException e) {
            Logger.logDebug(TAG, "composeNext " + e.toString());
            if (reporter != null)
                reporter.onError(getType(), 3);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Taken from the committer even when parsing failed, so it reflects the entries committed
        // before the error.
        entryCount = committer.getCommittedCount();
        // Set whether or not the parse succeeded, so a failed restore still ends the loop.
        done = true;
        Logger.logDebug(TAG, "composeNext committed " + entryCount + " of " + count);
        return result;
    }

    @Override
    public boolean isAfterLast() {
        return done;
    }

    private File getFile() {
        // The contact file name is fixed and sits directly inside the directory.
        return new File(directory + File.separator + "contact");
    }
}
