/*
 * Drives FeatureInstallActivity under Robolectric through the visible rows of its list. Each test
 * first prepares a feature-phone text file under external storage, APK records in the record
 * database, or both; open() then builds the activity and waits until either the list or the empty
 * view shows. The tests click row buttons, send package broadcasts, deliver activity results or
 * dispatch raw touch events. They then poll the main looper with waitUntil until the rows, the
 * test contacts and SMS providers, the files or the record table reach the expected state. setUp
 * and open() reset the fields, so every test starts with fresh providers and a fresh activity.
 */
package com.transsion.onekeytransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.transsion.onekeytransfer.backupandrestory.TestContactsProvider;
import com.transsion.onekeytransfer.backupandrestory.TestSmsProvider;
import com.transsion.onekeytransfer.backupandrestory.TestTableProvider;
import com.transsion.onekeytransfer.backupandrestory.log.StoragePaths;
import com.transsion.onekeytransfer.backupandrestory.model.FeaturePhone.FeatureInfo;
import com.transsion.onekeytransfer.db.RecordDatabaseManager;
import com.transsion.onekeytransfer.reciver.PackageChangedReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephony;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The feature-phone screen, run as a user would: the file a feature phone left and the apps
 * received are listed, imported, installed and deleted from the rows.
 */
@RunWith(RobolectricTestRunner.class)
public class FeatureInstallActivityTest {
    /**
     * First line of the feature-phone file: a JSON object whose counts give the number of contact
     * lines and message lines that follow.
     */
    private static final String HEADER = "{\"contactsNum\":2,\"messagesNum\":2}";
    /**
     * The header, two contact lines, then two message lines of type 1 and type 2; messages() later
     * expects them as "1|333|0|in" and "2|444|1|out", so the type-1 line is stored unread and the
     * type-2 line read.
     */
    private static final String[] LINES = {HEADER,
            "{\"name\":\"Ann\",\"phoneNum\":\"111\"}", "{\"name\":\"Bob\",\"phoneNum\":\"222\"}",
            "{\"phoneNum\":\"333\",\"date\":\"2017/05/06 12:30:00\",\"content\":\"in\",\"type\":1}",
            "{\"phoneNum\":\"444\",\"date\":\"2017/05/07 12:30:00\",\"content\":\"out\",\"type\":2}"};

    private String pkg;
    private TestContactsProvider contacts;
    /**
     * Kept so a test can drive the lifecycle further, as controller.destroy() does to check that
     * the SMS role is handed back.
     */
    private ActivityController<FeatureInstallActivity> controller;
    private FeatureInstallActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Granting every permission the activity asks for up front keeps permission prompts out of
        // every test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BaseActivity.PERMISSIONS);
        // contacts() reads the inserted contacts back, and the import test compares its string
        // form.
        contacts = Robolectric.setupContentProvider(TestContactsProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(TestSmsProvider.class, "sms");
        // With this app as the default SMS app, message import runs at once;
        // importMessagesAsksForTheSmsRoleFirst overrides this to see the role request.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(pkg);
        // the paths are fixed when the class loads; this test's storage may lie elsewhere
        new File(StoragePaths.BLUETOOTH_DIR).mkdirs();
    }

    @Test
    public void openingListsContactsMessagesThenReceivedApps() throws Exception {
        File file = featurePhoneFile(LINES);
        // an app whose install recorded 1 and whose APK was deleted afterwards
        record(new FeatureInfo("Gone", 7, 1, 0, "1 MB", "/nowhere/Gone.apk", null, null, "com.example.gone"));
        open();
        // Three rows: contacts and messages from the file, then one for the app record, which
        // stays listed though its APK path does not exist.
        assertEquals(3, list.getChildCount());
        assertEquals("Contacts", text(0, R.id.type));
        assertEquals("2", text(0, R.id.counts));
        assertEquals("Messages", text(1, R.id.type));
        assertEquals("Gone", text(2, R.id.type));
        assertTrue(shows(0, R.id.item_bt_import) && shows(1, R.id.item_bt_import));
        assertTrue(installed(2));
        // Opening takes the feature-phone file up: it is gone from its place and
        // StoragePaths.TEMP_FILE now exists.
        assertFalse(file.exists());
        assertTrue(new File(StoragePaths.TEMP_FILE).exists());
    }

    @Test
    public void noFeaturePhoneFileShowsTheEmptyView() throws Exception {
        open();
        // With no file and no records, the empty view replaces the list.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emplty_view).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void fileWithoutJsonHeaderIsLeftWhereItIs() throws Exception {
        // "contacts=2" is not JSON, so the file is not taken up: the empty view shows and the file
        // stays.
        File file = featurePhoneFile("contacts=2", LINES[1]);
        open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emplty_view).getVisibility());
        assertTrue(file.exists());
    }

    @Test
    public void importContactsShowsProgressThenImported() throws Exception {
        featurePhoneFile(LINES);
        open();
        row(0).findViewById(R.id.item_bt_import).performClick();
        // Running exactly one main-looper task lets the click's first UI update land while the
        // import is still under way, so the row is caught at 0% before waitUntil drains the rest.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(shows(0, R.id.progress));
        assertEquals("0%", text(0, R.id.is_finished));
        waitUntil(() -> installed(0));
        // Both contact lines reach the contacts provider in file order.
        assertEquals("[Ann: 111, Bob: 222]", contacts.contacts().toString());
    }

    @Test
    public void importMessagesAsksForTheSmsRoleFirst() throws Exception {
        // Another package holds the SMS role, so the first tap must ask for it instead of
        // importing.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.messaging");
        featurePhoneFile(LINES);
        open();
        row(1).findViewById(R.id.item_bt_import).performClick();
        ShadowActivity shadow = shadowOf(activity);
        waitUntil(() -> shadow.peekNextStartedActivity() != null);
        Intent role = shadow.getNextStartedActivity();
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, role.getAction());
        assertEquals(pkg, role.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
        // Without the role the row falls back to its import button, and nothing is written to the
        // SMS provider.
        waitUntil(() -> shows(1, R.id.item_bt_import));
        assertEquals("[]", messages().toString());

        // the user makes this app the default and taps again
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(pkg);
        row(1).findViewById(R.id.item_bt_import).performClick();
        waitUntil(() -> installed(1));
        // Messages come back ordered by date; type 1 is stored unread (0) and type 2 read (1).
        assertEquals("[1|333|0|in, 2|444|1|out]", messages().toString());

        // leaving gives the role back
        controller.destroy();
        // Destroying the activity starts a second role request naming the package that held the
        // role before.
        role = shadow.getNextStartedActivity();
        assertEquals("com.android.messaging", role.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
    }

    @Test
    public void installAppOpensTheInstallerAndRefreshesOnItsResult() throws Exception {
        receivedApk("Received");
        open();
        assertTrue(shows(0, R.id.item_bt_import));
        row(0).findViewById(R.id.item_bt_import).performClick();
        // The tap must start the installer for a result, with request code 0, rather than with a
        // plain startActivity.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, started.intent.getAction());
        assertEquals("application/vnd.android.package-archive", started.intent.getType());
        // The APK is offered through the app's file provider; the URI path mirrors
        // onekey_transfer/Received.apk under external storage.
        assertEquals("content://" + pkg + ".fileProvider/external/onekey_transfer/Received.apk",
                started.intent.getData().toString());
        assertEquals(0, started.requestCode);

        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.received";
        info.versionCode = 3;
        // The package is made present before RESULT_OK arrives, the order a real install would
        // give.
        shadowOf(activity.getPackageManager()).installPackage(info);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        waitUntil(() -> installed(0));
    }

    @Test
    public void addedPackageMarksItsRowInstalled() throws Exception {
        receivedApk("Received");
        open();
        // The broadcast's package matches the record receivedApk wrote: "com.example." plus the
        // lowercased name.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED,
                Uri.parse("package:com.example.received")));
        waitUntil(() -> installed(0));
        // The stored record changes along with the row: its install_type column reads "1".
        assertEquals("1", recordsColumn("install_type").get(0));
    }

    @Test
    public void twoPackagesAddedTogetherMarkBothRowsInstalled() throws Exception {
        receivedApk("Received");
        receivedApk("Other");
        open();
        // both broadcasts arrive while the receiver's thread is still busy
        Field field = FeatureInstallActivity.class.getDeclaredField("packageReceiver");
        field.setAccessible(true);
        Object receiver = field.get(activity);
        field = PackageChangedReceiver.class.getDeclaredField("handlerThread");
        field.setAccessible(true);
        ShadowLooper thread = shadowOf(((HandlerThread) field.get(receiver)).getLooper());
        // While paused, the receiver's looper queues work instead of running it, so both
        // broadcasts end up pending together.
        thread.pause();
        for (String name : new String[]{"received", "other"}) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED,
                    Uri.parse("package:com.example." + name)));
        }
        // Idling the main looper delivers both broadcasts before the receiver's thread runs
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
        thread.unPause();
        // Both rows must end installed, so neither of two packages arriving close together may be
        // lost.
        waitUntil(() -> installed(0) && installed(1));
    }

    @Test
    public void swipeAndDeleteRemovesTheFilesAndTheRecord() throws Exception {
        File apk = receivedApk("Received");
        File icon = new File(apk.getParent(), "Received.png");
        new FileOutputStream(icon).close();
        // A media row holding the APK's path lets the test check that the delete also clears the
        // media store.
        TestMediaProvider media = Robolectric.setupContentProvider(TestMediaProvider.class, "media");
        ContentValues scanned = new ContentValues();
        scanned.put("_data", apk.getPath());
        media.insert(MediaStore.Files.getContentUri("external"), scanned);
        open();
        View row = row(0);
        // A 64 dp strip at the right edge; tapping at list width minus half of it hits the middle
        // of the menu once the row has slid open.
        int menu = activity.dpToPx(64);
        swipeLeft(row);
        // DOWN and UP at the same point make a tap on the revealed menu.
        touch(MotionEvent.ACTION_DOWN, list.getWidth() - menu / 2, row);
        touch(MotionEvent.ACTION_UP, list.getWidth() - menu / 2, row);
        waitUntil(() -> activity.findViewById(R.id.emplty_view).getVisibility() == View.VISIBLE);
        // The delete removes the APK, the .png beside it, the media row and the record.
        assertFalse(apk.exists() || icon.exists());
        assertEquals(0, media.query(MediaStore.Files.getContentUri("external"), null, null, null, null)
                .getCount());
        assertEquals(0, recordsColumn("name").size());
    }

    @Test
    public void backWhileImportingAsksBeforeLeaving() throws Exception {
        featurePhoneFile(LINES);
        open();
        row(0).findViewById(R.id.item_bt_import).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask();
        // no row slides open while one imports
        swipeLeft(row(1));
        // While an import runs, the swipe must leave the row closed.
        assertEquals(0, row(1).getScrollX());
        // Back during an import shows a confirm dialog instead of finishing.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick();
        assertTrue(activity.isFinishing());
        // Leaving does not stop the import: both contacts still arrive.
        waitUntil(() -> contacts.contacts().size() == 2);
    }

    /** The media provider's files table, as far as the delete reaches it. */
    public static class TestMediaProvider extends TestTableProvider {
        /**
         * Backs the "media" authority with a files table holding a single _data column, the column
         * the swipe test fills with the APK path.
         */
        public TestMediaProvider() {
            super("files", "_data TEXT");
        }
    }

    private void open() throws Exception {
        // setup() takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(FeatureInstallActivity.class).setup();
        activity = controller.get();
        list = (ListView) activity.findViewById(R.id.slide_listview);
        // Loading ends in one of two views, so open() returns once either of them shows.
        waitUntil(() -> list.getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.emplty_view).getVisibility() == View.VISIBLE);
    }

    private static void waitUntil(Callable<Boolean> done) throws Exception {
        // Up to 500 rounds of a 20 ms sleep and a main-looper idle, about 10 s in all; the idle
        // runs UI work that other threads posted.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A last check turns a timeout into a failed assertion instead of a silent pass.
        assertTrue(done.call());
    }

    private View row(int position) {
        // A child index equals the adapter position only while the first row is at the top; the
        // lists here hold at most three rows.
        return list.getChildAt(position);
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private boolean shows(int position, int id) {
        return row(position).findViewById(id).getVisibility() == View.VISIBLE;
    }

    private boolean installed(int position) {
        ImageView done = (ImageView) row(position).findViewById(R.id.import_stats);
        // Installed means the status image shows with a drawable set, and neither the import
        // button nor the progress shows.
        return done.getVisibility() == View.VISIBLE && done.getDrawable() != null
                && !shows(position, R.id.item_bt_import) && !shows(position, R.id.progress);
    }

    private void swipeLeft(View row) {
        // Starts 20 px in from the right edge and moves left by 60, 150 and 300 px; with a width
        // of 720, the events land at 700, 640, 550 and 400, and the up at 400.
        int x = list.getWidth() - 20;
        for (int dx : new int[]{0, 60, 150, 300}) {
            touch(dx == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x - dx, row);
        }
        touch(MotionEvent.ACTION_UP, x - 300, row);
    }

    private void touch(int action, int x, View row) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and y is the row's vertical middle, so every
        // event hits that row.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, (row.getTop() + row.getBottom()) / 2, 0);
        // Dispatched to the list rather than the row, so the list's touch interception sees the
        // gesture as it would on a device.
        list.dispatchTouchEvent(event);
        event.recycle();
    }

    private static File featurePhoneFile(String... lines) throws Exception {
        // The lines are written in UTF-8 to bluetooth/one_key_transfer_file.txt under external
        // storage, each ending in a newline.
        File file = new File(Environment.getExternalStorageDirectory(), "bluetooth/one_key_transfer_file.txt");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        for (String line : lines) {
            out.write((line + "\n").getBytes("UTF-8"));
        }
        out.close();
        return file;
    }

    /** An APK as the receiving side keeps it: the file and its record. */
    private static File receivedApk(String name) throws Exception {
        File apk = new File(Environment.getExternalStorageDirectory(), "onekey_transfer/" + name + ".apk");
        apk.getParentFile().mkdirs();
        // received.apk is a resource in this test class's package.
        InputStream in = FeatureInstallActivityTest.class.getResourceAsStream("received.apk");
        FileOutputStream out = new FileOutputStream(apk);
        byte[] buffer = new byte[4096];
        // Copies in 4 KB chunks until read returns -1 at the end of the stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        out.close();
        in.close();
        // The package is "com.example." plus the lowercased name, so "Received" gives
        // com.example.received; the recorded Received.png is created only by the swipe test.
        record(new FeatureInfo(name, 7, 2, 0, "1 KB", apk.getPath(), null,
                new File(apk.getParent(), name + ".png").getPath(), "com.example." + name.toLowerCase()));
        return apk;
    }

    private static void record(FeatureInfo info) {
        // Each call opens and closes its own handle, so none stays open while the activity uses
        // the database.
        RecordDatabaseManager manager = new RecordDatabaseManager(RuntimeEnvironment.getApplication());
        manager.openDatabase();
        manager.insertOrUpdateRecord(info);
        manager.closeDatabase();
    }

    private static List<String> recordsColumn(String column) {
        RecordDatabaseManager manager = new RecordDatabaseManager(RuntimeEnvironment.getApplication());
        manager.openDatabase();
        // Rows come in the order queryAllRecords returns them; getColumnIndexOrThrow fails the
        // test on an unknown column name.
        Cursor c = manager.queryAllRecords();
        List<String> values = new ArrayList<String>();
        while (c.moveToNext()) {
            values.add(c.getString(c.getColumnIndexOrThrow(column)));
        }
        c.close();
        manager.closeDatabase();
        return values;
    }

    /** type|address|read|body of each message, by date. */
    private static List<String> messages() {
        // Sorted by date, so the message line with the earlier date comes first.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Telephony.Sms.CONTENT_URI,
                new String[]{"type", "address", "read", "body"}, null, null, "date");
        List<String> rows = new ArrayList<String>();
        while (c.moveToNext()) {
            rows.add(c.getInt(0) + "|" + c.getString(1) + "|" + c.getInt(2) + "|" + c.getString(3));
        }
        c.close();
        return rows;
    }
}
