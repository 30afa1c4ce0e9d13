/*
 * Serves content-provider calls from an in-memory SQLite database that holds four tables of
 * identical columns. Each provider call goes to the table named by the uri's second path segment.
 * onCreate has to run before add or any provider call, because it creates both the database and
 * the tables. Tests seed rows through add, and the code under test reads them back through query.
 */
package com.transsion.onekeytransfer.fileselector;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Test media provider for the "media" authority: tables images, audio, video and file in an
 * in-memory SQLite database, picked by the second path segment of the uri
 * (content://media/external/images/media ...).
 */
public class TestMediaProvider extends ContentProvider {
    /**
     * These names are also the only second path segments that table(uri) can resolve to an
     * existing table.
     */
    private static final String[] TABLES = {"images", "audio", "video", "file"};
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so every provider instance starts empty and
        // keeps nothing once it is closed.
        db = SQLiteDatabase.create(null);
        for (String table : TABLES) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, "
                    + "_display_name TEXT, date_modified INTEGER, _size INTEGER, mime_type TEXT, "
                    + "is_music INTEGER, is_drm INTEGER, date_added INTEGER, datetaken INTEGER, duration INTEGER)");
        }
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    /**
     * Adds a row for a file on disk to the table ("images", "audio", "video" or "file").
     */
    public void add(String table, String path, long size, String mimeType) {
        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("_size", size);
        values.put("mime_type", mimeType);
        // Every row added here is flagged as music, whichever table it goes to, so selections that
        // filter on is_music match it.
        values.put("is_music", 1);
        // Throws SQLException on failure, such as an unknown table name, instead of returning -1
        // as insert does.
        db.insertOrThrow(table, null, values);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // db.insert returns -1 on failure, so a failed insert comes back as a uri ending in /-1
        // rather than as an exception.
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
