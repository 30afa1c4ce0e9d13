/*
 * Backs contacts up by driving the contacts composer on the test thread, and restores them through
 * RestoreEngine against TestContactsProvider. Each test then checks the counts, the written file,
 * the listener callbacks and the rows left in the provider. The restore runs off the test thread,
 * and the test waits for it through the latch in RecordingRestoreListener. restore() always reads
 * the dir folder made in setUp, so the test that backs up into another folder checks only the
 * backup side.
 */
package com.transsion.onekeytransfer.backupandrestory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.OperationApplicationException;
import android.provider.ContactsContract;

import com.transsion.onekeytransfer.backupandrestory.composer.ContactBackupComposer;
import com.transsion.onekeytransfer.backupandrestory.engine.RestoreEngine;
import com.transsion.onekeytransfer.backupandrestory.listener.RestoreListener;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Contacts go out through ContactBackupComposer into the "contact" vCard file and come back
 * through RestoreEngine.startComposer(0) into the contacts provider.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactBackupRestoreTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context;
    private File dir;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // backup(dir) and restore() both use this folder, which is how a restore finds the file
        // the backup wrote.
        dir = folder.newFolder("onekey_transfer");
    }

    @Test
    public void backedUpContactsAreRestoredIntoProvider() throws Exception {
        TestContactsProvider provider = Robolectric.setupContentProvider(TestContactsProvider.class,
                ContactsContract.AUTHORITY);
        // The first contact has two numbers and the second has a non-ASCII letter in its name, so
        // the restore must keep the number order within a contact and multi-byte text.
        provider.addContact("Ada Obi", "+234 801 000 0001", "0802 555 0101");
        provider.addContact("Zoë Mensah", "0244 123 456");

        // The value is the one getCount gave during the counting step.
        assertEquals(2, backup(dir));
        assertTrue(new File(dir, "contact").length() > 0);

        // clear empties both tables, so every contact seen afterwards was recreated from the vCard
        // file.
        provider.clear();
        RecordingRestoreListener listener = restore();
        assertEquals(Collections.singletonList("done 0 true"), listener.results);
        // Two contacts give one percent report each, 50 after the first and 100 after the second.
        assertEquals(Arrays.asList(50, 100), listener.percents);
        assertEquals(Arrays.asList("Ada Obi: +234 801 000 0001, 0802 555 0101",
                "Zoë Mensah: 0244 123 456"), provider.contacts());
    }

    @Test
    public void backupWithoutContactsProviderCountsNoContactsAndWritesNoFile() {
        // No provider is registered under the contacts authority here, so the composer counts 0
        // and never creates the contact file.
        assertEquals(0, backup(dir));
        assertFalse(new File(dir, "contact").exists());
    }

    @Test
    public void backupIntoMissingDirectoryWritesNothing() {
        TestContactsProvider provider = Robolectric.setupContentProvider(TestContactsProvider.class,
                ContactsContract.AUTHORITY);
        provider.addContact("Ada Obi", "0802 555 0101");
        File missing = new File(dir, "missing");
        // The count comes from the provider, so it is 1 even though the target folder does not
        // exist and no file appears in it.
        assertEquals(1, backup(missing));
        assertFalse(new File(missing, "contact").exists());
    }

    @Test
    public void restoreWithoutContactFileFails() throws Exception {
        TestContactsProvider provider = Robolectric.setupContentProvider(TestContactsProvider.class,
                ContactsContract.AUTHORITY);
        // No backup ran, so dir holds no contact file. The composer reports false for type 0 and
        // nothing is inserted.
        RecordingRestoreListener listener = restore();
        assertEquals(Collections.singletonList("done 0 false"), listener.results);
        assertTrue(provider.contacts().isEmpty());
    }

    @Test
    public void restoreBatchFailureCommitsNothing() throws Exception {
        TestContactsProvider provider = Robolectric.setupContentProvider(TestContactsProvider.class,
                ContactsContract.AUTHORITY);
        provider.addContact("Ada Obi", "0802 555 0101");
        provider.addContact("Kofi Boateng", "0244 999 000");
        backup(dir);
        provider.clear();
        // From here on, applyBatch throws before it applies any operation.
        provider.batchError = new OperationApplicationException("test");

        RecordingRestoreListener listener = restore();
        // Both vCards are parsed, but neither commit counts.
        assertEquals(Arrays.asList(0, 0), listener.percents);
        assertTrue(provider.contacts().isEmpty());
    }

    /**
     * The contacts composer's lifecycle as BackupThread runs it: init and getCount in the count
     * pass, then onStart, composeNext until isAfterLast, and onEnd in the backup pass.
     * (BackupEngine's own count pass stops at SettingBackupComposer here: WallpaperManager does
     * not load under this Robolectric.)
     */
    private int backup(File directory) {
        ContactBackupComposer composer = new ContactBackupComposer(context, null);
        composer.setDirectory(directory.getPath());
        composer.init();
        int count = composer.getCount();
        composer.onStart();
        // isAfterLast is checked before every call, so composeNext never runs once the composer is
        // past its last item.
        while (!composer.isAfterLast()) {
            composer.composeNext();
        }
        composer.onEnd();
        // This returns the count from the counting step, not the number of entries written.
        return count;
    }

    private RecordingRestoreListener restore() throws InterruptedException {
        RecordingRestoreListener listener = new RecordingRestoreListener();
        RestoreEngine engine = new RestoreEngine(context, dir.getPath());
        engine.setListener(listener);
        // Type 0 selects contacts. startComposer returns before the restore is done, and
        // completion comes later through onComposerDone.
        engine.startComposer(0);
        // A 20-second limit makes a restore that never calls onComposerDone fail the test instead
        // of blocking it.
        assertTrue(listener.done.await(20, TimeUnit.SECONDS));
        return listener;
    }

    /**
     * Callbacks arrive on a thread other than the test's, so both lists are synchronized. Only
     * onComposerDone releases the latch that restore() waits on.
     */
    static class RecordingRestoreListener implements RestoreListener {
        final List<Integer> percents = Collections.synchronizedList(new ArrayList<Integer>());
        final List<String> results = Collections.synchronizedList(new ArrayList<String>());
        final CountDownLatch done = new CountDownLatch(1);

        @Override
        public void onPercent(int type, int per) {
            percents.add(per);
        }

        @Override
        public void onComposerDone(int type, boolean result) {
            // A successful contacts restore appears as "done 0 true".
            results.add("done " + type + " " + result);
            done.countDown();
        }
    }
}
