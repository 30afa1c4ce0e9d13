/*
 * Restores text messages from a line-based JSON backup file into the system SMS provider on a
 * background thread. doInBackground reads a header line with the contact and message counts and
 * skips the contact lines. It parses each message line into SmsData and keeps those that have a
 * number, a date, a body and an accepted type. On every tenth message line it flushes the kept
 * messages through commitBatch, which turns them into provider inserts and applies them as one
 * batch. Progress is a percentage of the header's message count, and outcomes reach the
 * ProgressListener as numeric status codes.
 */
package com.transsion.onekeytransfer.util;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.provider.Telephony;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.transsion.onekeytransfer.backupandrestory.log.Logger;
import com.transsion.onekeytransfer.backupandrestory.model.FeaturePhone.SmsData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class SmsRestoreTask extends AsyncTask<Void, Integer, Boolean> {
    /**
     * Messages accepted since the last commit. commitBatch clears this list only when it actually
     * attempts a batch.
     */
    private ArrayList<SmsData> smsList = new ArrayList<>();
    /**
     * Set by stopRestore. It is checked by the read loop, before a batch is applied, and before
     * progress or the final status is delivered.
     */
    private boolean cancelled;
    /**
     * Message count from the header, used as the progress denominator; zero turns off progress
     * updates.
     */
    private int totalMessages;
    /**
     * Set to 1 in onRestoreFinished whatever the result.
     */
    public int status;
    private ProgressListener listener;
    private File backupFile;
    private Context context;

    /**
     * Insert targets indexed by the folder number chosen in commitBatch: 0 inbox, 1 sent, 2 draft.
     */
    private Uri[] folderUris = new Uri[]{Telephony.Sms.Inbox.CONTENT_URI, Telephony.Sms.Sent.CONTENT_URI, Telephony.Sms.Draft.CONTENT_URI};
    /**
     * Reused across batches and cleared at the start of every commitBatch call.
     */
    private ArrayList<ContentProviderOperation> pendingOperations = new ArrayList<>();

    public SmsRestoreTask(Context context,ProgressListener listener,File file){
        this.context=context;
        this.backupFile=file;
        this.listener=listener;
    }

    private ContentValues buildContentValues(SmsData sms) {
        // kk is the 1-24 hour-of-day field, so midnight is written as 24 in the backup text.
        String pattern = "yyyy/MM/dd kk:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);

        ContentValues values = new ContentValues();
        long dateLong = 0;
        try {
            // If the date cannot be parsed, the listener gets status 10, but the message is still
            // inserted with date 0.
            dateLong = sdf.parse(sms.getDate()).getTime();
        }catch (ParseException e) {
            if (listener != null) {
                listener.onStatusChanged(10);
            }
            Logger.logDebug("onekey_transferRestoreSmsTask", "getSmsContentValues   ParseException" + e.toString());
            e.printStackTrace();
        }
        // The date is stored as a string of epoch milliseconds.
        values.put(Telephony.TextBasedSmsColumns.DATE, String.valueOf(dateLong));
        Logger.logDebug("onekey_transferRestoreSmsTask", "date = " + String.valueOf(dateLong));
        values.put(Telephony.TextBasedSmsColumns.BODY, sms.getContent());
        values.put(Telephony.TextBasedSmsColumns.ADDRESS, sms.getPhoneNum());
        // type 16 marks a draft in the backup file
        if ((sms.getType() == Telephony.Sms.MESSAGE_TYPE_SENT) || (sms.getType() == Telephony.Sms.MESSAGE_TYPE_OUTBOX) ||
                (sms.getType() == 16)) {
            // Outgoing and draft messages are marked read, and incoming ones unread.
            values.put(Telephony.TextBasedSmsColumns.READ, "1");
        } else if (sms.getType() == Telephony.Sms.MESSAGE_TYPE_INBOX) {
            values.put(Telephony.TextBasedSmsColumns.READ, "0");
        } else {
            // Any other type gives null, which commitBatch skips. doInBackground already keeps
            // only these four types.
            values = null;
        }

        return values;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Stays true until a batch fails or an exception is caught. Once it is false, the loop
        // stops and no more progress is published.
        boolean result = true;

        FileInputStream is = null;

        try {
            is = new FileInputStream(backupFile);
            InputStreamReader isReader = new InputStreamReader(is);
            BufferedReader bufferedReader = new BufferedReader(isReader);

            String line = bufferedReader.readLine();
            JSONObject jobj = JSON.parseObject(line);
            int contactCount = jobj.getIntValue("contactsNum");
            totalMessages = jobj.getIntValue("messagesNum");

            int smsIndex = 0;
            // message lines follow the header line and the contact lines
            int lineIndex = 1;
            int lastSmsLine = contactCount + totalMessages;

            line = bufferedReader.readLine();

            while (line != null && !cancelled) {
                if (!result) {
                    break;
                }

                if (lineIndex > contactCount && lineIndex <= lastSmsLine) {
                    SmsData smsinfo = JSON.parseObject(line, SmsData.class);

                    // Incomplete messages and other types are dropped but still counted in
                    // smsIndex, so progress follows lines read, not messages inserted.
                    if (smsinfo.phoneNum != null &&smsinfo.date != null && smsinfo.content != null && (smsinfo.getType() == 16 || smsinfo.getType() == Telephony.TextBasedSmsColumns.MESSAGE_TYPE_SENT || smsinfo.getType() == Telephony.TextBasedSmsColumns.MESSAGE_TYPE_INBOX || smsinfo.getType() == Telephony.TextBasedSmsColumns.MESSAGE_TYPE_OUTBOX)) {
						smsList.add(smsinfo);
					}

                    smsIndex++;

                    // Flushes on every tenth message line. With 25 message lines, commits happen
                    // at 10 and 20, and the last 5 are committed after the loop. If the list is
                    // empty on a tenth line, its messages wait for the next flush.
                    if (smsIndex % 10 == 0 && smsList.size() > 0) {
                        Logger.logDebug("onekey_transferRestoreSmsTask", "BatchAddSms sms while");
                        result = commitBatch();
                    }

                    Logger.logDebug("onekey_transferRestoreSmsTask", "smsIndex " + smsIndex);

                    // Progress counts every message line read, including lines buffered but not
                    // yet inserted.
                    if (result) {
                        publishProgress(smsIndex);
                    }
                }
                Logger.logDebug("onekey_transferRestoreSmsTask", "wlhile  resutl" + result);
                lineIndex++;
                line = bufferedReader.readLine();
            }

            // Commits what is left when the count did not end on a multiple of ten, because an
            // exact multiple was already flushed inside the loop. After stopRestore, commitBatch
            // applies nothing and returns false, so no final progress follows.
            if (smsIndex % 10 != 0 && smsList.size() > 0) {
                Logger.logDebug("onekey_transferRestoreSmsTask", "BatchAddSms sms if");
                result = commitBatch();
            }

            if (result) {
                publishProgress(smsIndex);
            }

        } catch (FileNotFoundException e) {
            // A missing backup file reports status 5. Any other failure, including malformed JSON,
            // reports 10 in the catch below. Both codes are sent from the worker thread.
            Logger.logDebug("onekey_transferRestoreSmsTask", "find not file");
            result = false;
            if (listener != null) {
                listener.onStatusChanged(5);
            }
        } catch (Exception e) {
            result = false;

            if (listener != null) {
                listener.onStatusChanged(10);
            }
            Logger.logDebug("onekey_transferRestoreSmsTask", "getInfo  exception" + e.toString());
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                    Logger.logDebug("onekey_transferRestoreSmsTask", "is.close()");
                }
            } catch (IOException e) {
                e.printStackTrace();
                Logger.logDebug("onekey_transferRestoreSmsTask", "getInfo finally exception" + e.toString());
            }
        }

        return result;
    }

    public void stopRestore() {
        cancelled = true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onRestoreFinished(result);
    }

    /**
     * Runs after doInBackground and sends 1 for success or 2 for failure. It then drops the
     * listener so no later status reaches it. After stopRestore nothing is reported. A 2 can
     * follow an earlier, more specific code such as 5, 6 or 10.
     */
    protected void onRestoreFinished(Boolean result) {
        status = 1;
        if (!cancelled && listener != null) {
            if (result) {
                listener.onStatusChanged(1);
            } else {
                listener.onStatusChanged(2);
            }
            Logger.logDebug("onekey_transferRestoreSmsTask", "post " + result);
            listener = null;
        }
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... smsIndex) {
        onRestoreProgress(smsIndex);
    }

    /**
     * Multiplies before dividing so integer division keeps precision: 7 of 20 gives 35. smsIndex
     * cannot exceed totalMessages, because only that many lines are read as messages, so the value
     * stays between 0 and 100.
     */
    protected void onRestoreProgress(Integer... smsIndex) {
        if (!cancelled && listener != null) {
            if (totalMessages > 0) {
                listener.onProgress(smsIndex[0] * 100 / totalMessages);
                Logger.logDebug("onekey_transferRestoreSmsTask", "updata " + smsIndex[0]);
            }
        }

    }

    /**
     * Builds one insert per buffered message into the folder that matches its type and applies
     * them all in one applyBatch call on the sms authority. Returns true only when the batch was
     * applied. It returns false when nothing could be built, after stopRestore, or when applying
     * throws: RemoteException reports 10, OperationApplicationException reports 6, and any other
     * exception reports 10.
     */
    public boolean commitBatch() {
        boolean result = false;

        if (pendingOperations != null) {
            pendingOperations.clear();
        }

        Logger.logDebug("onekey_transferRestoreSmsTask", " mSmsList  " + smsList.size());
        for (SmsData sms : smsList) {
            Logger.logDebug("onekey_transferRestoreSmsTask", " mSmsList  for" + smsList.size());
            int folder;
            ContentValues values = buildContentValues(sms);

            if (values == null) {
                continue;
            }

            if (sms.getType() == Telephony.Sms.MESSAGE_TYPE_INBOX) {
                folder = 0;
            } else if (sms.getType() == Telephony.Sms.MESSAGE_TYPE_SENT || sms.getType() == Telephony.Sms.MESSAGE_TYPE_OUTBOX) {
                folder = 1;
            } else if (sms.getType() == 16) {
                folder = 2;
            } else {
                continue;
            }

            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(folderUris[folder]);

            builder.withValues(values);
            pendingOperations.add(builder.build());
        }

        Logger.logDebug("onekey_transferRestoreSmsTask", "mOperationList size" + pendingOperations.size() + "  mIsSmsCancel" + cancelled);
        if (pendingOperations.size() > 0 && !cancelled) {
            try {
                context.getContentResolver().applyBatch("sms", pendingOperations);
                result = true;
                Logger.logDebug("onekey_transferRestoreSmsTask", "try  resul" + result);
            } catch (RemoteException e) {

                result = false;

                if (listener != null) {
                    listener.onStatusChanged(10);
                }
                Logger.logDebug("onekey_transferRestoreSmsTask", "BatchAddSms   RemoteException" + e.toString());
                e.printStackTrace();
            } catch (OperationApplicationException e) {

                result = false;

                Logger.logDebug("onekey_transferRestoreSmsTask", "BatchAddSms  OperationApplicationException:" + e.toString());
                if (listener != null) {
                    listener.onStatusChanged(6);
                }
                e.printStackTrace();
            } catch (Exception e) {
                if (listener != null) {
                    listener.onStatusChanged(10);
                }
                Logger.logDebug("onekey_transferRestoreSmsTask", "ex  " + e.toString());
            } finally {
                // The buffer is emptied even when the batch fails, so failed messages are not
                // retried.
                smsList.clear();
                pendingOperations.clear();
                Logger.logDebug("onekey_transferRestoreSmsTask", "try  finally reuslt" + result);
            }
        }
        return result;
    }

}
