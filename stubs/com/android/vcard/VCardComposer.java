/*
 * Stands in for the vCard library's composer (com.android.vcard), which no registry serves.
 * Written here from the app's caller, ContactBackupComposer: one vCard 2.1 text per raw contact,
 * holding its display name and phone numbers as read from the Contacts provider.
 */
package com.android.vcard;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

public class VCardComposer {
    private final ContentResolver resolver;
    private Cursor cursor;

    /**
     * The vCard type and the flag are taken as the caller passes them; this stand-in always
     * writes vCard 2.1.
     */
    public VCardComposer(Context context, int vcardType, boolean careHandlerErrors) {
        resolver = context.getContentResolver();
    }

    /**
     * Selects the raw contacts that are not deleted and match the selection. Returns false when
     * the provider gives no cursor.
     */
    public boolean init(String selection, String[] selectionArgs) {
        String where = RawContacts.DELETED + "=0";
        if (selection != null) {
            where = where + " AND (" + selection + ")";
        }
        cursor = resolver.query(RawContacts.CONTENT_URI, new String[]{RawContacts._ID}, where,
                selectionArgs, RawContacts._ID);
        if (cursor == null) {
            return false;
        }
        cursor.moveToFirst();
        // True even when no raw contact matches; the library's init returns false then.
        return true;
    }

    public int getCount() {
        return cursor != null ? cursor.getCount() : 0;
    }

    public boolean isAfterLast() {
        return cursor == null || cursor.isAfterLast();
    }

    /**
     * Returns the vCard of the current raw contact and moves to the next one.
     */
    public String createOneEntry() {
        String rawContactId = cursor.getString(0);
        cursor.moveToNext();
        String name = "";
        StringBuilder tels = new StringBuilder();
        Cursor data = resolver.query(Data.CONTENT_URI, new String[]{Data.MIMETYPE, Data.DATA1},
                Data.RAW_CONTACT_ID + "=?", new String[]{rawContactId}, Data._ID);
        if (data != null) {
            try {
                while (data.moveToNext()) {
                    String mimeType = data.getString(0);
                    String value = data.getString(1);
                    if (value == null) {
                        continue;
                    }
                    if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        name = value;
                    } else if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        tels.append("TEL:").append(value).append("\r\n");
                    }
                }
            } finally {
                data.close();
            }
        }
        // Names outside ASCII are marked UTF-8, the charset VCardParser reads.
        String charset = isAscii(name) ? "" : ";CHARSET=UTF-8";
        return "BEGIN:VCARD\r\n"
                + "VERSION:2.1\r\n"
                + "N" + charset + ":" + name.replace(";", "\\;") + "\r\n"
                + "FN" + charset + ":" + name + "\r\n"
                + tels
                + "END:VCARD\r\n";
    }

    public void terminate() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    private static boolean isAscii(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) > 0x7f) {
                return false;
            }
        }
        return true;
    }
}
