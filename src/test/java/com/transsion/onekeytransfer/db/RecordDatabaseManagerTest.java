/*
 * Checks when RecordDatabaseManager's insertOrUpdateRecord replaces an existing row and when it
 * adds a new one. It also checks lookup by package and behaviour after the database is closed.
 * rows() prints each record as name:file_counts:install_type in cursor order. A manager is opened
 * before each test and closed after it.
 */
package com.transsion.onekeytransfer.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;


import com.transsion.onekeytransfer.backupandrestory.model.FeaturePhone.FeatureInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordDatabaseManagerTest {

    private RecordDatabaseManager manager;

    @Before
    public void open() {
        manager = new RecordDatabaseManager(RuntimeEnvironment.getApplication());
        manager.openDatabase();
    }

    @After
    public void close() {
        manager.closeDatabase();
    }

    @Test
    public void contactsAndSmsRowsAreUpdatedByNameAppsByPackage() {
        // In rows(), the third constructor argument shows up as install_type and the fourth as
        // file_counts.
        manager.insertOrUpdateRecord(new FeatureInfo("contact", 0, 0, 3, "1 KB", "/c", null, null, null));
        manager.insertOrUpdateRecord(new FeatureInfo("sms", 2, 0, 4, "2 KB", "/s", null, null, null));
        manager.insertOrUpdateRecord(new FeatureInfo("Game", 7, 0, 1, "5 MB", "/a.apk", null, "/i", "com.game"));

        // This second contact record replaces the first, so contact:3:0 becomes contact:9:1 and
        // keeps its place before sms.
        manager.insertOrUpdateRecord(new FeatureInfo("contact", 0, 1, 9, "3 KB", "/c", null, null, null));
        // Type 7 rows match on package, not on name, so the com.game row is overwritten and its
        // name becomes Game 2.
        manager.insertOrUpdateRecord(new FeatureInfo("Game 2", 7, 1, 1, "6 MB", "/b.apk", null, "/i", "com.game"));

        assertEquals("contact:9:1 sms:4:0 Game 2:1:1", rows());
    }

    @Test
    public void otherTypesAndMissingKeysAlwaysInsert() {
        // Type 3 records are never merged, even with the same name and path, and type 7 records
        // with a null package are added as new rows too.
        manager.insertOrUpdateRecord(new FeatureInfo("pic", 3, 0, 1, "1 KB", "/p", null, null, null));
        manager.insertOrUpdateRecord(new FeatureInfo("pic", 3, 0, 2, "1 KB", "/p", null, null, null));
        manager.insertOrUpdateRecord(new FeatureInfo("app", 7, 0, 1, "1 KB", "/a", null, null, null));
        manager.insertOrUpdateRecord(new FeatureInfo("app", 7, 0, 2, "1 KB", "/a", null, null, null));

        assertEquals("pic:1:0 pic:2:0 app:1:0 app:2:0", rows());
    }

    @Test
    public void installStateByPackageReturnsTheRowName() {
        manager.insertOrUpdateRecord(new FeatureInfo("Game", 7, 0, 1, "5 MB", "/a.apk", null, "/i", "com.game"));

        // On a match the call sets install_type and returns the row's name, which shows up as
        // Game:1:1. An unknown or empty package returns null and changes nothing.
        assertEquals("Game", manager.updateInstallTypeByPackage("com.game", 1));
        assertNull(manager.updateInstallTypeByPackage("com.other", 1));
        assertNull(manager.updateInstallTypeByPackage("", 1));
        assertEquals("Game:1:1", rows());
    }

    @Test
    public void closedDatabaseWritesNothing() {
        manager.closeDatabase();

        // After closeDatabase, an insert returns -1 and queryAllRecords returns null instead of a
        // cursor.
        assertEquals(-1, manager.insertOrUpdateRecord(new FeatureInfo("contact", 0, 0, 3, "1 KB", "/c", null, null, null)));
        assertNull(manager.queryAllRecords());
    }

    private String rows() {
        Cursor cursor = manager.queryAllRecords();
        List<String> rows = new ArrayList<String>();
        while (cursor.moveToNext()) {
            rows.add(cursor.getString(cursor.getColumnIndexOrThrow("name")) + ":"
                    + cursor.getString(cursor.getColumnIndexOrThrow("file_counts")) + ":"
                    + cursor.getString(cursor.getColumnIndexOrThrow("install_type")));
        }
        cursor.close();
        return android.text.TextUtils.join(" ", rows);
    }
}
