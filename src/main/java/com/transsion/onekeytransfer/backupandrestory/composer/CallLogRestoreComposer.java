/*
 * Reads the calllog file written by the backup composer and inserts its records into the call log
 * provider in batches. init opens the file and parses the entry total from the COUNTS header. Each
 * composeNext has readEntries turn up to 50 records into insert operations, applies them as one
 * batch, adds the inserted records to entryCount and reports a percentage. The fields index,
 * success and ended, which readEntries and applyOperations update, decide when isAfterLast ends
 * the loop. onEnd clears the reporter and closes the reader.
 */
package com.transsion.onekeytransfer.backupandrestory.composer;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.CallLog;

import com.transsion.onekeytransfer.backupandrestory.listener.EngineListener;
import com.transsion.onekeytransfer.backupandrestory.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * 通话记录恢复
 */
public class CallLogRestoreComposer extends Composer {
    private static final String TAG = "onekey_transfer/CalllogRestoreComposer";
    // entries collected per batch
    private static final int MAX_ENTRIES = 50;

    /**
     * Holds one batch of inserts; it is created on first use and cleared after each applyBatch,
     * whether the batch succeeded or failed.
     */
    private ArrayList<ContentProviderOperation> operations;
    private BufferedReader reader;
    /**
     * Entry total from the header line.
     */
    private int count;
    /**
     * Records read so far across all batches, raised at each END line.
     */
    private int index;
    /**
     * Cleared by any failure and never set back, so one failure stops the whole restore.
     */
    private boolean success = true;
    /**
     * Set when the reader reaches end of file.
     */
    private boolean ended;

    public CallLogRestoreComposer(Context context, String directory, EngineListener reporter) {
        super(context);
        setReporter(reporter);
        setDirectory(directory);
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public boolean init() {
        boolean result = false;
        index = 0;
        Logger.logDebug(TAG, "begin init:");

        try {
            File file = new File(directory + File.separator + "calllog");
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));

            // The header is parsed after the seven-character prefix, so COUNTS:12 gives 12; a
            // missing file, an empty file or a non-numeric value lands in the catch, reports error
            // code 3 and returns false.
            count = Integer.parseInt(reader.readLine().substring("COUNTS:".length()));
            Logger.logDebug(TAG, "mcount =" + count);
            result = true;
        } catch (Exception e) {
            success = false;
            e.printStackTrace();
            if (reporter != null)
                reporter.onError(getType(), 3);
            Logger.logDebug(TAG, "init failed" + e.toString());
        }
        Logger.logDebug(TAG, "result onend " + result);
        return result;
    }

    @Override
    public boolean composeNext() {
        // The index before the batch gives the batch size: reading from 50 up to 100 adds 50 to
        // entryCount, and only when the batch was applied.
        int before = index;
        boolean result = applyOperations();
        if (result) {
            this.entryCount += index - before;
        }
        if (reporter != null) {
            // Percent of records read; for example index 75 of count 150 reports 50.
            int percent = this.index * 100 / count;
            reporter.onPercent(1, percent);
        }
        return result;
    }

    public boolean applyOperations() {
        boolean result = false;
        // With a total of 0 nothing is read and false is returned.
        if (count > 0) {
            // readEntries returns the shared success flag, so any earlier failure also skips this
            // batch.
            if (readEntries()) {
                result = true;
                try {
                    mContext.getContentResolver().applyBatch(CallLog.AUTHORITY, operations);
                    Logger.logDebug(TAG, "applybatch endmoperationlist siez" + operations.size());
                } catch (RemoteException e) {
                    success = false;
                    result = false;
                    if (reporter != null)
                        reporter.onError(getType(), 1);
                    e.printStackTrace();
                    Logger.logDebug(TAG, "implementComposeOneEntity" + e.toString());
                } catch (OperationApplicationException e) {
                    success = false;
                    result = false;
                    if (reporter != null)
                        reporter
                                .onError(getType(), 2);
                    e.printStackTrace();
                    Logger.logDebug(TAG, "implementComposeOneEntity" + e.toString());
                } catch (Exception e) {
                    success = false;
                    result = false;
                    e.printStackTrace();
                    if (reporter != null)
                        reporter.onError(getType(), 3);
                    Logger.logDebug(TAG, "implementComposeOneEntity" + e.toString());
                } finally {
                    // Clearing here means the next batch starts empty even after a failed apply.
                    operations.clear();
                }
            } else {
                result = false;
            }
        }
        Logger.logDebug(TAG, "implementComposeOneEntity  result" + result);
        return result;
    }

    private boolean readEntries() {
        try {

            if (operations == null) {
                Logger.logDebug(TAG, "create mOperationList");
                operations = new ArrayList<ContentProviderOperation>();
            }

            Logger.logDebug(TAG, "getCalllogRestoreEntry begin");

            int countEntry = 0;
            String line = null;
            // One values object is reused for all records and cleared at each END, so a record
            // missing a line gets no value for that column.
            ContentValues values = new ContentValues();
            // countEntry is checked before readLine, so once 50 records are complete no further
            // line is read.
            while (countEntry < MAX_ENTRIES && (line = reader.readLine()) != null) {
                if (line.startsWith("BEGIN:")) {
                }

                if (line.startsWith("NUMBER:")) {
                    // Values are stored as the raw text after the prefix, including date, duration
                    // and type.
                    values.put("number", line.substring("NUMBER:".length()));
                }

                if (line.startsWith("DATE:")) {
                    values.put("date", line.substring("DATE:".length()));
                }
                if (line.startsWith("DURATION:")) {
                    values.put("duration", line.substring("DURATION:".length()));
                }
                if (line.startsWith("TYPE:")) {
                    values.put("type", line.substring("TYPE:".length()));
                }

                // Any line starting with END: completes a record and adds an insert that lets the
                // provider yield between operations.
                if (line.startsWith("END:")) {
                    operations.add(ContentProviderOperation
                            .newInsert(CallLog.Calls.CONTENT_URI).withValues(values)
                            .withYieldAllowed(true).build());
                    values.clear();
                    countEntry++;
                    index++;
                    // Stops at the header total, so the trailing blank line is not read; ended
                    // stays false and isAfterLast ends through index instead.
                    if (index == count) {
                        Logger.logDebug(TAG, "break:");
                        break;
                    }

                }
            }
            // A file that ends before the header count ends the restore with the entries it held.
            ended = line == null;

        } catch (Exception e) {
            success = false;
            Logger.logDebug(TAG, "getCalllogRestoreEntry  exception" + e.toString());
            e.printStackTrace();
            if (reporter != null) {
                reporter.onError(getType(), 3);
            }
        }
        // Returns the shared flag, which stays false after any earlier failure.
        return success;
    }

    @Override
    public boolean isAfterLast() {
        Logger.logDebug(TAG, "isAfterLast  mindex =" + index + "mcount:" + count);
        // Any failure or the end of the file ends the restore too, since RestoreThread loops on
        // this alone.
        return !success || ended || index >= count;
    }

    @Override
    public void onEnd() {
        // super.onEnd clears the reporter before the reader is closed.
        super.onEnd();
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Logger.logDebug(TAG, "onEnd()");
    }

}
