package com.transsion.onekeytransfer.backupandrestory.engine;

import android.content.Context;

import com.transsion.onekeytransfer.backupandrestory.composer.CallLogBackupComposer;
import com.transsion.onekeytransfer.backupandrestory.composer.Composer;
import com.transsion.onekeytransfer.backupandrestory.composer.SmsComposer;
import com.transsion.onekeytransfer.backupandrestory.listener.BackupListener;
import com.transsion.onekeytransfer.backupandrestory.listener.EngineListener;
import com.transsion.onekeytransfer.backupandrestory.listener.RestoreListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;

/**
 * Runs the app's engines for one type: BackupThread's counting pass and backup pass, and
 * RestoreEngine.startComposer with its RestoreThread.
 */
public final class EngineRuns {
    private EngineRuns() {
    }

    /**
     * Backs up call log (1) or SMS (2) into dir and returns the count the counting pass gave.
     * The engine holds just that composer, as setupComposers adds it, so that only that type runs.
     */
    public static int backup(Context context, File dir, int type) throws InterruptedException {
        final CountDownLatch counted = new CountDownLatch(1);
        final CountDownLatch finished = new CountDownLatch(1);
        // The holder array lets the listener hand the counts back. The await on counted orders the
        // write before the read.
        final int[][] counts = new int[1][];
        BackupEngine engine = new BackupEngine(context);
        engine.setBackupPath(dir.getPath());
        engine.setListener(new BackupListener() {
            @Override
            public void onGetCount(int[] c) {
                // The copy keeps the counts as they were at the callback, even if the array
                // changes later.
                counts[0] = c.clone();
                counted.countDown();
            }

            @Override
            public void onPercent(int percent) {
            }

            @Override
            public void onFinishBackup() {
                finished.countDown();
            }
        });
        // Type 1 picks call log, and any other type picks SMS.
        Composer composer = type == 1 ? new CallLogBackupComposer(context, engine)
                : new SmsComposer(context, engine);
        composer.setDirectory(dir.getPath());
        engine.composers.add(composer);
        // true runs the counting pass, which has to end before the backup pass starts.
        new BackupThread(engine, true).start();
        assertTrue("counting pass ended", counted.await(20, TimeUnit.SECONDS));
        // what startBackup does once selectComposers has picked the composer
        engine.selectedComposers.add(composer);
        new BackupThread(engine, false).start();
        assertTrue("backup ended", finished.await(20, TimeUnit.SECONDS));
        engine.destroy();
        // The counts are indexed by type, so index 1 is call log and index 2 is SMS.
        return counts[0][type];
    }

    /** Restores one type from dir and returns the composer results as "type:result". */
    public static List<String> restore(Context context, File dir, int type) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        final List<String> results = Collections.synchronizedList(new ArrayList<String>());
        RestoreEngine engine = new RestoreEngine(context, dir.getPath());
        engine.setListener(new RestoreListener() {
            @Override
            public void onPercent(int t, int per) {
            }

            @Override
            public void onComposerDone(int t, boolean result) {
                results.add(t + ":" + result);
                done.countDown();
            }
        });
        // Starts RestoreThread for that one type. The listener is called from that thread.
        engine.startComposer(type);
        assertTrue("restore ended", done.await(20, TimeUnit.SECONDS));
        // RestoreThread waits 200 ms before onEnd; a second result would come before that.
        Thread.sleep(400);
        return results;
    }

    /** The steps RestoreThread takes for types 0 to 2, on the calling thread. */
    public static void restoreLikeRestoreThread(Composer composer) {
        // onEnd runs even when init fails, so error paths such as a missing file still reach it.
        if (composer.init()) {
            composer.onStart();
            while (!composer.isAfterLast()) {
                composer.composeNext();
            }
        }
        composer.onEnd();
    }

    /**
     * An engine listener that records each error as "type:code".
     */
    public static class ErrorRecorder implements EngineListener {
        /**
         * Errors may arrive from engine threads, so the list is synchronized.
         */
        public final List<String> errors = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public void onItemProgress(int type) {
        }

        @Override
        public void onPercent(int type, int per) {
        }

        @Override
        public void onError(int type, int errorCode) {
            errors.add(type + ":" + errorCode);
        }
    }
}
