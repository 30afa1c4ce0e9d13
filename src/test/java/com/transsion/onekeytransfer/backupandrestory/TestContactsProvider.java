/*
 * Tests fill the provider directly with addContact, wipe it with clear, and read it back as text
 * with contacts(). The code under test reaches the same tables through query, insert, update,
 * delete and applyBatch. Any path segment after the table name, such as a row id, is ignored, so
 * only the selection narrows a query, update or delete. Setting batchError makes applyBatch fail
 * before it touches any table.
 */
package com.transsion.onekeytransfer.backupandrestory;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.util.ArrayList;
import java.util.List;

/**
 * Test contacts provider for the "com.android.contacts" authority: the raw_contacts and data
 * tables in an in-memory SQLite database, picked by the first path segment of the uri.
 */
public class TestContactsProvider extends ContentProvider {
    /**
     * Created in onCreate. Every other method assumes onCreate has already run, which
     * Robolectric.setupContentProvider takes care of.
     */
    private SQLiteDatabase db;

    /**
     * When set, applyBatch throws it instead of applying: an OperationApplicationException or a
     * RuntimeException such as SecurityException.
     */
    public Exception batchError;

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so each provider instance starts empty and its
        // rows are gone once the instance is dropped.
        db = SQLiteDatabase.create(null);
        // Only the columns named here exist, so an insert that names any other column makes
        // insertOrThrow throw.
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "account_type TEXT, account_name TEXT, deleted INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "raw_contact_id INTEGER NOT NULL, mimetype TEXT, data1 TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Group-by and having are always null, so the only filtering is through selection and
        // selectionArgs.
        return db.query(uri.getPathSegments().get(0), projection, selection, selectionArgs, null,
                null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // insertOrThrow throws on a row it cannot write instead of returning -1, so a returned uri
        // carries a real row id appended to the request uri.
        return ContentUris.withAppendedId(uri,
                db.insertOrThrow(uri.getPathSegments().get(0), null, values));
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        // The checked exception is rethrown with its own type to fit the throws clause, and any
        // other stored exception is rethrown unchecked.
        if (batchError instanceof OperationApplicationException) {
            throw (OperationApplicationException) batchError;
        }
        if (batchError != null) {
            throw (RuntimeException) batchError;
        }
        // Because the throws above come before this call, a failed batch leaves both tables
        // unchanged. super.applyBatch applies the operations one at a time through this provider's
        // own insert, update and delete.
        return super.applyBatch(operations);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(uri.getPathSegments().get(0), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(uri.getPathSegments().get(0), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Adds one raw contact with a name row and one phone row per number.
     */
    public void addContact(String name, String... numbers) {
        ContentValues values = new ContentValues();
        // The raw contact gets a NULL account_type, and deleted takes its default of 0.
        values.putNull("account_type");
        long id = db.insertOrThrow("raw_contacts", null, values);
        addData(id, StructuredName.CONTENT_ITEM_TYPE, name);
        for (String number : numbers) {
            addData(id, Phone.CONTENT_ITEM_TYPE, number);
        }
    }

    /**
     * Each data row has the shape contacts() reads: mimetype names the kind and data1 holds the
     * value.
     */
    private void addData(long rawContactId, String mimeType, String value) {
        ContentValues values = new ContentValues();
        values.put("raw_contact_id", rawContactId);
        values.put("mimetype", mimeType);
        values.put("data1", value);
        db.insertOrThrow("data", null, values);
    }

    /**
     * AUTOINCREMENT keeps ids growing after these deletes, so contacts recreated by a restore get
     * new ids. contacts() orders by _id, so they still print in restore order.
     */
    public void clear() {
        db.delete("data", null, null);
        db.delete("raw_contacts", null, null);
    }

    /**
     * One "name: number, number" line per raw contact, in insert order.
     */
    public List<String> contacts() {
        List<String> result = new ArrayList<String>();
        // Ordering both cursors by _id gives insert order for contacts and for the numbers within
        // each contact.
        Cursor raw = db.query("raw_contacts", new String[]{"_id"}, null, null, null, null, "_id");
        while (raw.moveToNext()) {
            String name = "";
            StringBuilder numbers = new StringBuilder();
            Cursor data = db.query("data", new String[]{"mimetype", "data1"},
                    "raw_contact_id=?", new String[]{raw.getString(0)}, null, null, "_id");
            while (data.moveToNext()) {
                // If a contact has several name rows, the last one wins. A contact without one
                // prints with an empty name, and rows of other mimetypes are skipped.
                if (StructuredName.CONTENT_ITEM_TYPE.equals(data.getString(0))) {
                    name = data.getString(1);
                } else if (Phone.CONTENT_ITEM_TYPE.equals(data.getString(0))) {
                    numbers.append(numbers.length() > 0 ? ", " : "").append(data.getString(1));
                }
            }
            data.close();
            // A contact named N with numbers 1 and 2 becomes "N: 1, 2", and one with no numbers
            // becomes "N: ".
            result.add(name + ": " + numbers);
        }
        raw.close();
        return result;
    }
}
