/*
 * Exercises MainActivity's buttons and the checks it runs before a transfer. Each test launches it
 * through Launch.launch() after changing one piece of Robolectric device state. setUp leaves a
 * device that passes the checks: VPN down, plenty of free space and the battery at 80. The helpers
 * pair each click with a looper idle so posted work runs, and next() takes one started intent off
 * Robolectric's queue per call. Refusals are read from the latest toast or dialog, and dialog
 * tests press a button and check the settings intent it starts.
 */
package com.transsion.onekeytransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import com.transsion.onekeytransfer.util.VpnUtils;

import java.io.File;

import zxing_libary.activity.CaptureActivity;

/**
 * Listing the util package as instrumented lets Robolectric rewrite VpnUtils, so the Vpn shadow
 * can replace isVpnActive.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.Vpn.class, instrumentedPackages = "com.transsion.onekeytransfer.util")
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The flag is static and so survives between tests; resetting it keeps a VPN test from
        // leaking into the next one.
        Vpn.up = false;
        // 1 GiB free on /data and a full battery broadcast
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 18, 1 << 18, 1 << 18);
        // Sent sticky so a receiver registered later still gets it at once; a later sticky
        // broadcast with the same action replaces it, which lowBatteryRefuses relies on.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    private static MainActivity main() {
        MainActivity main = Launch.launch();
        // Runs the tasks MainActivity posted while starting; idle() does not move the clock, so
        // delayed ones stay pending.
        idle();
        return main;
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idling after the click lets anything the click handler posted run before the test looks at
     * started activities, toasts or dialogs.
     */
    private static void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        idle();
    }

    private static Class<?> next(MainActivity main) throws ClassNotFoundException {
        // Each call removes one intent from Robolectric's queue of started activities. Two calls
        // return the first and second starts in order, and a call on an empty queue returns null.
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        return intent == null ? null : Class.forName(intent.getComponent().getClassName());
    }

    private static String dialogText(int id) {
        // Reads a view by id from the latest dialog; it throws if no dialog was shown or the view
        // is not a TextView.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void batteryBroadcastIsSaved() {
        main();
        // With a scale of 100 the raw level and the percentage are both 80, so this pins the
        // stored value without telling which of the two is saved.
        assertEquals(80, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("battery", 0));
    }

    @Test
    public void wifiButtonOpensQrCode() throws Exception {
        MainActivity main = main();
        click(main, R.id.wifi_button);
        assertEquals(QRCodeActivity.class, next(main));
    }

    @Test
    public void scanButtonOpensCapture() throws Exception {
        MainActivity main = main();
        click(main, R.id.scan_button);
        assertEquals(CaptureActivity.class, next(main));
    }

    @Test
    public void managerButtonOpensFeatureInstall() throws Exception {
        MainActivity main = main();
        click(main, R.id.imbtn_manager);
        assertEquals(FeatureInstallActivity.class, next(main));
    }

    @Test
    public void receiveViewSharesTheApk() throws Exception {
        MainActivity main = main();
        click(main, R.id.receive_view);
        // get() blocks until the background copy finishes; the idle after it runs what the task
        // posted back to the main thread, including the chooser start.
        main.shareApkTask.get();
        idle();
        Intent chooser = Shadows.shadowOf(main).getNextStartedActivity();
        // The chooser wraps the real send intent, which carries the file's content URI as
        // EXTRA_STREAM.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.transsion.onekeytransfer.fileProvider/external/OneKeyTransferTemp/.reciver/Transfer.apk", uri.toString());
        File apk = new File(Environment.getExternalStorageDirectory(), "OneKeyTransferTemp/.reciver/Transfer.apk");
        // Equal length to the installed package at sourceDir shows the whole APK was copied into
        // the shared folder.
        assertEquals(new File(app.getApplicationInfo().sourceDir).length(), apk.length());
    }

    @Test
    public void quickSecondClickIsDropped() throws Exception {
        MainActivity main = main();
        click(main, R.id.imbtn_manager);
        // The clock does not advance between the two clicks, and the test expects only the first
        // click to start an activity.
        click(main, R.id.imbtn_manager);
        assertEquals(FeatureInstallActivity.class, next(main));
        // The second next() call finds the queue empty.
        assertNull(next(main));
    }

    @Test
    public void missingPermissionsShowTheDialogOnResume() {
        // Built directly rather than through Launch.launch(), so none of BaseActivity.PERMISSIONS
        // are granted and the dialog appears.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_positive).performClick();
        // The positive button asks for the permissions with request code 100.
        assertEquals(100, Shadows.shadowOf(controller.get()).getLastRequestedPermission().requestCode);
        // Reopened by hand so the resume below has a showing dialog to close once the permissions
        // are granted.
        dialog.show();
        Shadows.shadowOf(app).grantPermissions(BaseActivity.PERMISSIONS);
        // pause().resume() runs onResume again, where the grant is checked afresh.
        controller.pause().resume();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void vpnDialogOpensVpnSettings() throws Exception {
        // Set before main() so the check behind the wifi button sees an active VPN.
        Vpn.up = true;
        MainActivity main = main();
        ShadowActivity shadow = Shadows.shadowOf(main);
        click(main, R.id.wifi_button);
        // The positive button starts the settings intent at once; no idle is needed before reading
        // it.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        assertEquals("android.net.vpn.SETTINGS", shadow.getNextStartedActivity().getAction());
    }

    /** The VPN state, instead of the host's own network interfaces. */
    @Implements(VpnUtils.class)
    public static class Vpn {
        /**
         * Read by isVpnActive below; each test may set it, and setUp resets it.
         */
        static boolean up;

        @Implementation
        public static boolean isVpnActive() {
            return up;
        }
    }

    @Test
    public void writeSettingsDialogAsksForTheGrant() throws Exception {
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_ERRORED denies the app op behind WRITE_SETTINGS for this app's uid, so MainActivity
        // finds the grant missing.
        Shadows.shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        MainActivity main = main();
        ShadowActivity shadow = Shadows.shadowOf(main);
        click(main, R.id.wifi_button);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick();
        // The settings screen is started for a result, so it is taken from the for-result queue
        // rather than through next().
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, request.intent.getAction());
        Shadows.shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // The result is RESULT_CANCELED, yet the QR screen still opens, so MainActivity acts on
        // the grant it reads again, not on the result code.
        shadow.receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(QRCodeActivity.class, next(main));
    }

    @Test
    public void lowSpaceRefuses() {
        // Only one available block, far below the 1 GiB from setUp, so the wifi button refuses
        // with a toast.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 1, 1);
        MainActivity main = main();
        click(main, R.id.wifi_button);
        assertEquals(main.getString(R.string.space_not_enough), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void airplaneModeRefuses() {
        ShadowSettings.setAirplaneMode(true);
        MainActivity main = main();
        click(main, R.id.wifi_button);
        assertEquals(main.getString(R.string.toast_connected_disable_airplane), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lowBatteryRefuses() {
        // Level 15 of scale 100 replaces setUp's sticky broadcast, since only the last sticky
        // intent per action is kept.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 15).putExtra(BatteryManager.EXTRA_SCALE, 100));
        MainActivity main = main();
        click(main, R.id.wifi_button);
        assertEquals(main.getString(R.string.connected_device_battery_level_low), dialogText(R.id.tv_message));
    }

    @Test
    public void locationOffRefusesAndItsDialogOpensTheSettings() {
        // With location off, the scan button refuses and its dialog offers the location settings.
        Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        MainActivity main = main();
        click(main, R.id.scan_button);
        assertEquals(main.getString(R.string.location_has_shutdown_hint), dialogText(R.id.tv_message));
        ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, Shadows.shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void dataSaverRefuses() {
        // Data Saver being on is reported through the restrict-background status.
        Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setRestrictBackgroundStatus(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED);
        MainActivity main = main();
        click(main, R.id.scan_button);
        assertEquals(main.getString(R.string.toast_open_data_saver), ShadowToast.getTextOfLatestToast());
    }
}
