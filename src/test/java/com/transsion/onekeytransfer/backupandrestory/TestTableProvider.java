/*
 * Subclasses pass a table name and a column list. onCreate builds that table with an extra
 * autoincrement _id, and each provider method then works on it with the caller's selection alone,
 * so a uri's path or id never narrows a query, update or delete.
 */
package com.transsion.onekeytransfer.backupandrestory;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Test stand-in for a system provider that Robolectric lacks: one table in an in-memory SQLite
 * database, whatever the path of the uri.
 */
public abstract class TestTableProvider extends ContentProvider {
    private final String table;
    private final String columns;
    protected SQLiteDatabase db;

    protected TestTableProvider(String table, String columns) {
        this.table = table;
        this.columns = columns;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // table and columns go into the SQL as given, so the column list must be valid SQLite and
        // _id is always the first column.
        db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + columns + ")");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row id is appended to the uri the caller passed, whatever folder that uri names.
        return ContentUris.withAppendedId(uri, db.insert(table, null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table, values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
