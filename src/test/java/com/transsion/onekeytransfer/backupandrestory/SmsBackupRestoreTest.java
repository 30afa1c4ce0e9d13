/*
 * Checks SMS backup and restore against TestSmsProvider, with the app made the default SMS app in
 * setUp so that inserts are accepted. One test runs the full engine path through EngineRuns and
 * compares every column before and after. The other tests write an "sms" file by hand, or swap in
 * a provider that rejects inserts or fails queries. They then drive SmsRestoreComposer or
 * SmsComposer directly and read the type:code entries that the shared ErrorRecorder collects.
 */
package com.transsion.onekeytransfer.backupandrestory;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;

import com.transsion.onekeytransfer.backupandrestory.composer.SmsComposer;
import com.transsion.onekeytransfer.backupandrestory.composer.SmsRestoreComposer;
import com.transsion.onekeytransfer.backupandrestory.engine.EngineRuns;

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
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class SmsBackupRestoreTest {
    /**
     * One inbox message marked unread. The number after ADDRESS and BODY matches the length of the
     * line that follows: 3 for 555 and 2 for hi.
     */
    private static final String ONE_MESSAGE = "COUNTS:1\r\nBEGIN:SMS\r\nTYPE:1\r\nADDRESS:3\r\n555\r\n"
            + "DATE:7\r\nREAD:0\r\nBODY:2\r\nhi\r\nEND:SMS\r\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context;
    private ContentResolver resolver;
    private File dir;
    /**
     * JUnit builds a new test instance for every test, so the recorder starts empty each time.
     * errors is the same list under a shorter name.
     */
    private final EngineRuns.ErrorRecorder recorder = new EngineRuns.ErrorRecorder();
    private final List<String> errors = recorder.errors;

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        dir = folder.newFolder();
        // TestSmsProvider refuses inserts unless this package is the default SMS app, so without
        // this line no restore here would write anything.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(context.getPackageName());
    }

    @Test
    public void messagesComeBackThroughBackupAndRestore() throws Exception {
        Robolectric.setupContentProvider(TestSmsProvider.class, Telephony.Sms.CONTENT_URI.getAuthority());
        // This body holds CRLF, a fake END:SMS line, a fake BODY:99 header, a bare LF and
        // non-ASCII characters, one of them outside the Basic Multilingual Plane. It round-trips
        // only if the restore takes the whole body as one value instead of stopping at the
        // embedded markers.
        addMessage(Telephony.Sms.MESSAGE_TYPE_INBOX, "5551234", 1000L, 0,
                "line one\r\nEND:SMS\r\nBODY:99\nlast \u00fc\u20ac \ud83d\ude00");
        // An empty body here, and a draft with a null address and a trailing newline next, cover
        // empty and missing fields.
        addMessage(Telephony.Sms.MESSAGE_TYPE_SENT, "+49 30 123", 2000L, 1, "");
        addMessage(Telephony.Sms.MESSAGE_TYPE_DRAFT, null, 3000L, 1, "draft\n");
        List<String> before = messages();

        // Type 2 selects SMS in EngineRuns, and the counting pass must see all three messages.
        assertEquals(3, EngineRuns.backup(context, dir, 2));
        resolver.delete(Telephony.Sms.CONTENT_URI, null, null);
        List<String> results = EngineRuns.restore(context, dir, 2);

        assertEquals(Arrays.asList("2:true"), results);
        assertEquals(before, messages());
    }

    @Test
    public void backupEndsWhenTheFileCannotBeCreated() throws Exception {
        Robolectric.setupContentProvider(TestSmsProvider.class, Telephony.Sms.CONTENT_URI.getAuthority());
        addMessage(Telephony.Sms.MESSAGE_TYPE_INBOX, "5551234", 1000L, 0, "hi");

        // The "missing" folder does not exist, yet the count is still 1. EngineRuns.backup also
        // returns, which means the backup pass signalled its finish.
        assertEquals(1, EngineRuns.backup(context, new File(dir, "missing"), 2));
    }

    @Test
    public void restoreReportsErrorWhenNotDefaultSmsApp() throws Exception {
        Robolectric.setupContentProvider(TestSmsProvider.class, Telephony.Sms.CONTENT_URI.getAuthority());
        writeSmsFile(ONE_MESSAGE);
        // Another package becomes the default SMS app after the file is written, so the provider
        // refuses inserts. The composer records code 6 for type 2 and the table stays empty.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.messaging");

        EngineRuns.restoreLikeRestoreThread(new SmsRestoreComposer(context, dir.getPath(), recorder));

        assertEquals(Arrays.asList("2:6"), errors);
        assertEquals(0, messages().size());
    }

    @Test
    public void restoreReportsMissingFile() {
        Robolectric.setupContentProvider(TestSmsProvider.class, Telephony.Sms.CONTENT_URI.getAuthority());

        EngineRuns.restoreLikeRestoreThread(new SmsRestoreComposer(context, dir.getPath(), recorder));

        // No sms file was written, and the composer records code 3 for it.
        assertEquals(Arrays.asList("2:3"), errors);
    }

    @Test
    public void restoreReportsDamagedFile() throws Exception {
        Robolectric.setupContentProvider(TestSmsProvider.class, Telephony.Sms.CONTENT_URI.getAuthority());
        // BODY announces 50 characters but only "cut off" follows before the file ends. This
        // damaged file gets the same code 3 as a missing one and inserts nothing.
        writeSmsFile("COUNTS:1\r\nBEGIN:SMS\r\nTYPE:1\r\nBODY:50\r\ncut off\r\n");

        EngineRuns.restoreLikeRestoreThread(new SmsRestoreComposer(context, dir.getPath(), recorder));

        assertEquals(Arrays.asList("2:3"), errors);
        assertEquals(0, messages().size());
    }

    @Test
    public void restoreStopsAtEndOfShortFile() throws Exception {
        Robolectric.setupContentProvider(TestSmsProvider.class, Telephony.Sms.CONTENT_URI.getAuthority());
        // The header claims three messages but the file holds one, so the restore must stop at end
        // of file with no error and insert the single message.
        writeSmsFile(ONE_MESSAGE.replace("COUNTS:1", "COUNTS:3"));

        EngineRuns.restoreLikeRestoreThread(new SmsRestoreComposer(context, dir.getPath(), recorder));

        assertEquals(0, errors.size());
        assertEquals(Arrays.asList("1|555|7|0|hi"), messages());
    }

    @Test
    public void restoreReportsRejectedInsert() throws Exception {
        // Here the app is still the default, yet insert returns null. That refusal is recorded as
        // code 2, unlike the code 6 seen when another app is the default.
        Robolectric.setupContentProvider(RejectingSmsProvider.class, Telephony.Sms.CONTENT_URI.getAuthority());
        writeSmsFile(ONE_MESSAGE);

        EngineRuns.restoreLikeRestoreThread(new SmsRestoreComposer(context, dir.getPath(), recorder));

        assertEquals(Arrays.asList("2:2"), errors);
    }

    @Test
    public void backupInitFailsWhenQueryFails() {
        Robolectric.setupContentProvider(FailingSmsProvider.class, Telephony.Sms.CONTENT_URI.getAuthority());
        SmsComposer composer = new SmsComposer(context, recorder);

        // The query throws, and the test only passes if init catches it and returns false, with
        // getCount then reporting 0.
        assertFalse(composer.init());
        assertEquals(0, composer.getCount());
    }

    private void writeSmsFile(String text) throws IOException {
        // SmsRestoreComposer reads a file named "sms" in dir. The text is written as UTF-8.
        FileOutputStream out = new FileOutputStream(new File(dir, "sms"));
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    private void addMessage(int type, String address, long date, int read, String body) {
        ContentValues values = new ContentValues();
        values.put(Telephony.Sms.TYPE, type);
        values.put(Telephony.Sms.ADDRESS, address);
        values.put(Telephony.Sms.DATE, date);
        values.put(Telephony.Sms.READ, read);
        values.put(Telephony.Sms.BODY, body);
        resolver.insert(Telephony.Sms.CONTENT_URI, values);
    }

    /**
     * Rows print as type|address|date|read|body, sorted by date and without _id. A null address
     * prints as the text null on both sides of a comparison.
     */
    private List<String> messages() {
        List<String> rows = new ArrayList<String>();
        Cursor c = resolver.query(Telephony.Sms.CONTENT_URI, new String[]{Telephony.Sms.TYPE,
                Telephony.Sms.ADDRESS, Telephony.Sms.DATE, Telephony.Sms.READ, Telephony.Sms.BODY},
                null, null, "date");
        while (c.moveToNext()) {
            rows.add(c.getInt(0) + "|" + c.getString(1) + "|" + c.getLong(2) + "|" + c.getInt(3)
                    + "|" + c.getString(4));
        }
        c.close();
        return rows;
    }

    /** An SMS provider that refuses every insert. */
    public static class RejectingSmsProvider extends TestSmsProvider {
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }
    }

    /** An SMS provider whose queries fail. */
    public static class FailingSmsProvider extends TestSmsProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                String sortOrder) {
            // Throwing from query, as the platform does when read access is denied, lets the test
            // see how init handles a failed query.
            throw new SecurityException("no READ_SMS");
        }
    }
}
