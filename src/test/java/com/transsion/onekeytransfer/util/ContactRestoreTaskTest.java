package com.transsion.onekeytransfer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.OperationApplicationException;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.ContactsContract;

import com.transsion.onekeytransfer.backupandrestory.TestContactsProvider;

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
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * ContactRestoreTask reads the feature phone's file (a JSON header line, then one JSON contact
 * per line) into the contacts provider, started as FeatureInstallActivity starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactRestoreTaskTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private TestContactsProvider provider;
    private RecordingListener listener;

    @Before
    public void setUp() {
        // Registered under the contacts authority, so the task's writes through the resolver land
        // in this provider.
        provider = Robolectric.setupContentProvider(TestContactsProvider.class,
                ContactsContract.AUTHORITY);
        listener = new RecordingListener();
    }

    @Test
    public void importsFeaturePhoneContacts() throws Exception {
        // 12 contacts: one batch of 10 in the loop and the remaining 2 after it; the SMS line
        // that follows them in the shared file is not read.
        List<String> lines = new ArrayList<String>();
        lines.add("{\"contactsNum\":12,\"messagesNum\":1}");
        for (int i = 1; i <= 12; i++) {
            // The number is "08010000" + i: i = 1 gives 080100001 and i = 12 gives 0801000012.
            lines.add("{\"name\":\"Contact " + i + "\",\"phoneNum\":\"08010000" + i + "\"}");
        }
        lines.add("{\"phoneNum\":\"0801000099\",\"content\":\"hi\",\"date\":\"2016-01-01 10:00\",\"type\":1}");

        run(writeFile(lines));

        // A successful run reports only status 1, and the last progress value is 100.
        assertEquals(Collections.singletonList(1), listener.statuses);
        assertEquals(Integer.valueOf(100), listener.progress.get(listener.progress.size() - 1));
        List<String> contacts = provider.contacts();
        assertEquals(12, contacts.size());
        assertEquals("Contact 1: 080100001", contacts.get(0));
        assertEquals("Contact 12: 0801000012", contacts.get(11));
    }

    @Test
    public void missingFileReportsNotFound() throws Exception {
        // The file is never created: status 5, then 2.
        run(new File(folder.getRoot(), "one_key_transfer_file.temp"));
        assertEquals(Arrays.asList(5, 2), listener.statuses);
    }

    @Test
    public void batchFailureReportsBatchError() throws Exception {
        // applyBatch throws this. OperationApplicationException gives 11 then 2, SecurityException
        // gives 7 then 2, and nothing is stored.
        provider.batchError = new OperationApplicationException("test");
        run(writeFile(Arrays.asList("{\"contactsNum\":1}",
                "{\"name\":\"Ada Obi\",\"phoneNum\":\"0802555010\"}")));
        assertEquals(Arrays.asList(11, 2), listener.statuses);
        assertTrue(provider.contacts().isEmpty());
    }

    @Test
    public void permissionDenialReportsSecurityError() throws Exception {
        provider.batchError = new SecurityException("test");
        run(writeFile(Arrays.asList("{\"contactsNum\":1}",
                "{\"name\":\"Ada Obi\",\"phoneNum\":\"0802555010\"}")));
        assertEquals(Arrays.asList(7, 2), listener.statuses);
        assertTrue(provider.contacts().isEmpty());
    }

    @Test
    public void emptyFileOrMalformedLineReportsFailure() throws Exception {
        // An empty file reports only 2, and so does a contact line that is not JSON.
        run(writeFile(Collections.<String>emptyList()));
        assertEquals(Collections.singletonList(2), listener.statuses);
        // The same listener records both runs in this test.
        listener.statuses.clear();
        run(writeFile(Arrays.asList("{\"contactsNum\":1}", "Ada Obi, 0802555010")));
        assertEquals(Collections.singletonList(2), listener.statuses);
        assertTrue(provider.contacts().isEmpty());
    }

    private void run(File file) throws Exception {
        ContactRestoreTask task = new ContactRestoreTask(RuntimeEnvironment.getApplication(),
                listener, file);
        // get returns once doInBackground ends. Idling the main looper then runs onPostExecute and
        // anything it posted.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        task.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File writeFile(List<String> lines) throws Exception {
        // Always the same name, so a second writeFile in one test overwrites the first.
        File file = new File(folder.getRoot(), "one_key_transfer_file.temp");
        Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        for (String line : lines) {
            writer.write(line + "\n");
        }
        writer.close();
        return file;
    }

    /**
     * Also used by SmsRestoreTaskTest. The lists are synchronized because callbacks may arrive
     * from the worker thread.
     */
    static class RecordingListener implements ProgressListener {
        final List<Integer> progress = Collections.synchronizedList(new ArrayList<Integer>());
        final List<Integer> statuses = Collections.synchronizedList(new ArrayList<Integer>());

        @Override
        public void onStart() {
        }

        @Override
        public void onProgress(int p) {
            progress.add(p);
        }

        @Override
        public void onStatusChanged(int status) {
            statuses.add(status);
        }
    }
}
