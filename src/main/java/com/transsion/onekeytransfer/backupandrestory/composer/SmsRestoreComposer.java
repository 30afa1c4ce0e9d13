/*
 * Restores messages from the sms file in the directory. init checks that this app is the default
 * SMS app and reads the COUNTS header. Each composeNext then reads up to 50 records and inserts
 * them, each into the folder for its type, with one applyBatch, and reports a percent. Reading
 * stops at the header count, at the end of the file, or after the first failure, and onEnd closes
 * the reader.
 */
package com.transsion.onekeytransfer.backupandrestory.composer;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.Telephony;

import com.transsion.onekeytransfer.backupandrestory.listener.EngineListener;
import com.transsion.onekeytransfer.backupandrestory.log.Logger;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * 短信恢复, reading the file that SmsComposer writes.
 */
public class SmsRestoreComposer extends Composer {
    private static final String TAG = "onekey_transfer/SmsRestoreComposer";
    // entries collected per batch
    private static final int MAX_ENTRIES = 50;

    /**
     * Reused across batches and cleared in applyOperations' finally block, so a failed batch's
     * operations are not carried into the next batch.
     */
    private ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
    private BufferedReader reader;
    private int count;
    /**
     * Number of records read across all batches so far. It drives the percent and the stop test in
     * isAfterLast.
     */
    private int index;
    /**
     * Starts true. Any failure sets it to false, and isAfterLast then ends the loop.
     */
    private boolean success = true;
    // set when the file ends before the header count is reached
    private boolean ended;

    public SmsRestoreComposer(Context context, String directory, EngineListener reporter) {
        super(context);
        setReporter(reporter);
        setDirectory(directory);
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public int getCount() {
        return count;
    }

    /**
     * Fails with error code 6 when this app is not the default SMS app, since only that app may
     * write messages, and with 3 when the file is missing or its header is bad.
     */
    @Override
    public boolean init() {
        index = 0;
        // When no app holds the default role, getDefaultSmsPackage returns null, equals gives
        // false, and init fails with code 6.
        if (!mContext.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(mContext))) {
            Logger.logDebug(TAG, "not the default sms app");
            success = false;
            if (reporter != null)
                reporter.onError(getType(), 6);
            return false;
        }
        try {
            File file = new File(directory + File.separator + "sms");
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            // A header such as COUNTS:120 gives 120. An empty file makes readLine return null, and
            // the NullPointerException is caught below as code 3.
            count = Integer.parseInt(reader.readLine().substring("COUNTS:".length()));
            Logger.logDebug(TAG, "count =" + count);
            return true;
        } catch (Exception e) {
            success = false;
            e.printStackTrace();
            if (reporter != null)
                reporter.onError(getType(), 3);
            Logger.logDebug(TAG, "init failed" + e.toString());
            return false;
        }
    }

    @Override
    public boolean composeNext() {
        // entryCount grows once per successful batch, not per message. For example, 120 messages
        // restore in batches of 50, 50 and 20, so entryCount ends at 3.
        boolean result = applyOperations();
        if (result) {
            this.entryCount++;
        }
        if (reporter != null) {
            // The percent comes from records read. After the first batch of 120, it is 50 * 100 /
            // 120, which is 41 in integer division.
            reporter.onPercent(getType(), this.index * 100 / count);
        }
        return result;
    }

    /**
     * Inserts the next batch of messages. Error codes: 1 remote failure, 2 rejected operation,
     * 3 anything else, including a damaged file.
     */
    private boolean applyOperations() {
        boolean result = false;
        try {
            // Parse errors such as NumberFormatException are not caught inside readEntries and
            // land in the last branch as code 3. If the file ends partway through a batch, the
            // records already read are still applied.
            readEntries();
            mContext.getContentResolver().applyBatch(Telephony.Sms.CONTENT_URI.getAuthority(),
                    operations);
            result = true;
        } catch (RemoteException e) {
            success = false;
            if (reporter != null)
                reporter.onError(getType(), 1);
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            success = false;
            if (reporter != null)
                reporter.onError(getType(), 2);
            e.printStackTrace();
        } catch (Exception e) {
            success = false;
            if (reporter != null)
                reporter.onError(getType(), 3);
            e.printStackTrace();
        } finally {
            operations.clear();
        }
        Logger.logDebug(TAG, "applyOperations result " + result);
        return result;
    }

    private void readEntries() throws IOException {
        int countEntry = 0;
        int type = 0;
        ContentValues values = new ContentValues();
        String line;
        // The header count stops the reading, so any records after the first count records in the
        // file are never read.
        while (countEntry < MAX_ENTRIES && index < count) {
            line = reader.readLine();
            if (line == null) {
                ended = true;
                break;
            }
            // BEGIN:SMS lines match no branch and are skipped. A record without a TYPE line keeps
            // type 0 and goes to the whole table.
            if (line.startsWith("TYPE:")) {
                type = Integer.parseInt(line.substring("TYPE:".length()));
                values.put(Telephony.Sms.TYPE, type);
            } else if (line.startsWith("ADDRESS:")) {
                // The number after ADDRESS: is the length of the text, which readText reads from
                // the lines that follow.
                values.put(Telephony.Sms.ADDRESS, readText(line.substring("ADDRESS:".length())));
            } else if (line.startsWith("DATE:")) {
                values.put(Telephony.Sms.DATE, Long.parseLong(line.substring("DATE:".length())));
            } else if (line.startsWith("READ:")) {
                values.put(Telephony.Sms.READ, Integer.parseInt(line.substring("READ:".length())));
            } else if (line.startsWith("BODY:")) {
                values.put(Telephony.Sms.BODY, readText(line.substring("BODY:".length())));
            } else if (line.startsWith("END:")) {
                operations.add(ContentProviderOperation.newInsert(folderUri(type))
                        .withValues(values).build());
                values = new ContentValues();
                type = 0;
                countEntry++;
                index++;
            }
        }
    }

    /**
     * Reads a text value of the given length in chars and the line break after it.
     */
    private String readText(String length) throws IOException {
        // Reads raw chars rather than lines, so line breaks inside the text are kept. For example,
        // BODY:5 followed by hi, CRLF, x reads those 5 chars, and the readLine below then consumes
        // the CRLF that ends the value.
        char[] text = new char[Integer.parseInt(length)];
        int read = 0;
        while (read < text.length) {
            // A read can return fewer chars than asked for, hence the loop. Reaching the end of
            // the stream before the full length means the file is cut short.
            int n = reader.read(text, read, text.length - read);
            if (n < 0) {
                throw new EOFException();
            }
            read += n;
        }
        // Consumes the CRLF that SmsComposer writes after each text value.
        reader.readLine();
        return new String(text);
    }

    /**
     * The folder of the message type; types without a folder go to the whole table.
     */
    private Uri folderUri(int type) {
        // These are Telephony's type constants 1 to 4: inbox, sent, draft and outbox.
        switch (type) {
            case Telephony.Sms.MESSAGE_TYPE_INBOX:
                return Telephony.Sms.Inbox.CONTENT_URI;
            case Telephony.Sms.MESSAGE_TYPE_SENT:
                return Telephony.Sms.Sent.CONTENT_URI;
            case Telephony.Sms.MESSAGE_TYPE_DRAFT:
                return Telephony.Sms.Draft.CONTENT_URI;
            case Telephony.Sms.MESSAGE_TYPE_OUTBOX:
                return Telephony.Sms.Outbox.CONTENT_URI;
            default:
                return Telephony.Sms.CONTENT_URI;
        }
    }

    /**
     * Ends after the last entry, at the end of the file, or after any failure, so the restore
     * loop always stops.
     */
    @Override
    public boolean isAfterLast() {
        return !success || ended || index >= count;
    }

    @Override
    public void onEnd() {
        super.onEnd();
        // The reader is null when init stopped before opening the file, for example when this app
        // is not the default SMS app.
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
