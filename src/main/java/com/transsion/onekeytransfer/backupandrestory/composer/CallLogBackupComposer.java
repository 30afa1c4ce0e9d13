/*
 * Writes every call log row to a text file named calllog in the composer's directory. init queries
 * all call log rows and records their count. onStart creates the file and writes a COUNTS header
 * from that count. Each composeNext writes the cursor's current row as one record, moves the
 * cursor on, counts successful writes and reports progress. The caller repeats composeNext until
 * isAfterLast, then onEnd closes the cursor and the stream, so the required order is init,
 * onStart, composeNext, onEnd.
 */
package com.transsion.onekeytransfer.backupandrestory.composer;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import com.transsion.onekeytransfer.backupandrestory.listener.EngineListener;
import com.transsion.onekeytransfer.backupandrestory.log.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 通话记录备份
 */
public class CallLogBackupComposer extends Composer {
    private static final String TAG = "onekey_transfer/CalllogBackupComposer";

    /**
     * Counts rows handled by writeEntry, failed writes included, and is compared with count to
     * find the last row.
     */
    private int index;
    private OutputStream outputStream;
    private Cursor cursor;
    /**
     * Row count taken in init, or 0 when the query gave no cursor.
     */
    private int count;

    public CallLogBackupComposer(Context context, EngineListener engineReporter) {
        super(context);
        setReporter(engineReporter);
    }

    /**
     * Type 1 marks call log work in reporter callbacks, the same value the restore composer uses.
     */
    public int getType() {
        return 1;
    }

    /**
     * Builds one six-line record, each line ending in CRLF; for example number 123, date 1000,
     * type 2 and duration 30 give BEGIN:CALLLOG, NUMBER:123, DATE:1000, DURATION:30, TYPE:2 and
     * END:CALLLOG, and a null number is written as the text null.
     */
    public String formatEntry(String number, long date, int type, String duration) {
        return ("BEGIN:CALLLOG\r\n"
                + "NUMBER:" + number + "\r\n"
                + "DATE:" + date + "\r\n"
                + "DURATION:" + duration + "\r\n"
                + "TYPE:" + type + "\r\n"
                + "END:CALLLOG\r\n");
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public boolean init() {
        // Returns false only when the query throws; a null cursor without an exception still
        // returns true with count 0.
        boolean result = true;
        index = 0;
        try {
            cursor = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null,
                    null, null);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        if (null != cursor) {
            // Puts the cursor on the first row so the first writeEntry reads it; on an empty
            // cursor isAfterLast is already true, so no row is written.
            cursor.moveToFirst();
            count = cursor.getCount();
        } else {
            count = 0;
        }
        return result;
    }

    @Override
    public boolean composeNext() {
        // Only a successful write raises entryCount, but progress is reported for every row,
        // failed or not.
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

        // The column reads assume the cursor is on a valid row, so the caller must check
        // isAfterLast first.
        String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
        long date = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));
        int type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
        String duration = cursor.getString(cursor.getColumnIndex(CallLog.Calls.DURATION));

        try {
            // index is raised before the write, so a row that fails still counts toward reaching
            // count.
            index++;
            // With no stream, which happens when onStart could not create the file, the row is
            // skipped as a failed write.
            if (null != outputStream) {
                outputStream.write(formatEntry(number, date, type, duration).getBytes());
                result = true;
                if (index == count) {
                    Logger.logDebug(TAG, "mIndex==mCount");
                    // trailing blank line after the last entry
                    outputStream.write("\r\n".getBytes());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger.logDebug(TAG, " implementComposeOneEntity  IOException e" + e.toString());
        }

        // The cursor moves on even after a failed write, so a bad row is not read again.
        cursor.moveToNext();

        return result;
    }

    @Override
    public boolean isAfterLast() {
        return cursor.isAfterLast();
    }

    @Override
    public void onStart() {
        super.onStart();
        String fileName = directory + File.separator + "calllog";
        setFileName(fileName);
        setLabel("calllog");
        try {
            outputStream = new FileOutputStream(new File(fileName));
            // The header gives the row count from init, so init must run before onStart; the
            // restore side parses this first line as the entry total.
            outputStream.write(("COUNTS:" + getCount() + "\r\n").getBytes());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Logger.logDebug(TAG, "onStart e" + e.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEnd() {
        Logger.logDebug(TAG, "onend");
        if (null != cursor) {
            cursor.close();
            cursor = null;
        }
        if (outputStream != null) {
            try {
                // Flushes buffered bytes before the stream is closed.
                outputStream.flush();
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                Logger.logDebug(TAG, "onend" + e.toString());
            }
        }

    }

}
