/*
 * Commits contacts from a vCard parse. Each parsed entry becomes a raw contact with no account,
 * plus one name row and one row per phone number, all sent in a single applyBatch.
 * getCommittedCount reports how many entries were stored.
 */
package com.transsion.onekeytransfer.backupandrestory.composer;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.android.vcard.VCardEntry;
import com.android.vcard.VCardEntryHandler;
import com.transsion.onekeytransfer.backupandrestory.log.Logger;

import java.util.ArrayList;

/**
 * Writes each parsed vCard into the contacts provider as one raw contact with its name and phone
 * rows.
 */
public class ContactCommitter implements VCardEntryHandler {
    private static final String TAG = "onekey_transfer/ContactCommitter";

    /**
     * The resolver that every batch is applied through.
     */
    private ContentResolver resolver;
    /**
     * Counts only the entries whose batch was applied without an exception.
     */
    private int committedCount;

    public ContactCommitter(ContentResolver resolver) {
        this.resolver = resolver;
    }

    /**
     * One applyBatch per entry; a failed batch is logged and not counted.
     */
    @Override
    public void onEntryCreated(VCardEntry vcard) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // This insert must stay first in the list, because the later rows use a back reference to
        // index 0 to get the new raw contact's id.
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, null)
                .withValue(RawContacts.ACCOUNT_NAME, null)
                .build());
        // A name row is added only when the display name is not empty. With no name and no
        // numbers, the batch inserts a bare raw contact.
        if (!TextUtils.isEmpty(vcard.getDisplayName())) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(StructuredName.DISPLAY_NAME, vcard.getDisplayName())
                    .build());
        }
        // Each number gets its own phone row; an entry with no numbers adds none.
        for (String number : vcard.getPhoneNumbers()) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(Phone.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                    .withValue(Phone.NUMBER, number)
                    .build());
        }
        try {
            // When either exception is thrown, the count is not increased and parsing goes on with
            // the next entry.
            resolver.applyBatch(ContactsContract.AUTHORITY, ops);
            committedCount++;
        } catch (RemoteException e) {
            Logger.logDebug(TAG, "onEntryCreated " + e.toString());
        } catch (OperationApplicationException e) {
            Logger.logDebug(TAG, "onEntryCreated " + e.toString());
        }
    }

    public int getCommittedCount() {
        return committedCount;
    }
}
