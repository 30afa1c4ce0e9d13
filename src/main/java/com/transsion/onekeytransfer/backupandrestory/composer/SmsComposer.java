package com.transsion.onekeytransfer.backupandrestory.composer;

import android.content.Context;
import android.database.Cursor;
import android.provider.Telephony;

import com.transsion.onekeytransfer.backupandrestory.listener.EngineListener;
import com.transsion.onekeytransfer.backupandrestory.log.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * 短信备份
 */
public class SmsComposer extends Composer {
    private static final String TAG = "onekey_transfer/SmsComposer";
    /**
     * Only these five columns are backed up, in the order formatEntry writes them.
     */
    private static final String[] PROJECTION = new String[]{Telephony.Sms.TYPE,
            Telephony.Sms.ADDRESS, Telephony.Sms.DATE, Telephony.Sms.READ, Telephony.Sms.BODY};

    private Writer writer;
    private Cursor cursor;
    private int count;

    public SmsComposer(Context context, EngineListener engineReporter) {
        super(context);
        setReporter(engineReporter);
    }

    /**
     * Type 2 marks SMS; SmsRestoreComposer uses the same value.
     */
    public int getType() {
        return 2;
    }

    /**
     * One record per message, framed by BEGIN and END lines. Address and body are written as
     * their length in chars on the field line, then the text itself and a CRLF, so text holding
     * line breaks reads back whole; a null value has no field line at all.
     */
    private String formatEntry(int type, String address, long date, int read, String body) {
        return "BEGIN:SMS\r\n"
                + "TYPE:" + type + "\r\n"
                + formatText("ADDRESS:", address)
                + "DATE:" + date + "\r\n"
                + "READ:" + read + "\r\n"
                + formatText("BODY:", body)
                + "END:SMS\r\n";
    }

    private String formatText(String name, String value) {
        if (value == null) {
            return "";
        }
        // Example: address "12345" gives "ADDRESS:5", CRLF, "12345", CRLF; a body "hi", newline,
        // "yo" gives "BODY:5" then those five chars. The length counts UTF-16 chars, as
        // SmsRestoreComposer reads them.
        return name + value.length() + "\r\n" + value + "\r\n";
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public boolean init() {
        boolean result = true;
        try {
            // A throw makes init fail with count 0; a null cursor also gives count 0 but init
            // still succeeds.
            cursor = mContext.getContentResolver().query(Telephony.Sms.CONTENT_URI, PROJECTION,
                    null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        if (null != cursor) {
            // Puts the cursor on the first row for writeEntry; on an empty table it lands past the
            // end, so isAfterLast is true at once.
            cursor.moveToFirst();
            count = cursor.getCount();
        } else {
            count = 0;
        }
        return result;
    }

    @Override
    public boolean composeNext() {
        boolean result = writeEntry();
        // entryCount counts only written rows, while progress is reported for every row, failed or
        // not.
        if (result)
            this.entryCount++;
        if (reporter != null) {
            reporter.onItemProgress(getType());
        }
        return result;
    }

    private boolean writeEntry() {
        boolean result = false;
        // All five columns are in PROJECTION, so getColumnIndex finds each one.
        int type = cursor.getInt(cursor.getColumnIndex(Telephony.Sms.TYPE));
        String address = cursor.getString(cursor.getColumnIndex(Telephony.Sms.ADDRESS));
        long date = cursor.getLong(cursor.getColumnIndex(Telephony.Sms.DATE));
        int read = cursor.getInt(cursor.getColumnIndex(Telephony.Sms.READ));
        String body = cursor.getString(cursor.getColumnIndex(Telephony.Sms.BODY));
        try {
            // With no writer, which happens when onStart could not create the file, the row is
            // skipped as a failed write.
            if (null != writer) {
                writer.write(formatEntry(type, address, date, read, body));
                result = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger.logDebug(TAG, "writeEntry IOException " + e.toString());
        }
        // The cursor moves on whatever the write gave, so a failed row is not tried again.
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
        // SmsRestoreComposer and TransferFragment open the same name in the directory.
        String fileName = directory + File.separator + "sms";
        setFileName(fileName);
        setLabel("sms");
        try {
            // UTF-8 is fixed because SmsRestoreComposer reads the file as UTF-8.
            writer = new OutputStreamWriter(new FileOutputStream(new File(fileName)), "UTF-8");
            // The header gives the row count from init, so init must run before onStart.
            writer.write("COUNTS:" + getCount() + "\r\n");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Logger.logDebug(TAG, "onStart e" + e.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEnd() {
        super.onEnd();
        Logger.logDebug(TAG, "onend");
        // Either handle can be null after a failed init or onStart, so each is checked on its own.
        if (null != cursor) {
            cursor.close();
            cursor = null;
        }
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
                Logger.logDebug(TAG, "onend" + e.toString());
            }
            writer = null;
        }
    }
}
