/*
 * Restores contacts from a backup file on a background thread. The first line is a JSON header
 * whose contactsNum sets how many following lines to read, and each of those lines holds one
 * contact as JSON. Parsed contacts collect in a list, and insertContactsBatch writes them ten at a
 * time, turning each one into a raw contact plus a name row and a phone row inside a single
 * content-provider batch. Progress percentages, the final result and integer error codes go to the
 * ProgressListener. cancel() sets a flag that stops the read loop, skips pending batches and
 * silences later callbacks.
 */
package com.transsion.onekeytransfer.util;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.transsion.onekeytransfer.backupandrestory.log.Logger;
import com.transsion.onekeytransfer.backupandrestory.model.FeaturePhone.ContactData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class ContactRestoreTask  extends AsyncTask<Void,Integer,Boolean>  {
    private static final String TAG = "onekey_transferRestoreContactTask";
    /**
     * Set to 3 when background work starts and to 1 in onPostExecute; it is public so callers can
     * poll it.
     */
    public int status;
    private boolean cancelled;
    private Context context;
    private File backupFile;
    private ProgressListener listener;
    /**
     * Holds the contacts parsed since the last batch; insertContactsBatch empties it after each
     * attempted write.
     */
    private ArrayList<ContactData> contacts = new ArrayList<>();
    /**
     * Copy of the header total, used by onProgressUpdate to turn a contact count into a
     * percentage.
     */
    private int contactsCount;
    private ArrayList<ContentProviderOperation> pendingOperations = new ArrayList<>();


    public ContactRestoreTask(Context context, ProgressListener listener, File backupFile) {
        this.context = context;
        this.backupFile = backupFile;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        status = 3;
        boolean success = true;
        FileInputStream is = null;
        try {
            is = new FileInputStream(backupFile);
            InputStreamReader isr = new InputStreamReader(is);

            BufferedReader br = new BufferedReader(isr);
            String str = br.readLine();
            // An empty file makes str null. That either fails to parse or yields a null object,
            // and the unchecked exception is caught below as a failure.
            JSONObject contactInfo = JSON.parseObject(str);
            int totalCount = contactInfo.getIntValue("contactsNum");
            contactsCount = totalCount;
            int index = 1;
            int count = 0;
            // The loop ends at end of file, on cancel, or after a failed batch. index counts lines
            // read and count counts contacts parsed; the two stay equal while index is within
            // totalCount.
            while ((str = br.readLine()) != null && !cancelled && success) {
                if(index <= totalCount) {
                    ContactData contact = JSON.parseObject(str, ContactData.class);
                    contacts.add(contact);
                    count++;
                    // Each tenth contact flushes the list. A file of 25 contacts writes batches
                    // after contacts 10 and 20, and the last 5 are written by the call after the
                    // loop.
                    if(count % 10 == 0 && contacts.size() > 0) {
                        Logger.logDebug(TAG, "BatchAddContact contact while");
                        success = insertContactsBatch();
                    }
                }

                Logger.logDebug(TAG, "contact index" + count );
                // Progress is published after each line, but only while every batch so far has
                // succeeded.
                if (success) {
                    publishProgress(count);
                }
                // Stops after exactly totalCount lines, so lines beyond the header count are never
                // read. With a count of 0 or less this never matches, and the remaining lines are
                // read but not parsed.
                if(index == totalCount){
                    break;
                }
                index++;
            }
            // Writes the leftover partial batch. When count is a multiple of ten, the list was
            // already emptied by the last in-loop batch.
            if(count % 10 != 0 && contacts.size() > 0) {
                Logger.logDebug(TAG, "BatchAddContact if");
                success = insertContactsBatch();
            }
            if (success) {
                publishProgress(count);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            success = false;
            Logger.logDebug(TAG, "not find");
            // Status 5 tells the listener the backup file could not be opened.
            if (listener != null) {
                listener.onStatusChanged(5);
            }
        } catch (IOException | RuntimeException e) {
            Logger.logDebug(TAG, "io");
            success = false;
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                    Logger.logDebug(TAG, "is.close()");
                    // Returning here also discards any error thrown while reading
                    return success;
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.logDebug(TAG, "getInfo finally exception" + e.toString());
                }
            }
        }
        return success;
    }

    /**
     * Only sets a flag, which the read loop, insertContactsBatch and the UI callbacks check. An
     * applyBatch already in progress still completes.
     */
    public void cancel() {
        cancelled = true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        status = 1;
        // A cancelled task reports nothing. Otherwise status 1 means every batch succeeded and 2
        // means a read or write failure. The listener is then dropped so no further callbacks
        // reach it.
        if (!cancelled && listener != null) {
            if (result) {
                listener.onStatusChanged(1);
            } else {
                listener.onStatusChanged(2);
            }
            Logger.logDebug(TAG, "post " + result);
            listener = null;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (!cancelled && listener != null) {
            if (contactsCount > 0) {
                // Integer percentage: 25 of 40 contacts gives 25*100/40 = 62. The contactsCount
                // check avoids dividing by zero when the header count is 0.
                listener.onProgress(values[0] * 100 / contactsCount);
                Logger.logDebug(TAG, "updata   postion" + values[0]);
            }
        }
    }
    /**
     * Builds three inserts for each pending contact and applies them as one batch on the contacts
     * authority. Returns true only if applyBatch completes, and false when cancelled or on any
     * exception.
     */
    public  boolean insertContactsBatch() {
        if(pendingOperations != null){
            pendingOperations.clear();
        }
        ArrayList< ContentProviderOperation > ops = new ArrayList< ContentProviderOperation >();
        int rawContactInsertIndex = 0;
        for (ContactData contact : contacts){
            // Position of this contact's raw-contact insert within ops. The name and phone rows
            // use it as a back reference, so they attach to the id that insert produces; the
            // second contact gets 3 and the third gets 6.
            rawContactInsertIndex = ops.size();
            Logger.logDebug(TAG, "rawContactInsertIndex =:"+rawContactInsertIndex+" display name = "+contact.name+" phone number = "+contact.phoneNum);
            // Null account type and name create the raw contact without an account.
            // withYieldAllowed on every op lets the provider yield between operations in a long
            // batch.
            ops.add(ContentProviderOperation.newInsert(
                    RawContacts.CONTENT_URI)
                    .withValue(RawContacts.ACCOUNT_TYPE, null)
                    .withValue(RawContacts.ACCOUNT_NAME, null)
                    .withYieldAllowed(true)
                    .build());
            ops.add(ContentProviderOperation.newInsert(
                    ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,rawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(
                            ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contact.name)
                    .withYieldAllowed(true)
                    .build());
            ops.add(ContentProviderOperation.newInsert(
                    ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,
                            contact.phoneNum)
                    .withYieldAllowed(true)
                    .build());
        }
        Logger.logDebug(TAG, "ops size:" + ops.size());
        // When cancelled, no write happens, false is returned and the pending contacts stay in the
        // list.
        if (ops != null && !cancelled) {
            try {
                Logger.logDebug(TAG, "applyBatch");
                context.getContentResolver().applyBatch(ContactsContract.AUTHORITY,ops);
                return true;
            } catch (RemoteException e) {
                // Status 11 reports remote and apply failures, and 7 reports a SecurityException
                // from the provider.
                if(listener != null){
                    listener.onStatusChanged(11);
                }
                Logger.logDebug(TAG, "BatchAddContact exception" + e.toString());
                e.printStackTrace();
                return false;
            } catch (OperationApplicationException e) {
                if(listener != null){
                    listener.onStatusChanged(11);
                }
                Logger.logDebug(TAG, "BatchAddContact OperationApplicationException exception" + e.toString());
                e.printStackTrace();
                return false;
            } catch (SecurityException e) {
                if(listener != null){
                    listener.onStatusChanged(7);
                }
                Logger.logDebug(TAG, "BatchAddContact SecurityException exception" + e.toString());
                return false;
            } catch (Exception e) {
                Logger.logDebug(TAG, "exception e" + e.toString());
                return false;
            } finally {
                // Clears the pending list whether the batch succeeded or failed, so contacts from
                // a failed batch are not retried.
                contacts.clear();
                Logger.logDebug(TAG, "mlist.clear() size " + contacts.size());
                pendingOperations.clear();
            }
        }
        return false;
    }

}
