/*
 * Opens record.db for RecordDatabaseManager and creates its single record_info table. Every column
 * except the autoincrement _id is declared TEXT, so numbers such as sizes and install types are
 * stored through TEXT affinity. Any version upgrade drops the table and rebuilds it empty.
 */
package com.transsion.onekeytransfer.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class RecordDatabaseHelper extends SQLiteOpenHelper {
    private static final String CREATE_RECORD_INFO = "CREATE TABLE record_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, file_size TEXT, file_path TEXT, file_type TEXT ,install_type TEXT ,file_counts TEXT ,package_name TEXT ,app_icon_path TEXT );";
    /**
     * The manager that created this helper; it is only stored here.
     */
    final RecordDatabaseManager owner;

    public RecordDatabaseHelper(RecordDatabaseManager owner, Context context, String name, SQLiteDatabase.CursorFactory cursorFactory, int version) {
        super(context, name, cursorFactory, version);
        this.owner = owner;
    }

    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_RECORD_INFO);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every stored record is lost on upgrade, because the table is recreated rather than
        // migrated.
        db.execSQL("DROP TABLE IF EXISTS " + "record_info");
        onCreate(db);
    }
}
