/*
 * Drives ReciveDataActivity end to end under Robolectric. Each test opens the screen with the
 * loopback address and waits until its receiver listens. It then writes a list file and payload
 * files into an outbox and starts FileSender on them, so the data crosses a real socket. Test
 * content providers under the contacts, call log, SMS and media authorities take the restored
 * rows, and two shadows replace the media scanner and the ringtone setting. After received() has
 * waited, without running the main looper, for the port to close, waitFor drives the UI and the
 * checks read back the rows, screen texts and stored files.
 */
package com.transsion.onekeytransfer;

import static com.transsion.onekeytransfer.transfer.FileTransferTest.listening;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.provider.Telephony;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.transsion.onekeytransfer.backupandrestory.TestCallLogProvider;
import com.transsion.onekeytransfer.backupandrestory.TestContactsProvider;
import com.transsion.onekeytransfer.backupandrestory.TestSmsProvider;
import com.transsion.onekeytransfer.backupandrestory.TestTableProvider;
import com.transsion.onekeytransfer.bean.FileInfo;
import com.transsion.onekeytransfer.bean.FileTypeInfo;
import com.transsion.onekeytransfer.bean.ListTypeItem;
import com.transsion.onekeytransfer.transfer.FileSender;
import com.transsion.onekeytransfer.transfer.FileTransferTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowTelephony;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;

/**
 * ReciveDataActivity receives from the app's FileSender on 127.0.0.1:12400 and restores each
 * category into test providers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ReciveDataActivityTest.Scanner.class, ReciveDataActivityTest.Ringtones.class})
public class ReciveDataActivityTest {
    // The default SMS package before each test, so the screen has to ask for the role; the full
    // transfer test expects the role handed back to this package on leaving.
    private static final String OTHER_SMS_APP = "com.android.messaging";
    // One SMS record, body "hi" from 555, preceded by a count of 1; the tests that restore
    // messages send it alone or with the other categories.
    private static final String SMS = "COUNTS:1\r\nBEGIN:SMS\r\nTYPE:1\r\nADDRESS:3\r\n555\r\nDATE:7\r\n"
            + "READ:0\r\nBODY:2\r\nhi\r\nEND:SMS\r\n";
    // Text the duiqi view shows when the stream breaks; the refused-name test checks that it does
    // not appear for a different failure.
    private static final String LOST = "The connection to the old phone was lost.";
    private final Application app = RuntimeEnvironment.getApplication();
    // Directory under the app's files dir that holds every payload and the list file that send
    // builds.
    private File outbox;
    private TestContactsProvider contacts;
    // Kept as a field so tearDown can destroy whatever activity the test built, including the new
    // instance after recreate.
    private ActivityController<ReciveDataActivity> controller;

    @Before
    public void setUp() {
        // Without these grants the screen finishes at once, as the no-permission test shows by
        // denying one of them afterwards.
        Shadows.shadowOf(app).grantPermissions(BaseActivity.PERMISSIONS);
        // Kept so the test can read the saved contacts back through contacts().
        contacts = Robolectric.setupContentProvider(TestContactsProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(TestCallLogProvider.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(TestSmsProvider.class, Telephony.Sms.CONTENT_URI.getAuthority());
        Robolectric.setupContentProvider(TestMediaProvider.class, MediaStore.AUTHORITY);
        // Another package holds the SMS role, so restoring messages has to start the
        // change-default request.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(OTHER_SMS_APP);
        // Overrides must be in place before the activity is built, since open() runs its whole
        // setup at once.
        ShadowSystemProperties.override("ro.xcloud_wifi_support", "1");
        ShadowSystemProperties.override("ro.product.brand", "TECNO");
        // The counter is static and outlives a test, so it starts from zero each time.
        Scanner.scans = 0;
        outbox = new File(app.getFilesDir(), "outbox");
        outbox.mkdirs();
    }

    @After
    public void tearDown() throws Exception {
        // Skips an activity the test has already destroyed, as the full transfer test does after
        // clicking Done.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // Waits until listening() is false, so the next test does not start while a receiver from
        // this one still holds the port.
        waitFor(() -> !listening());
    }

    @Test
    public void wholeTransferOfEveryCategoryEndsRestored() throws Exception {
        // Sends one file of every category in a single list and follows the restore through the
        // SMS role, the Wi-Fi broadcast and the final checks.
        ReciveDataActivity activity = open();
        Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        red.eraseColor(0xffff0000);
        // Arguments alternate type and file; send folds the totals of types 9, 10, 11 and 13 into
        // type 8, which is why the final row list ends at 8.
        send(0, text("contact", "BEGIN:VCARD\r\nVERSION:2.1\r\nFN:Ada Obi\r\nTEL:0802 555 0101\r\nEND:VCARD\r\n"),
                1, text("calllog", "COUNTS:1\r\nBEGIN:CALLLOG\r\nNUMBER:5551234\r\nDATE:1\r\nDURATION:2\r\n"
                        + "TYPE:1\r\nEND:CALLLOG\r\n\r\n"),
                2, text("sms", SMS),
                3, bytes("a.jpg", 100000), 4, bytes("b.mp3", 70000), 5, bytes("c.mp4", 5000),
                6, bytes("d.pdf", 3), 7, bytes("e.apk", 20000), 9, bytes("ring.ogg", 900),
                10, png("wall.png", red), 13, png("lock.png", red),
                11, text("wlan", "[{\"ssid\":\"home\",\"psk\":\"pw\",\"info\":\"x\"}]"));
        // Must come before any waitFor, which runs the main looper and would spin on the step
        // animation while the transfer runs.
        received();

        // the screen asks for the SMS role; the user grants it
        Intent ask = waitForStarted(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
        // The role is requested for this app's own package.
        assertEquals(app.getPackageName(), ask.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
        // The default package is switched before the result arrives, so the screen finds itself
        // default when it handles RESULT_OK.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        Shadows.shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, null);
        // the Wi-Fi list goes out as a broadcast, and the system answers
        Intent restore = waitForBroadcast("android.net.wifi.RESTORE");
        // The ssid from the wlan list travels inside the restore extra.
        assertTrue(restore.getStringExtra("RESTORE_RECOVER_DATA").contains("home"));
        // Plays the system's reply to the restore broadcast; the test then waits for the header to
        // read Done.
        app.sendBroadcast(new Intent("android.net.wifi.RESTORE_RESULT").putExtra("RESTORE_RESULT_DATA", true));
        waitFor(() -> "Done".equals(text(activity, R.id.header_menu_right)));

        assertEquals("Transfer complete", text(activity, R.id.moin_content));
        assertEquals(100, activity.progressBar.getProgress());
        // Nine rows, types 0 to 8 in list order; the file rows 3 to 7 end in one state and the
        // restored-data rows in another.
        assertEquals("[0:7, 1:7, 2:7, 3:3, 4:3, 5:3, 6:3, 7:3, 8:7]", states(activity));
        assertEquals("[Ada Obi: 0802 555 0101]", contacts.contacts().toString());
        assertEquals("[5551234]", column(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER));
        assertEquals("[hi]", column(Telephony.Sms.CONTENT_URI, Telephony.Sms.BODY));
        File root = new File(Environment.getExternalStorageDirectory(), "SDCardFile");
        // Each file must arrive byte for byte in its type folder under SDCardFile.
        assertSame(new File(outbox, "a.jpg"), new File(root, "Picture/a.jpg"));
        assertSame(new File(outbox, "b.mp3"), new File(root, "music/b.mp3"));
        assertSame(new File(outbox, "d.pdf"), new File(root, "document/d.pdf"));
        // The video is checked only through its media row, by _data path.
        assertTrue(column(MediaStore.Files.getContentUri("external"), MediaStore.MediaColumns.DATA)
                .contains(new File(root, "video/c.mp4").getPath()));
        // the media database keeps the video's dates in seconds
        Cursor dates = app.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.DATE_MODIFIED},
                MediaStore.MediaColumns.DATA + "=?", new String[]{new File(root, "video/c.mp4").getPath()}, null);
        assertTrue(dates.moveToFirst());
        // lastModified is in milliseconds, so for example 5,000,500 ms must appear as 5000 in both
        // date columns.
        long seconds = new File(root, "video/c.mp4").lastModified() / 1000;
        assertEquals(seconds + " " + seconds, dates.getLong(0) + " " + dates.getLong(1));
        dates.close();
        // The app package lands in OneKeyTransferTemp, not under SDCardFile.
        File apk = new File(Environment.getExternalStorageDirectory(), "OneKeyTransferTemp/e.apk");
        assertSame(new File(outbox, "e.apk"), apk);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("record.db").getPath(), null, 0);
        Cursor c = db.rawQuery("SELECT name, file_path FROM record_info", null);
        assertTrue(c.moveToFirst());
        // The record row stores the name without ".apk" ("e") next to the full path.
        assertEquals("e " + apk.getPath(), c.getString(0) + " " + c.getString(1));
        db.close();
        // The ringtone is set only after the scan callback, so this waits rather than asserts.
        waitFor(() -> RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE) != null);
        WallpaperManager wallpapers = WallpaperManager.getInstance(app);
        assertNotNull(Shadows.shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertNotNull(Shadows.shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_LOCK));

        // Done leaves, and the SMS role goes back to the app that had it
        activity.findViewById(R.id.header_menu_right).performClick();
        assertTrue(activity.isFinishing());
        // Destroying the screen is what starts the request giving the SMS role back, so the intent
        // is read only afterwards.
        controller.pause().stop().destroy();
        // getNextStartedActivity returns unread intents only; the first role request was already
        // taken by waitForStarted.
        Intent back = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(OTHER_SMS_APP, back.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
    }

    @Test
    public void exitBeforeTheEndAsksThenStopsTheReceiver() throws Exception {
        // Exits before anything is sent: the header button opens a dialog, and its confirm stops
        // the receiver.
        ReciveDataActivity activity = open();
        activity.findViewById(R.id.header_menu_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick();

        // Both must hold: the port is closed and the header has turned into Done, which then
        // leaves.
        waitFor(() -> !listening() && "Done".equals(text(activity, R.id.header_menu_right)));
        activity.findViewById(R.id.header_menu_right).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backDuringARestoreAsksThenStopsIt() throws Exception {
        // Cancels a restore that waits on the SMS role: the messages row reaches state 5 while the
        // role request is open.
        ReciveDataActivity activity = open();
        send(2, text("sms", SMS));
        received();
        Intent ask = waitForStarted(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
        waitFor(() -> "Transfer complete".equals(text(activity, R.id.moin_content)));
        assertEquals("[2:5]", states(activity));

        // Back during that wait asks for confirmation; confirming moves the row to 6 and the
        // header to Done.
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick();
        assertEquals("[2:6]", states(activity));
        assertEquals("Done", text(activity, R.id.header_menu_right));
        // the end of a type that the old phone reports late finds the restore cancelled
        activity.uiHandler.obtainMessage(73, 2).sendToTarget();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[2:6]", states(activity));
        // Granting the role after the cancel must not restore anything; the sleep gives any
        // background restore time to write before the empty check.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        Shadows.shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, null);
        Thread.sleep(500);
        assertEquals("[]", column(Telephony.Sms.CONTENT_URI, Telephony.Sms.BODY));
    }

    @Test
    public void recreatedScreenKeepsItsListAndState() throws Exception {
        // Finishes a one-file transfer, then rebuilds the activity; the new instance must show the
        // same row, text and full progress without listening again.
        ReciveDataActivity activity = open();
        send(6, bytes("d.pdf", 10));
        received();
        waitFor(() -> "Done".equals(text(activity, R.id.header_menu_right)));

        controller.recreate();
        waitFor(() -> "Transfer complete".equals(text(controller.get(), R.id.moin_content)));
        assertEquals("[6:3]", states(controller.get()));
        assertEquals(100, controller.get().progressBar.getProgress());
        assertFalse(listening());
    }

    @Test
    public void peerWatchWithoutPingEndsQuietly() throws Exception {
        // Waits four real seconds with no ping from a peer; afterwards the receiver still listens
        // and transferEnded stays false.
        ReciveDataActivity activity = open();
        Thread.sleep(4000);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(listening());
        assertFalse(activity.transferEnded);
    }

    @Test
    public void streamCutShortShowsTheLostConnection() throws Exception {
        ReciveDataActivity activity = open();
        // The list claims 5000 bytes for a 2000-byte file, so the stream ends before the file is
        // complete.
        File pic = bytes("short.jpg", 2000);
        send(3, new FileInfo(pic.getPath(), 5000, 3, pic.getName()));
        received();

        waitFor(() -> LOST.equals(text(activity, R.id.duiqi)));
        assertEquals("[3:4]", states(activity));
        // The partial picture is not left in the Picture folder.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "SDCardFile/Picture/short.jpg").exists());
    }

    @Test
    public void refusedFileNameShowsTheTransferFailed() throws Exception {
        ReciveDataActivity activity = open();
        File pic = bytes("x.jpg", 10);
        // The declared name climbs out of the target folder; the row ends in 8 with "Transfer
        // failed", not the lost-connection text, and nothing is written above SDCardFile.
        send(3, new FileInfo(pic.getPath(), 10, 3, "../x.jpg"));
        received();

        waitFor(() -> "Transfer failed".equals(text(activity, R.id.moin_content)));
        assertEquals("[3:8]", states(activity));
        assertFalse(LOST.equals(text(activity, R.id.duiqi)));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "SDCardFile/x.jpg").exists());
    }

    @Test
    public void fileDeletedWhileWrittenStopsTheTransfer() throws Exception {
        ReciveDataActivity activity = open();
        // the sender reads a pipe, so the file arrives as fast as the test writes it
        File pipe = new File(outbox, "slow.jpg");
        // Needs a Unix host with mkfifo on the path; exit code 0 means the FIFO exists.
        assertEquals(0, Runtime.getRuntime().exec(new String[]{"mkfifo", pipe.getPath()}).waitFor());
        // The list claims 200000 bytes but only 100000 are written, so the sender blocks on the
        // pipe once the first half is out.
        send(3, new FileInfo(pipe.getPath(), 200000, 3, pipe.getName()));
        // Opening a FIFO for writing blocks until a reader opens it, so this must come after send
        // has started the sender.
        FileOutputStream out = new FileOutputStream(pipe);
        out.write(new byte[100000]);
        out.flush();
        File target = new File(Environment.getExternalStorageDirectory(), "SDCardFile/Picture/slow.jpg");
        // Polls for up to about 30 s until the first 100000 bytes have reached the target.
        for (int i = 0; i < 1500 && target.length() < 100000; i++) {
            Thread.sleep(20);
        }

        // The target is deleted while the receiver still writes into it.
        assertTrue(target.delete());
        received();
        // the watch's lost connection (67) and the broken read (110) race; either shows the failure
        waitFor(() -> "Transfer failed".equals(text(activity, R.id.moin_content)));
        // The row stays at 4 and the port is closed.
        assertEquals("[3:4]", states(activity));
        assertFalse(listening());
        try {
            out.close();
        } catch (IOException e) {
            // the sender has gone
        }
    }

    @Test
    public void smsRoleRefusedFailsTheMessagesRow() throws Exception {
        // A cancelled role request fails only the messages row with state 6 and leaves the SMS
        // table empty.
        ReciveDataActivity activity = open();
        send(2, text("sms", SMS));
        received();
        Intent ask = waitForStarted(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
        Shadows.shadowOf(activity).receiveResult(ask, Activity.RESULT_CANCELED, null);

        waitFor(() -> "[2:6]".equals(states(activity)) && "Done".equals(text(activity, R.id.header_menu_right)));
        assertEquals("[]", column(Telephony.Sms.CONTENT_URI, Telephony.Sms.BODY));
    }

    @Test
    public void withoutPermissionsTheScreenLeavesWithoutListening() throws Exception {
        // Revokes one permission that setUp granted; setup() runs the activity through create to
        // resume, and the screen finishes.
        Shadows.shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        controller = Robolectric.buildActivity(ReciveDataActivity.class).setup();

        assertTrue(controller.get().isFinishing());
        // A real second passes to show that no receiver started in the background.
        Thread.sleep(1000);
        assertFalse(listening());
    }

    @Test
    public void failedRingtoneScanKeepsTheOwnRingtone() throws Exception {
        // Replaces the media provider from setUp; its insert returns null, so the scanner callback
        // gets a null Uri.
        Robolectric.setupContentProvider(RefusingMediaProvider.class, MediaStore.AUTHORITY);
        // A ringtone already set before the transfer, which must survive the failed scan.
        Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE, "content://media/external/audio/media/5");
        ReciveDataActivity activity = open();
        send(9, bytes("ring.ogg", 900));
        received();

        // The ringtone path makes two scanner calls here, and row 8 must still end in state 7.
        waitFor(() -> "[8:7]".equals(states(activity)) && Scanner.scans == 2);
        // Runs the posted scan callbacks before the ringtone is read back.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("content://media/external/audio/media/5",
                String.valueOf(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE)));
    }

    @Test
    public void receivedAppWithAnAdaptiveIconGetsItsIconFile() throws Exception {
        ReciveDataActivity activity = open();
        // Sends an app package from the test resources, found next to FeatureInstallActivityTest.
        send(7, write("notes.apk", Files.readAllBytes(new File(
                FeatureInstallActivityTest.class.getResource("received.apk").toURI()).toPath())));
        received();

        waitFor(() -> "Done".equals(text(activity, R.id.header_menu_right)));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("record.db").getPath(), null, 0);
        Cursor c = db.rawQuery("SELECT app_icon_path FROM record_info", null);
        assertTrue(c.moveToFirst());
        // The stored icon path must point at a non-empty file.
        assertTrue(new File(c.getString(0)).length() > 0);
        db.close();
    }

    @Test
    public void aRingtoneUpdateTheMediaStoreRefusesShowsTheSettingsFailed() throws Exception {
        // This provider throws on update, so row 8 ends in 6 rather than the 7 of the failed-scan
        // test.
        Robolectric.setupContentProvider(ReadOnlyMediaProvider.class, MediaStore.AUTHORITY);
        ReciveDataActivity activity = open();
        send(9, bytes("ring.ogg", 900));
        received();

        waitFor(() -> "[8:6]".equals(states(activity)));
    }

    private ReciveDataActivity open() throws Exception {
        // setup() drives the screen to resumed with the loopback address, so FileSender and the
        // receiver meet on this host.
        controller = Robolectric.buildActivity(ReciveDataActivity.class,
                new Intent().putExtra("ip_adress", "127.0.0.1")).setup();
        // Sending before the receiver listens would find no port open.
        waitFor(FileTransferTest::listening);
        return controller.get();
    }

    /**
     * Writes the list file as JsonWriteTask does (the type totals, then one FileInfo a line) for
     * the given type and file pairs, and starts FileSender on it.
     */
    private void send(Object... typeAndFile) throws IOException {
        // LinkedHashMap keeps the order in which types first appear in the totals line.
        Map<Integer, FileTypeInfo> totals = new LinkedHashMap<Integer, FileTypeInfo>();
        List<FileInfo> infos = new ArrayList<FileInfo>();
        for (int i = 0; i < typeAndFile.length; i += 2) {
            int type = (Integer) typeAndFile[i];
            // A FileInfo passed in directly lets a test declare a size or name that differs from
            // the file on disk.
            FileInfo info = typeAndFile[i + 1] instanceof FileInfo ? (FileInfo) typeAndFile[i + 1]
                    : new FileInfo(((File) typeAndFile[i + 1]).getPath(), ((File) typeAndFile[i + 1]).length(), type, ((File) typeAndFile[i + 1]).getName());
            infos.add(info);
            // Types above 8 share the total of 8: in the full transfer test, types 9, 10, 11 and
            // 13 give type 8 a count of 4 and the sum of their sizes.
            FileTypeInfo total = totals.get(Math.min(type, 8));
            if (total == null) {
                totals.put(Math.min(type, 8), total = new FileTypeInfo(Math.min(type, 8), 0, 0));
            }
            total.setSize(total.getSize() + info.getSize());
            total.setCount(total.getCount() + 1);
        }
        List<FileTypeInfo> types = new ArrayList<FileTypeInfo>(totals.values());
        // First line: the totals as a JSON array; then one JSON FileInfo per line, each ending in
        // a newline.
        StringBuilder list = new StringBuilder(JSON.toJSONString(types)).append('\n');
        for (FileInfo info : infos) {
            list.append(JSON.toJSONString(info)).append('\n');
        }
        // The list itself is written to the outbox as download.temp, and its path goes to
        // FileSender with the totals and the loopback host.
        new FileSender(null, text("download.temp", list.toString()).getPath(), types, "127.0.0.1").onSuccess();
    }

    private File text(String name, String content) throws IOException {
        return write(name, content.getBytes("UTF-8"));
    }

    private File bytes(String name, int size) throws IOException {
        byte[] data = new byte[size];
        // Seeding with the size makes the content repeatable for a given size.
        new Random(size).nextBytes(data);
        return write(name, data);
    }

    private File png(String name, Bitmap bitmap) throws IOException {
        FileOutputStream out = new FileOutputStream(new File(outbox, name));
        // PNG is lossless, so the quality argument has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return new File(outbox, name);
    }

    private File write(String name, byte[] data) throws IOException {
        File f = new File(outbox, name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
        return f;
    }

    /** Runs the main looper until the condition holds, for about 30 s at most. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // 1500 rounds of 20 ms sleep, plus the time each idle takes.
        for (int i = 0; i < 1500; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // Fails the test with "timed out" when the condition never held.
        assertTrue("timed out", false);
    }

    /**
     * Waits, without running the looper, until the receiver has closed its port: while a transfer
     * runs, the step animation would keep the looper busy for ever.
     */
    private static void received() throws Exception {
        // Up to 1500 sleeps of 20 ms, about 30 s, while the port stays open.
        for (int i = 0; i < 1500 && listening(); i++) {
            Thread.sleep(20);
        }
        assertFalse(listening());
    }

    private Intent waitForStarted(final String action) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            // Each call takes one intent off the queue, so a started intent that does not match is
            // dropped.
            found[0] = Shadows.shadowOf(app).getNextStartedActivity();
            return found[0] != null && action.equals(found[0].getAction());
        });
        return found[0];
    }

    private Intent waitForBroadcast(final String action) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            // Every pass scans all sent broadcasts, so the last matching intent is returned.
            for (Intent intent : Shadows.shadowOf(app).getBroadcastIntents()) {
                if (action.equals(intent.getAction())) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }


    private static String text(Activity activity, int id) {
        // The view with this id must be a TextView, or the cast fails.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Each row as "type:state", the states of ListTypeItem. */
    private static String states(ReciveDataActivity activity) {
        List<String> rows = new ArrayList<String>();
        // Rows keep the order of activity.items, which the expected strings rely on.
        for (ListTypeItem item : activity.items) {
            rows.add(item.getType() + ":" + item.getIsTransfer());
        }
        return rows.toString();
    }

    private String column(Uri uri, String name) {
        List<String> values = new ArrayList<String>();
        // No selection, so all rows come back; "[]" means the table is empty.
        Cursor c = app.getContentResolver().query(uri, new String[]{name}, null, null, null);
        while (c.moveToNext()) {
            values.add(c.getString(0));
        }
        c.close();
        return values.toString();
    }

    // Checks existence first so a missing file fails with its path as the message, then compares
    // all bytes.
    private static void assertSame(File expected, File actual) throws IOException {
        assertTrue(actual.getPath(), actual.exists());
        assertArrayEquals(Files.readAllBytes(expected.toPath()), Files.readAllBytes(actual.toPath()));
    }

    /** Test media provider for the "media" authority: one table for every kind of file. */
    public static class TestMediaProvider extends TestTableProvider {
        public TestMediaProvider() {
            // A single "files" table; the video test reads _data, date_added and date_modified
            // from it.
            super("files", "_data TEXT, mime_type TEXT, _display_name TEXT, _size INTEGER, "
                    + "date_added INTEGER, date_modified INTEGER, datetaken INTEGER, duration INTEGER, "
                    + "is_ringtone INTEGER");
        }
    }

    /** A media provider that takes no row, so a scan finds nothing. */
    public static class RefusingMediaProvider extends TestMediaProvider {
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // A null Uri means no row was taken.
            return null;
        }
    }

    /** A media provider that refuses updates, as scoped storage does for a file of another app. */
    public static class ReadOnlyMediaProvider extends TestMediaProvider {
        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // Every update fails, whatever the selection.
            throw new SecurityException("not the owner");
        }
    }

    /**
     * The media scanner: files the path in the media provider and answers on the main thread
     * with the new row's Uri, or with null where the provider takes no row.
     */
    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        /**
         * Volatile because the test thread reads it in waitFor while scanFile may run on another
         * thread.
         */
        static volatile int scans;

        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                final MediaScannerConnection.OnScanCompletedListener callback) {
            for (final String path : paths) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, path);
                // Every path goes to the audio media Uri, whatever its mime type.
                final Uri uri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                if (callback != null) {
                    // The callback is posted, so it runs only when the main looper is idled.
                    new Handler(Looper.getMainLooper()).post(() -> callback.onScanCompleted(path, uri));
                }
                // Counted even when the provider took no row.
                scans++;
            }
        }
    }

    /**
     * RingtoneManager as on a device: a type the system has no setting for (such as 32) is
     * ignored.
     */
    @Implements(RingtoneManager.class)
    public static class Ringtones {
        @Implementation
        protected static void setActualDefaultRingtoneUri(Context context, int type, Uri uri) {
            // Only TYPE_RINGTONE is stored; a null Uri is stored as a null setting.
            if (type == RingtoneManager.TYPE_RINGTONE) {
                Settings.System.putString(context.getContentResolver(), Settings.System.RINGTONE, uri != null ? uri.toString() : null);
            }
        }
    }
}
