/*
 * Checks call log backup and restore against an in-memory call log provider registered under the
 * call log authority. One test runs the full engine path through EngineRuns: rows go out into the
 * backup folder, the table is emptied, and a restore must bring back identical rows. The other
 * tests write a "calllog" file by hand or pass a folder that does not exist. They drive
 * CallLogRestoreComposer on the test thread and check how it ends on a short file and on rejected
 * inserts.
 */
package com.transsion.onekeytransfer.backupandrestory;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import com.transsion.onekeytransfer.backupandrestory.composer.CallLogRestoreComposer;
import com.transsion.onekeytransfer.backupandrestory.engine.EngineRuns;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CallLogBackupRestoreTest {
    /**
     * TemporaryFolder gives each test its own directories and removes them afterwards, so no
     * backup file carries over from one test to the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
    }

    @Test
    public void callLogComesBackThroughBackupAndRestore() throws Exception {
        // Each test registers a new provider instance, so each test starts with an empty in-memory
        // calls table.
        Robolectric.setupContentProvider(TestCallLogProvider.class, CallLog.AUTHORITY);
        addCall("5551234", 1500000000000L, 42, CallLog.Calls.INCOMING_TYPE);
        // A zero duration and a number with a plus sign and spaces make the round trip cover zero
        // values and non-digit characters.
        addCall("+49 30 123", 1500000999000L, 0, CallLog.Calls.MISSED_TYPE);
        // The snapshot is ordered by date, so the final comparison does not depend on the ids or
        // insert order the restore produces.
        List<String> before = calls();
        File dir = folder.newFolder();

        // Type 1 makes EngineRuns build the call log composer, and its counting pass must report
        // both rows.
        assertEquals(2, EngineRuns.backup(context, dir, 1));
        // Emptying the table means every row seen after the restore must come from the backup
        // file.
        resolver.delete(CallLog.Calls.CONTENT_URI, null, null);
        List<String> results = EngineRuns.restore(context, dir, 1);

        // Exactly one result means the call log composer finished once, and true means it reported
        // success.
        assertEquals(Arrays.asList("1:true"), results);
        assertEquals(before, calls());
    }

    @Test
    public void backupEndsWhenTheFileCannotBeCreated() throws Exception {
        Robolectric.setupContentProvider(TestCallLogProvider.class, CallLog.AUTHORITY);
        addCall("5551234", 1500000000000L, 42, CallLog.Calls.INCOMING_TYPE);

        // The "missing" folder is never created, so the backup file cannot be opened. The counting
        // pass still sees the one row. EngineRuns.backup returns only after the backup pass
        // signals its finish, so this also proves that pass ends.
        assertEquals(1, EngineRuns.backup(context, new File(folder.getRoot(), "missing"), 1));
    }

    /**
     * The timeout turns a restore loop that never reaches isAfterLast into a test failure instead
     * of a stuck run.
     */
    @Test(timeout = 20000)
    public void restoreOfAShortFileEndsWithTheCallsItHolds() throws Exception {
        Robolectric.setupContentProvider(TestCallLogProvider.class, CallLog.AUTHORITY);
        File dir = folder.newFolder();
        FileOutputStream out = new FileOutputStream(new File(dir, "calllog"));
        // The header claims two records but the file holds one, so the restore has to stop at end
        // of file, insert that one row and record no error.
        out.write(("COUNTS:2\r\nBEGIN:CALLLOG\r\nNUMBER:5551234\r\nDATE:1\r\nDURATION:2\r\n"
                + "TYPE:1\r\nEND:CALLLOG\r\n").getBytes());
        out.close();
        EngineRuns.ErrorRecorder recorder = new EngineRuns.ErrorRecorder();

        EngineRuns.restoreLikeRestoreThread(new CallLogRestoreComposer(context, dir.getPath(), recorder));

        // The row is in calls() format, number|date|duration|type, built straight from the NUMBER,
        // DATE, DURATION and TYPE lines.
        assertEquals(Arrays.asList("5551234|1|2|1"), calls());
        assertEquals(Arrays.asList(), recorder.errors);
    }

    @Test(timeout = 20000)
    public void restoreEndsWhenInsertIsRejected() throws Exception {
        // With this provider every insert returns null, so the single record in the file cannot be
        // written.
        Robolectric.setupContentProvider(RejectingCallLogProvider.class, CallLog.AUTHORITY);
        File dir = folder.newFolder();
        FileOutputStream out = new FileOutputStream(new File(dir, "calllog"));
        // The file ends with an extra blank line after END:CALLLOG, and the timeout makes the test
        // fail if the restore does not end on it.
        out.write(("COUNTS:1\r\nBEGIN:CALLLOG\r\nNUMBER:5551234\r\nDATE:1\r\nDURATION:2\r\n"
                + "TYPE:1\r\nEND:CALLLOG\r\n\r\n").getBytes());
        out.close();
        EngineRuns.ErrorRecorder recorder = new EngineRuns.ErrorRecorder();

        EngineRuns.restoreLikeRestoreThread(new CallLogRestoreComposer(context, dir.getPath(), recorder));

        // The recorder stores entries as type:code, so this is one error of code 2 for call log
        // type 1, with no extra entry for the trailing blank line.
        assertEquals(Arrays.asList("1:2"), recorder.errors);
    }

    /**
     * The uri returned by insert is ignored. The tests call this helper only while the normal
     * provider is registered.
     */
    private void addCall(String number, long date, int duration, int type) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.DATE, date);
        values.put(CallLog.Calls.DURATION, duration);
        values.put(CallLog.Calls.TYPE, type);
        resolver.insert(CallLog.Calls.CONTENT_URI, values);
    }

    /**
     * Rows print as number|date|duration|type, sorted by date. _id is left out of the projection,
     * so restored rows compare equal even with new ids.
     */
    private List<String> calls() {
        List<String> rows = new ArrayList<String>();
        Cursor c = resolver.query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls.NUMBER,
                CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.TYPE}, null, null, "date");
        while (c.moveToNext()) {
            rows.add(c.getString(0) + "|" + c.getLong(1) + "|" + c.getInt(2) + "|" + c.getInt(3));
        }
        c.close();
        return rows;
    }

    /** A call log provider that refuses every insert. */
    public static class RejectingCallLogProvider extends TestCallLogProvider {
        /**
         * Returning null from insert is how a provider tells ContentResolver.insert callers that
         * no row was written.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }
    }
}
