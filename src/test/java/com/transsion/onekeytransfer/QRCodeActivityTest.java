/*
 * Tests the receiving side's QR screen end to end: MainActivity's wifi button, group creation, the
 * drawn code, a scan of that code and the screen's shutdown. open() sets the device state the
 * screen reads and builds QRCodeActivity from the intent MainActivity started. It keeps the
 * controller so each test can destroy the screen at the end. showCode() waits for the screen's P2P
 * channel, gives Robolectric a group for it and waits for the code to be drawn. The screen works
 * on its own thread, so waitFor mixes real sleeps with looper time. Broadcasts from p2pState and
 * the network-state intent feed the screen the Wi-Fi Direct and Wi-Fi changes a device would send.
 */
package com.transsion.onekeytransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.transsion.onekeytransfer.reciver.P2pServerReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiP2pManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import zxing_libary.activity.CaptureActivity;

/**
 * The receiver's QR screen, opened from MainActivity's wifi_button, with the Wi-Fi Direct group
 * from Robolectric's P2P shadow; the scan meets it on 127.0.0.1:12400.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = QRCodeActivityTest.StopDiscoveryShadow.class)
public class QRCodeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Obtained from the application context; its shadow holds the Wi-Fi state and DHCP info the
     * tests set and check.
     */
    private final WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private final WifiP2pManager p2pManager = (WifiP2pManager) app.getSystemService(Context.WIFI_P2P_SERVICE);
    /**
     * Set by open() and used to destroy the screen at the end of each test, which runs its
     * clean-up.
     */
    private ActivityController<QRCodeActivity> controller;

    /**
     * Robolectric's P2P shadow lacks stopPeerDiscovery, which a failed createGroup calls.
     */
    @Implements(WifiP2pManager.class)
    public static class StopDiscoveryShadow extends ShadowWifiP2pManager {
        /**
         * The empty body never calls the listener back, so the screen gets neither success nor
         * failure for the stop.
         */
        @Implementation
        protected void stopPeerDiscovery(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        }
    }

    /**
     * Runs the main looper and lets the screen's own thread work until done, or about 10 s.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // done is checked before each round, so a condition that already holds returns at once.
        // Besides the real sleep, the looper clock moves 100 ms per round, 20 s across 200 rounds,
        // letting the screen's delayed messages fall due.
        for (int i = 0; i < 200 && !done.call(); i++) {
            // The real sleep gives the screen's worker thread time to run, which idling the looper
            // alone would not.
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Fails the test if the condition is still false after the last round.
        assertTrue(done.call());
    }

    /**
     * Taps MainActivity's wifi_button with Wi-Fi off and the battery at 65 and opens the QR screen
     * it starts.
     */
    private QRCodeActivity open() {
        // Wi-Fi starts off so the tests can see the screen switch it on and, after destroy, back
        // off.
        wifiManager.setWifiEnabled(false);
        // 25 available blocks is enough for MainActivity's space check, which lowSpaceRefuses
        // fails with one block.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 50, 25);
        // Level 65 of scale 100 reappears in the code text and in TransferActivity's battery
        // extra.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 65).putExtra(BatteryManager.EXTRA_SCALE, 100));
        MainActivity main = Launch.launch();
        // No idle follows the click, because the start is already recorded when performClick
        // returns.
        main.findViewById(R.id.wifi_button).performClick();
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        controller = Robolectric.buildActivity(QRCodeActivity.class, next).setup();
        return controller.get();
    }

    /**
     * Opens the QR screen and gives its channel the group "DIRECT-xy_Phone" / "pass1234".
     */
    private QRCodeActivity showCode() throws Exception {
        final QRCodeActivity qr = open();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The group can only be attached to a channel, so this waits until the screen has
                // made one.
                return qr.mChannel != null;
            }
        });
        WifiP2pGroup group = new WifiP2pGroup();
        group.setNetworkName("DIRECT-xy_Phone");
        group.setPassphrase("pass1234");
        // The shadow hands this group to group-info requests on that channel, and the screen turns
        // it into the code.
        Shadows.shadowOf(p2pManager).setGroupInfo(qr.mChannel, group);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Both must hold: the spinner hidden and an image set on img_qrcode.
                return qr.findViewById(R.id.progress_view).getVisibility() == View.GONE
                        && ((ImageView) qr.findViewById(R.id.img_qrcode)).getDrawable() != null;
            }
        });
        return qr;
    }

    private static Bitmap codeOf(QRCodeActivity qr) {
        return ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.img_qrcode)).getDrawable()).getBitmap();
    }

    private void p2pState(int state) {
        app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_STATE, state));
    }

    @Test
    public void showsTheGroupsCodeWithBatteryAndFreeSpace() throws Exception {
        QRCodeActivity qr = showCode();
        Bitmap bitmap = codeOf(qr);
        // Pixels are copied out as ARGB ints, the input RGBLuminanceSource takes, and
        // HybridBinarizer turns them into black and white for the reader.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        // Read from the same StatFs stats open() registered, so it matches what the screen put in
        // the code.
        long free = new StatFs(Environment.getDataDirectory().getAbsolutePath()).getAvailableBytes();
        // A prefix, then battery, free bytes, network name and passphrase joined by underscores;
        // here 65, free, DIRECT-xy_Phone and pass1234.
        assertEquals("final_direct_onekeytransfer:65_" + free + "_DIRECT-xy_Phone_pass1234", text);
        // The screen has turned Wi-Fi on after open() switched it off.
        assertTrue(wifiManager.isWifiEnabled());
        controller.destroy();
    }

    @Test
    public void scannedCodeOpensTheReceiveScreenAndTheTransferScreen() throws Exception {
        final QRCodeActivity qr = showCode();
        // Tells the screen Wi-Fi Direct is on before the scanning side connects.
        p2pState(WifiP2pManager.WIFI_P2P_STATE_ENABLED);
        File file = new File(app.getCacheDir(), "qrcode.png");
        FileOutputStream out = new FileOutputStream(file);
        codeOf(qr).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The scanner is given the saved code image through its data URI.
        final CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class,
                new Intent(app, CaptureActivity.class).setData(Uri.fromFile(file))).setup().get();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.serverAddress = 0x0100007f;
        Shadows.shadowOf(wifiManager).setDhcpInfo(dhcp);
        // Type 1 is ConnectivityManager.TYPE_WIFI; a connected, available network tells the
        // scanning side its link is up.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 1, 0, true, NetworkInfo.State.CONNECTED)));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The test waits until both screens are finishing, and reads the started
                // activities only after that.
                return qr.isFinishing() && scan.isFinishing();
            }
        });
        Map<String, Intent> started = new HashMap<String, Intent>();
        // Drains every start recorded for the app, keyed by class name; a second start of one
        // class would replace the first.
        for (Intent next; (next = Shadows.shadowOf(app).getNextStartedActivity()) != null; ) {
            started.put(next.getComponent().getClassName(), next);
        }
        Intent receive = started.get(ReciveDataActivity.class.getName());
        assertTrue(receive.hasExtra("wifi_ap_config") && receive.hasExtra("ip_adress"));
        // The application now holds the same channel the QR screen created.
        assertEquals(qr.mChannel, ((TransferApplication) app).getP2pChannel());
        Intent transfer = started.get(TransferActivity.class.getName());
        assertEquals("127.0.0.1", transfer.getStringExtra("IPADRESS"));
        // The 65 from open(), passed on as a string.
        assertEquals("65", transfer.getStringExtra("battery"));
        controller.destroy();
    }

    @Test
    public void p2pOffEndsTheScreenAndDestroyTidiesUp() throws Exception {
        QRCodeActivity qr = showCode();
        p2pState(WifiP2pManager.WIFI_P2P_STATE_DISABLED);
        // Runs the handling of the disabled broadcast, after which the screen finishes with the
        // timeout toast.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(qr.isFinishing());
        assertEquals(app.getString(R.string.transfer_timeout), ShadowToast.getTextOfLatestToast());
        controller.destroy();
        // Destroy returns Wi-Fi to the off state open() set.
        assertFalse(wifiManager.isWifiEnabled());
        // No P2pServerReceiver may stay registered after destroy.
        for (ShadowApplication.Wrapper wrapper : Shadows.shadowOf(app).getRegisteredReceivers()) {
            assertFalse(wrapper.getBroadcastReceiver() instanceof P2pServerReceiver);
        }
    }

    @Test
    public void createGroupFailingTenTimesEndsTheScreen() throws Exception {
        // A failure set this way applies to the next action only, so this one covers the first
        // createGroup and the poll below covers later ones.
        Shadows.shadowOf(p2pManager).setNextActionFailure(WifiP2pManager.BUSY);
        final QRCodeActivity qr = open();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Re-armed on every poll so each retry also fails with BUSY.
                Shadows.shadowOf(p2pManager).setNextActionFailure(WifiP2pManager.BUSY);
                return qr.isFinishing();
            }
        });
        assertEquals(app.getString(R.string.transfer_timeout), ShadowToast.getTextOfLatestToast());
        // No group was ever made, so no code was drawn.
        assertNull(((ImageView) qr.findViewById(R.id.img_qrcode)).getDrawable());
        controller.destroy();
    }

    @Test
    public void bluetoothLinkTurnsBluetoothOnAndOpensItsSettings() {
        // Bluetooth starts off so the link's switch-on can be seen.
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        QRCodeActivity qr = open();
        qr.findViewById(R.id.tv_open_Bluetooth_qrcode).performClick();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, Shadows.shadowOf(qr).getNextStartedActivity().getAction());
        controller.destroy();
    }

    @Test
    public void mobileDataOnShowsTheDialogOnResume() {
        // mobile_data set to 1 in global settings counts as mobile data on, which the screen
        // checks on resume.
        Settings.Global.putInt(app.getContentResolver(), "mobile_data", 1);
        QRCodeActivity qr = open();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.mobile_data_message_p2p),
                ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        // Closing the dialog through the positive button leaves the QR screen running rather than
        // finishing it.
        dialog.findViewById(R.id.dialog_positive).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(qr.isFinishing());
        controller.destroy();
    }
}
