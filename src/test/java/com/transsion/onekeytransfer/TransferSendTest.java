package com.transsion.onekeytransfer;

import static com.transsion.onekeytransfer.transfer.FileTransferTest.listening;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.provider.Telephony;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.transsion.onekeytransfer.backupandrestory.TestCallLogProvider;
import com.transsion.onekeytransfer.backupandrestory.TestContactsProvider;
import com.transsion.onekeytransfer.backupandrestory.TestSmsProvider;
import com.transsion.onekeytransfer.backupandrestory.log.StoragePaths;
import com.transsion.onekeytransfer.bean.FileTypeInfo;
import com.transsion.onekeytransfer.fileselector.TestMediaProvider;
import com.transsion.onekeytransfer.transfer.FileReceiver;
import com.transsion.onekeytransfer.transfer.TransferCallback;
import com.transsion.onekeytransfer.util.FileSizeFormatter;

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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

/**
 * TransferActivity as the sending phone: counts, picks, confirms, backs up and streams to the
 * app's own FileReceiver listening on 127.0.0.1:12400.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferSendTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private File outbox;
    private TestMediaProvider media;
    private FileReceiver receiver;
    private final Received received = new Received();
    /** The receiving phone's own app-private folder. */
    private File peerDir;

    @Before
    public void setUp() throws Exception {
        outbox = new File(app.getFilesDir(), "outbox");
        outbox.mkdirs();
        peerDir = new File(app.getCacheDir(), "peer");
        TestContactsProvider contacts = Robolectric.setupContentProvider(TestContactsProvider.class,
                ContactsContract.AUTHORITY);
        contacts.addContact("Ada Obi", "0802 555 0101");
        Robolectric.setupContentProvider(TestCallLogProvider.class, CallLog.AUTHORITY);
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, "5551234");
        call.put(CallLog.Calls.DATE, 1500000000000L);
        call.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
        // The app is the default SMS package only for this insert. It is reset at 168, so the
        // activity under test runs as a non-default SMS app.
        Robolectric.setupContentProvider(TestSmsProvider.class, Telephony.Sms.CONTENT_URI.getAuthority());
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        ContentValues sms = new ContentValues();
        sms.put(Telephony.Sms.ADDRESS, "5551234");
        sms.put(Telephony.Sms.BODY, "hello");
        sms.put(Telephony.Sms.DATE, 1000L);
        app.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, sms);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(null);
        // Registered under "media", the authority of MediaStore URIs, so the activity's media
        // queries reach this provider.
        media = Robolectric.setupContentProvider(TestMediaProvider.class, "media");
        addMedia("images", "Camera/a.jpg", 100000, "image/jpeg");
        addMedia("audio", "Music/b.mp3", 70000, "audio/mpeg");
        addMedia("video", "Movies/c.mp4", 5000, "video/mp4");
        addMedia("file", "Docs/d.pdf", 3000, "application/pdf");
        // The installed app's sourceDir is a 20000-byte file. The full-send test expects it to
        // arrive as OneKeyTransferTemp/Notes.apk.
        installApp("com.example.notes", "Notes", source("apps/notes.apk", 20000));

        // This phone's battery, the Wi-Fi link to the peer.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // A connected Wi-Fi link, as after the scan. theWifiLinkGoingDownStopsTheSend later
        // broadcasts it going down.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        // Only tests that call startReceiver() set receiver.
        if (receiver != null) {
            receiver.onDisconnect();
        }
    }

    @Test
    public void aPickOfEveryCategoryArrivesWholeAtTheReceiver() throws Exception {
        startReceiver();
        ActivityController<TransferActivity> controller = TransferActivityTest.start("1073741824", "80");
        final TransferActivity activity = loaded(controller.get());
        // Each row opens its category and the toolbar checkbox picks all of it. Back then returns
        // to the data screen. Contacts, call log and messages are already picked, so every
        // category goes out.
        for (int row : new int[]{R.id.item_select_layout_4, R.id.item_select_layout_8,
                R.id.item_select_layout_10, R.id.item_select_layout_6, R.id.item_select_layout_7}) {
            click(activity, row);
            click(activity, R.id.transsion_toolbar_checkbox);
            activity.onBackPressed();
            idle();
        }
        click(activity, R.id.confirm_button);
        final TextView title = (TextView) activity.findViewById(R.id.titleText);
        // Sender and receiver finish on different threads in either order. Both the receiver's
        // outcome and the sender's final title are awaited.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return received.result != null
                        && title.getText().toString().equals(app.getString(R.string.online_data_transfer_complete));
            }
        });
        assertEquals("complete", received.result);
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.create_progressBar)).getProgress());
        // each row of the finished list is named after its type (the first after the header: 0 contacts, 1 call log)
        ListView rows = (ListView) activity.findViewById(R.id.file_list);
        View row = rows.getAdapter().getView(2, null, rows);
        assertEquals(1, row.findViewById(R.id.tv_progress).getTag());
        assertEquals("Call log", ((TextView) row.findViewById(R.id.type)).getText().toString());
        // Both are checked against external storage under one Robolectric sandbox, the sender's
        // cache and the receiver's output alike.
        assertSame(new File(activity.getExternalCacheDir(), "download.temp"),
                new File(Environment.getExternalStorageDirectory(), "OneKeyTransferTemp/.reciver/download.temp"));
        File root = new File(Environment.getExternalStorageDirectory(), "SDCardFile");
        assertSame(new File(outbox, "Camera/a.jpg"), new File(root, "Picture/a.jpg"));
        assertSame(new File(outbox, "Music/b.mp3"), new File(root, "music/b.mp3"));
        assertSame(new File(outbox, "Movies/c.mp4"), new File(root, "video/c.mp4"));
        assertSame(new File(outbox, "Docs/d.pdf"), new File(root, "document/d.pdf"));
        assertSame(new File(outbox, "apps/notes.apk"),
                new File(Environment.getExternalStorageDirectory(), "OneKeyTransferTemp/Notes.apk"));
        File sent = app.getDir("onekey_transfer", 0);
        for (String name : new String[]{"contact", "calllog", "sms"}) {
            // A non-zero length keeps two empty files from passing the byte comparison.
            assertTrue(name, new File(sent, name).length() > 0);
            assertSame(new File(sent, name), new File(peerDir, "app_onekey_transfer/" + name));
        }
        // Leaving the finished screen releases the loader a second time.
        controller.pause().stop().destroy();
    }

    @Test
    public void picturesArePickedInTheirFolderAndBackLeavesThroughTheHotspotReset() throws Exception {
        WifiManager wifi = joinedNetwork();
        TransferActivity activity = openLoaded();
        click(activity, R.id.item_select_layout_4);
        DataTwoMenuFragment two = (DataTwoMenuFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("data_list_fragment_two");
        ListView folders = (ListView) two.getView().findViewById(R.id.listView);
        // The first folder opens the picture grid. Clicking the first picture picks it.
        folders.getAdapter().getView(0, null, folders).performClick();
        GridView pictures = (GridView) two.getView().findViewById(R.id.gridView);
        pictures.getAdapter().getView(0, null, pictures).performClick();
        // The first back closes the grid to the folder list. The second returns to the data
        // screen, and the third at 257 leaves the activity.
        activity.onBackPressed();
        idle();
        assertEquals(View.VISIBLE, folders.getVisibility());
        activity.onBackPressed();
        idle();
        TextView count = (TextView) activity.findViewById(R.id.item_count_layout_4);
        assertEquals(app.getString(R.string.itemcount_file, 1), count.getText().toString());
        // the picture and the contact, call and message picked from the start (614 KiB/1000 each)
        assertPickedSize(activity, 100000 + 3 * 614 * 1024 / 1000);
        activity.onBackPressed();
        idle();
        assertTrue(activity.isFinishing());
        // Leaving by back must remove the joined network id 3.
        for (WifiConfiguration config : wifi.getConfiguredNetworks()) {
            assertTrue(config.networkId != 3);
        }
    }

    @Test
    @Config(shadows = Wallpapers.class)
    public void systemDataListsTheRingtoneAndWallpaperAndAPickFollowsOnTheDataScreen() throws Exception {
        // the folder of the ringtone and wallpaper copies, fixed when StoragePaths first loads
        new File(StoragePaths.ONEKEY_DIR).mkdirs();
        // This points at the audio row from setUp, b.mp3, whose 70000 bytes the ringtone row must
        // show.
        Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE,
                "content://media/external/audio/media/1");
        // The Wallpapers shadow returns this bitmap from getDrawable, so a wallpaper exists.
        WallpaperManager.getInstance(app).setBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        TransferActivity activity = openLoaded();
        DataMenuFragment menu = systemDataMenu(activity);
        ListView list = (ListView) menu.getView().findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        View ringtone = list.getAdapter().getView(0, null, list);
        assertEquals(app.getString(R.string.item_ringtone), ((TextView) ringtone.findViewById(R.id.item_tv)).getText());
        assertEquals(FileSizeFormatter.formatFileSize(activity, 70000),
                ((TextView) ringtone.findViewById(R.id.item_tv_size)).getText());
        View wallpaper = list.getAdapter().getView(1, null, list);
        assertEquals(app.getString(R.string.item_wallpaper), ((TextView) wallpaper.findViewById(R.id.item_tv)).getText());
        // Both rows start picked. Unpicking the ringtone must clear select-all.
        ringtone.performClick();
        idle();
        assertEquals(false, ((CompoundButton) menu.getView().findViewById(R.id.transsion_toolbar_checkbox)).isChecked());
        activity.onBackPressed();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("data_show_fragment").isVisible());
        // the wallpaper and the contact, call and message picked from the start (614 KiB/1000 each)
        long picked = new File(StoragePaths.ONEKEY_DIR, "wallpaper").length() + 3 * 614 * 1024 / 1000;
        assertPickedSize(activity, picked);
        assertText(activity, R.id.item_count_layout_5, app.getString(R.string.media_selected_show, 1));
    }

    @Test
    @Config(shadows = Wallpapers.class)
    public void clearingSelectAllWithNoRingtoneUnpicksTheWallpaper() throws Exception {
        new File(StoragePaths.ONEKEY_DIR).mkdirs();
        WallpaperManager.getInstance(app).setBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        TransferActivity activity = openLoaded();
        DataMenuFragment menu = systemDataMenu(activity);
        // the wallpaper row alone, at index 0
        assertEquals(1, ((ListView) menu.getView().findViewById(R.id.listview)).getAdapter().getCount());
        CompoundButton all = (CompoundButton) menu.getView().findViewById(R.id.transsion_toolbar_checkbox);
        assertTrue(all.isChecked());
        // Select-all starts checked. Clearing it must unpick the lone wallpaper row.
        all.performClick();
        idle();
        activity.onBackPressed();
        idle();
        // only the contact, call and message picked from the start (614 KiB/1000 each)
        assertPickedSize(activity, 3 * 614 * 1024 / 1000);
    }

    @Test
    @Config(shadows = Wallpapers.class)
    public void aRingtoneWhoseFileIsGoneIsNotListedFromAnEarlierCopy() throws Exception {
        // the ringtone's file is gone, and a copy of the same name from an earlier backup is left
        new File(StoragePaths.ONEKEY_DIR).mkdirs();
        File earlier = new File(StoragePaths.ONEKEY_DIR, "b.mp3");
        // Moving b.mp3 leaves the media row's path missing, while a same-named file sits in
        // ONEKEY_DIR.
        assertTrue(new File(outbox, "Music/b.mp3").renameTo(earlier));
        Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE,
                "content://media/external/audio/media/1");
        WallpaperManager.getInstance(app).setBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        TransferActivity activity = openLoaded();
        DataMenuFragment menu = systemDataMenu(activity);
        // the wallpaper row alone
        assertEquals(1, ((ListView) menu.getView().findViewById(R.id.listview)).getAdapter().getCount());
        // ONEKEY_DIR is fixed when StoragePaths loads, so the copy is removed to keep it from
        // showing in later tests. It stays if an assertion above fails.
        earlier.delete();
    }

    /** WallpaperManager as on a device: getDrawable gives the wallpaper set through setBitmap. */
    @Implements(WallpaperManager.class)
    public static class Wallpapers extends ShadowWallpaperManager {
        @Implementation
        protected Drawable getDrawable() {
            // With no bitmap set, getDrawable gives null, as when the device has no wallpaper.
            Bitmap bitmap = getBitmap(WallpaperManager.FLAG_SYSTEM);
            return bitmap == null ? null : new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bitmap);
        }
    }

    /** The network the scan joined: id 3, as TransferActivityTest.open() passes it. */
    private WifiManager joinedNetwork() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // i runs 0 to 3, giving four entries, so the list reaches id 3, the netWorkId that start()
        // passes.
        for (int i = 0; i <= 3; i++) {
            wifi.addNetwork(new WifiConfiguration());
        }
        assertEquals(4, wifi.getConfiguredNetworks().size());
        return wifi;
    }

    @Test
    public void theDataScreenShowsEachCategorysCountAndThePeersFreeSpace() throws Exception {
        addMedia("images", "Camera/e.jpg", 10, "image/jpeg");
        addMedia("file", "Docs/f.txt", 10, "text/plain");
        addMedia("file", "Docs/g.docx", 10, "application/msword");
        // a row the media store holds without a path is left out of the count
        media.add("images", null, 10, "image/jpeg");
        TransferActivity activity = openLoaded();
        assertText(activity, R.id.item_count_layout_1, app.getString(R.string.item_count_selected_show, 1));
        assertText(activity, R.id.item_count_layout_2, app.getString(R.string.itemcount_recored, 1));
        assertText(activity, R.id.item_count_layout_3, app.getString(R.string.itemcount_calllog, 1));
        assertText(activity, R.id.item_count_layout_4, app.getString(R.string.itemcount_file, 2));
        assertText(activity, R.id.item_count_layout_8, app.getString(R.string.itemcount_calendar, 1));
        assertText(activity, R.id.item_count_layout_10, app.getString(R.string.itemcount_book, 1));
        assertText(activity, R.id.item_count_layout_6, app.getString(R.string.itemcount_apk, 3));
        assertText(activity, R.id.item_count_layout_7, app.getString(R.string.itemcount_alarm, 1));
        assertText(activity, R.id.storage_size_statis, app.getString(R.string.storage_size_statis,
                FileSizeFormatter.formatFileSize(activity, 1073741824L)));
    }

    @Test
    public void confirmRefusesAnEmptyPick() throws Exception {
        TransferActivity activity = openLoaded();
        // contacts, call log and messages come picked; each row toggles its whole category
        click(activity, R.id.item_select_layout_1);
        click(activity, R.id.item_select_layout_2);
        click(activity, R.id.item_select_layout_3);
        assertRefused(activity, R.string.select_valid);
    }

    @Test
    public void confirmRefusesAPickLargerThanThePeersFreeSpace() throws Exception {
        // The peer has 1000 bytes free, less than the 1886 bytes the three default picks take.
        assertRefused(loaded(TransferActivityTest.start("1000", "80").get()), R.string.data_transfer_noting_remain_tip);
    }

    @Test
    public void confirmRefusesThePeersLowBattery() throws Exception {
        // The peer reports 15% battery, where the 80% of other tests passes.
        assertRefused(loaded(TransferActivityTest.start("1073741824", "15").get()), R.string.phone_power_tips);
    }

    @Test
    public void confirmRefusesThisPhonesLowBattery() throws Exception {
        // This sticky broadcast replaces the 80% one from setUp, so the activity reads 15% for
        // this phone.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 15).putExtra(BatteryManager.EXTRA_SCALE, 100));
        assertRefused(openLoaded(), R.string.oldphone_power_tips);
    }

    @Test
    public void aRefusedConnectionShowsTheFailure() throws Exception {
        // No receiver is listening, so the connection is refused. The title falls back to the
        // connection-request text.
        TransferActivity activity = openLoaded();
        click(activity, R.id.confirm_button);
        waitForTitle(activity, R.string.online_request_connection);
    }

    @Test
    public void cancellingStopsTheSendAndLeavingRemovesTheJoinedNetwork() throws Exception {
        WifiManager wifi = joinedNetwork();
        startReceiver();
        ActivityController<TransferActivity> controller = TransferActivityTest.start("1073741824", "80");
        TransferActivity activity = loaded(controller.get());
        click(activity, R.id.confirm_button);
        // Cancel asks first. Only confirming the dialog stops the send.
        click(activity, R.id.cancel);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick());
        waitForTitle(activity, R.string.online_request_connection);
        assertEquals(null, received.result);
        assertEquals(false, wifi.isWifiEnabled());
        // After the stop, cancel leaves the screen.
        click(activity, R.id.cancel);
        assertTrue(activity.isFinishing());
        // Destroying runs the cleanup that must drop network id 3 from the configured list.
        controller.pause().stop().destroy();
        for (WifiConfiguration config : wifi.getConfiguredNetworks()) {
            assertTrue(config.networkId != 3);
        }
    }

    @Test
    public void theWifiLinkGoingDownStopsTheSend() throws Exception {
        startReceiver();
        TransferActivity activity = openLoaded();
        click(activity, R.id.confirm_button);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI,
                        0, true, NetworkInfo.State.DISCONNECTED)));
        waitForTitle(activity, R.string.online_request_connection);
        assertEquals(null, received.result);
    }

    @Test
    public void aFileDeletedDuringTheSendStopsIt() throws Exception {
        // the only picture, larger than the loopback socket buffers, so the sender is still
        // reading it when the receiver starts on pictures
        app.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null);
        final File big = source("Camera/big.jpg", 64 * 1024 * 1024);
        media.add("images", big.getPath(), big.length(), "image/jpeg");
        // Runs once on the receiving thread. It deletes the source mid-send, then holds that
        // thread for 3 s after the delete.
        received.picturesStarted = new Runnable() {
            public void run() {
                assertTrue(big.delete());
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        };
        startReceiver();
        TransferActivity activity = openLoaded();
        click(activity, R.id.item_select_layout_4);
        click(activity, R.id.transsion_toolbar_checkbox);
        activity.onBackPressed();
        idle();
        click(activity, R.id.confirm_button);
        waitForTitle(activity, R.string.online_request_connection);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return received.result != null;
            }
        });
        // The receiver must end paused, neither complete nor with an error.
        assertEquals("paused", received.result);
    }

    private void assertRefused(TransferActivity activity, int message) {
        click(activity, R.id.confirm_button);
        TextView text = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message);
        assertEquals(app.getString(message), text.getText().toString());
        // A refused confirm never adds the transfer screen.
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("transfer_fragment"));
    }

    private void waitForTitle(TransferActivity activity, final int title) throws Exception {
        final TextView text = (TextView) activity.findViewById(R.id.titleText);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.getText().toString().equals(app.getString(title));
            }
        });
    }

    private static void assertText(TransferActivity activity, int id, String expected) {
        assertEquals(expected, ((TextView) activity.findViewById(id)).getText().toString());
    }

    /** The data screen's picked size: its value and its unit. */
    private static void assertPickedSize(TransferActivity activity, long bytes) {
        // The size is shown as a value and a unit in two views. Joined by a space, they must equal
        // formatFileSize's single string.
        assertEquals(FileSizeFormatter.formatFileSize(activity, bytes),
                ((TextView) activity.findViewById(R.id.select_size_value)).getText() + " "
                        + ((TextView) activity.findViewById(R.id.storage_size_value)).getText());
    }

    /** Opens the system-data row's list (ringtone and wallpaper). */
    private DataMenuFragment systemDataMenu(TransferActivity activity) throws Exception {
        click(activity, R.id.item_select_layout_5);
        return (DataMenuFragment) activity.getSupportFragmentManager().findFragmentByTag("data_list_fragment");
    }

    private TransferActivity openLoaded() throws Exception {
        return loaded(TransferActivityTest.open());
    }

    private TransferActivity loaded(final TransferActivity activity) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Loading finishes on other threads. waitFor keeps idling the main looper so its
                // results get posted.
                return activity.readyToStart;
            }
        });
        return activity;
    }

    private void startReceiver() throws Exception {
        // The receiver gets its own getDir under peerDir, so its backups don't overwrite the
        // sender's files of the same names in app_onekey_transfer.
        receiver = new FileReceiver(received, new ContextWrapper(app) {
            @Override
            public File getDir(String name, int mode) {
                File dir = new File(peerDir, "app_" + name);
                dir.mkdirs();
                return dir;
            }
        });
        receiver.onConnect();
        long end = System.currentTimeMillis() + 10000;
        // The receiver opens its socket asynchronously. This waits up to 10 s, then the assert
        // fails if it never listened.
        while (!listening() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(listening());
    }


    private void addMedia(String table, String name, int size, String mimeType) throws IOException {
        File f = source(name, size);
        media.add(table, f.getPath(), size, mimeType);
    }

    private File source(String name, int size) throws IOException {
        File f = new File(outbox, name);
        f.getParentFile().mkdirs();
        byte[] data = new byte[size];
        // Seeding with the size makes the content deterministic and distinct per size, so a
        // swapped or truncated file fails the byte comparison.
        new Random(size).nextBytes(data);
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
        return f;
    }

    private void installApp(String packageName, String label, File apk) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getPath();
        Shadows.shadowOf(app.getPackageManager()).installPackage(info);
        // A launcher entry is added beside the package, so the app is found through a
        // MAIN/LAUNCHER query as well as installed.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new android.content.pm.ActivityInfo();
        resolve.activityInfo.packageName = packageName;
        resolve.activityInfo.name = packageName + ".Main";
        Shadows.shadowOf(app.getPackageManager()).addResolveInfoForIntent(launch, resolve);
    }

    private static void click(TransferActivity activity, int id) {
        View view = activity.findViewById(id);
        // performClick is true only when a click listener handled it, so an unwired view fails
        // here.
        assertTrue(view.performClick());
        idle();
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most 30 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Posted work never runs on its own on the paused looper, so each round idles it before
        // checking again. The last idle flushes work posted as the condition turned true.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
        idle();
    }

    private static void assertSame(File expected, File actual) throws IOException {
        assertTrue(actual.getPath(), actual.exists());
        assertArrayEquals(actual.getPath(), Files.readAllBytes(expected.toPath()), Files.readAllBytes(actual.toPath()));
    }

    /** The receiving phone's view: the first final outcome. */
    static class Received implements TransferCallback {
        /**
         * Written on the receiving thread and read on the test thread, hence volatile.
         */
        volatile String result;
        /** Runs on the receiving thread at the first bytes of the pictures. */
        Runnable picturesStarted;
        private boolean inPictures;

        private void end(String what) {
            // Only the first outcome is kept. A later pause or error after completion doesn't
            // overwrite it.
            if (result == null) {
                result = what;
            }
        }

        public void onStart() {}
        public void onFileTypesLoaded(List<FileTypeInfo> types) {}
        public void onFileReady(File file) {}
        public void onTypeStarted(int type) {
            // Type 3 is taken as pictures. The flag follows the most recently started type.
            inPictures = type == 3;
        }
        public void onProgress(int progress) {
            if (inPictures && picturesStarted != null) {
                // The hook is cleared before it runs, so it runs at most once even as progress
                // keeps arriving.
                Runnable run = picturesStarted;
                picturesStarted = null;
                run.run();
            }
        }
        public void onTypeFinished(int type) {}
        public void onOverallProgress(int progress) {}
        public void onComplete() {
            end("complete");
        }
        public void onErrorCode(int code) {
            end("error " + code);
        }
        public void onStatus(int code, String message) {}
        public void onPause() {
            end("paused");
        }
        public void onReset() {}
    }
}
