/*
 * Runs SmsRestoreTask on the thread pool against the SMS provider registered under "sms". Its
 * input file holds a JSON header with contact and message counts, then the contact lines, then one
 * JSON message per line. The listener shared with ContactRestoreTaskTest collects status codes and
 * progress. messages() reads the stored rows back as "type|address|date|read|body" strings ordered
 * by date. setUp registers the provider and makes this app the default SMS package before each
 * task runs.
 */
package com.transsion.onekeytransfer.util;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Telephony;

import com.transsion.onekeytransfer.backupandrestory.TestSmsProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephony;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmsRestoreTaskTest {
    /**
     * An inbox message (type 1) whose body holds an escaped newline, which must survive as a real
     * line break.
     */
    private static final String INBOX = "{\"phoneNum\":\"5551234\",\"date\":\"2017/05/06 12:30:00\","
            + "\"content\":\"hello\\nthere\",\"type\":1}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context;
    private final ContactRestoreTaskTest.RecordingListener listener = new ContactRestoreTaskTest.RecordingListener();
    private final List<Integer> statuses = listener.statuses;
    private final List<Integer> progress = listener.progress;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(TestSmsProvider.class, "sms");
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(context.getPackageName());
    }

    @Test
    public void importsFeaturePhoneMessages() throws Exception {
        // one contact line, then an inbox message, a draft (16) and one of a type it skips
        File file = writeFile("{\"contactsNum\":1,\"messagesNum\":3}",
                "{\"name\":\"Ann\"}",
                INBOX,
                "{\"phoneNum\":\"777\",\"date\":\"2017/05/07 08:00:00\",\"content\":\"later\",\"type\":16}",
                "{\"phoneNum\":\"888\",\"date\":\"2017/05/08 08:00:00\",\"content\":\"failed\",\"type\":5}");

        run(file);

        // The same pattern as the file's dates, parsed in the default time zone, gives the epoch
        // milliseconds the task should store.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd kk:mm:ss");
        // Status 1 alone means the whole import succeeded; the type 5 line is skipped without any
        // error status.
        assertEquals(Arrays.asList(1), statuses);
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        // The inbox message is stored as type 1 and unread (0), the type 16 draft as type 3 and
        // read (1), and the type 5 line not at all.
        assertEquals(Arrays.asList(
                "1|5551234|" + sdf.parse("2017/05/06 12:30:00").getTime() + "|0|hello\nthere",
                "3|777|" + sdf.parse("2017/05/07 08:00:00").getTime() + "|1|later"), messages());
    }

    @Test
    public void missingFileGivesStatus5() throws Exception {
        run(new File(folder.getRoot(), "none.temp"));

        // A missing file reports 5 and then 2.
        assertEquals(Arrays.asList(5, 2), statuses);
    }

    @Test
    public void badHeaderGivesStatus10() throws Exception {
        File file = writeFile("not json", INBOX);

        run(file);

        // A header that is not JSON reports 10 and then 2.
        assertEquals(Arrays.asList(10, 2), statuses);
    }

    @Test
    public void badDateGivesStatus10AndStillImports() throws Exception {
        File file = writeFile("{\"contactsNum\":0,\"messagesNum\":1}",
                INBOX.replace("2017/05/06 12:30:00", "yesterday"));

        run(file);

        // An unparseable date reports 10 but the import still ends with 1, and the message is
        // stored with date 0.
        assertEquals(Arrays.asList(10, 1), statuses);
        assertEquals(Arrays.asList("1|5551234|0|0|hello\nthere"), messages());
    }

    /** Runs the task as FeatureInstallActivity starts it, then lets onPostExecute run. */
    private void run(File file) throws Exception {
        SmsRestoreTask task = new SmsRestoreTask(context, listener, file);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // get waits at most 20 seconds and rethrows any exception from the task, which fails the
        // test.
        task.get(20, TimeUnit.SECONDS);
        // onPostExecute is posted to the main looper, so the looper must be idled before its
        // statuses appear.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File writeFile(String... lines) throws Exception {
        // Creates a fresh empty file that the rule deletes after the test.
        File file = folder.newFile();
        FileOutputStream out = new FileOutputStream(file);
        for (String line : lines) {
            out.write((line + "\n").getBytes("UTF-8"));
        }
        out.close();
        return file;
    }

    private List<String> messages() {
        List<String> rows = new ArrayList<String>();
        // Ordering by date makes the expected list order fixed; a message with date 0 sorts first.
        Cursor c = context.getContentResolver().query(Telephony.Sms.CONTENT_URI, new String[]{
                Telephony.Sms.TYPE, Telephony.Sms.ADDRESS, Telephony.Sms.DATE, Telephony.Sms.READ,
                Telephony.Sms.BODY}, null, null, "date");
        while (c.moveToNext()) {
            rows.add(c.getInt(0) + "|" + c.getString(1) + "|" + c.getLong(2) + "|" + c.getInt(3)
                    + "|" + c.getString(4));
        }
        c.close();
        return rows;
    }
}
