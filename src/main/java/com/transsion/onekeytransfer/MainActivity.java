/*
 * Runs the main screen: three tappable views and the toolbar manager button all go to one click
 * handler, which applies a chain of checks before opening QRCodeActivity, CaptureActivity or
 * FeatureInstallActivity, or starting a background ShareApkTask. The checks are tap debounce, free
 * space on the data partition, hotspot state on Android O and later, permission, airplane mode,
 * VPN, stored battery level, location and data saver. The battery check reads a level from default
 * SharedPreferences under "battery", the key saveBatteryLevel writes. Without write-settings
 * access, the dialog leads to requestWriteSettings, and onActivityResult checks access again
 * before opening QRCodeActivity. onCreate registers the battery receiver; onDestroy unregisters it
 * and cancels any running share task.
 */
package com.transsion.onekeytransfer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.transsion.onekeytransfer.backupandrestory.log.NetworkUtil;
import com.transsion.onekeytransfer.reciver.CountListener;
import com.transsion.onekeytransfer.reciver.PowerReciver;
import com.transsion.onekeytransfer.util.AirplaneModeUtils;
import com.transsion.onekeytransfer.util.ImageLoaderUtils;
import com.transsion.onekeytransfer.util.LogUtils;
import com.transsion.onekeytransfer.util.ToastUtils;
import com.transsion.onekeytransfer.util.VpnUtils;
import com.transsion.onekeytransfer.util.WifiManagerHelper;
import com.transsion.onekeytransfer.util.WriteSettingsUtils;
import com.transsion.onekeytransfer.view.BottomDialogBuilder;
import com.transsion.onekeytransfer.view.DialogBuilder;

import zxing_libary.activity.CaptureActivity;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "MainActivity";
    /**
     * Request code that onActivityResult matches to continue into QRCodeActivity after the
     * write-settings screen returns.
     */
    private static final int QR_WRITE_SETTINGS_CODE = 100;
    /**
     * 1024 * 1024 * 20 = 20,971,520 bytes (20 MiB); onClick refuses every action while the data
     * partition has fewer free bytes than this.
     */
    private static final long SPACE_THRESHOLD = 1024 * 1024 * 20L;
    private ImageButton wifiButton;
    private ImageButton scanButton;
    private Dialog writeSettingsDialog;
    private Dialog chooseDialog;
    Dialog alertDialog;
    ShareApkTask shareApkTask = null;
    private PowerReciver batteryReceiver;
    Handler handler = new MainHandler(this);
    /**
     * Passed to the PowerReciver built in registerBatteryReceiver.
     */
    private CountListener batteryCallback = new MainBatteryListener(this);
    private TextView receiveView;
    private WifiManager wifiManager;
    /**
     * Set to true only in onCreate on API 26 and later, together with wifiManager; onClick's
     * hotspot check needs both.
     */
    public boolean oreoOrLater;

    /**
     * Bytes free to this app on the filesystem that holds path, as reported by StatFs.
     */
    private long getAvailableSpace(String path) {
        StatFs statFs = new StatFs(path);
        return statFs.getAvailableBytes();
    }

    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery state
     * soon after registering. The receiver is kept in a field so that onDestroy can unregister it.
     */
    private void registerBatteryReceiver() {
        batteryReceiver = new PowerReciver(batteryCallback);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryReceiver, intentFilter);
    }

    /**
     * Uses the same default-preferences key that isBatteryEnough reads; apply() writes to disk
     * asynchronously.
     */
    void saveBatteryLevel(int level) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("battery", level);
        editor.apply();
    }

    /**
     * Any exception from startActivity, such as no activity handling the action, is caught and
     * printed, so the tap does not crash the app.
     */
    void openVpnSettings(Context context) {
        Intent intent = new Intent();
        intent.setAction("android.net.vpn.SETTINGS");
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog is built once and then reused. It cannot be cancelled by back or an outside
     * touch, so the user has to pick a button, and the isShowing check keeps a second tap from
     * stacking another copy.
     */
    private void showAlertDialog() {
        if (alertDialog == null) {
            DialogBuilder builder = new DialogBuilder(this);
            builder.setMessage(R.string.vpn_active_alert_message);
            builder.setPositiveButton(R.string.setting, new VpnSettingsClickListener(this));
            builder.setNegativeButton(R.string.cancel, new DismissDialogListener(this));
            builder.setNoTitle(this);
            builder.setButtonColor(Color.WHITE, getResources().getColor(R.color.item_blue));
            alertDialog = builder.create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
        }
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    /**
     * Unlike the other dialogs, a new dialog is built on every call, because the message differs
     * between the wifi and scan branches.
     */
    private void showConfirmDialog(String message) {
        BottomDialogBuilder builder1 = new BottomDialogBuilder(this, BottomDialogBuilder.CONFIRM_STYLE);
        builder1.setMessage(message);
        builder1.setBtnConfirmText(R.string.connect_device_for_feature);
        builder1.setOnConfirmListener(new SkipClickListener(this));
        Dialog dialog = builder1.create();
        dialog.show();
    }

    /**
     * The level must be above 15, so a stored 15 fails and 16 passes; if nothing has been stored
     * yet, the default of 0 makes the check fail.
     */
    private boolean isBatteryEnough() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        int level = sharedPreferences.getInt("battery", 0);
        return level > 15;
    }

    /**
     * Built lazily on first use and reused afterwards; it is shown only if it is not already on
     * screen.
     */
    private void showChooseDialog() {
        if (chooseDialog == null) {
            BottomDialogBuilder builder = new BottomDialogBuilder(this, BottomDialogBuilder.CHOSE_STYLE);
            builder.setMessage(R.string.location_has_shutdown_hint);
            builder.setBtnCancleText(R.string.cancel);
            builder.setBtnConfirmText(R.string.connect_device_for_feature);
            builder.setOnConfirmListener(new LocationSettingsListener(this));
            builder.setOnCancleListener(new IgnoreClickListener(this));
            chooseDialog = builder.create();
        }
        if (!chooseDialog.isShowing()) {
            chooseDialog.show();
        }
    }

    /**
     * The message is chosen by API level only when the dialog is first built; later calls reuse
     * the cached dialog.
     */
    private void showWriteSettingsDialog() {
        if (writeSettingsDialog == null) {
            BottomDialogBuilder builder = new BottomDialogBuilder(this, BottomDialogBuilder.CHOSE_STYLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setMessage(R.string.clean_list_hint1);
            } else {
                builder.setMessage(R.string.clean_list_hint);
            }
            builder.setBtnCancleText(R.string.cancel);
            builder.setBtnConfirmText(R.string.connect_device_for_feature);
            builder.setOnConfirmListener(new WriteSettingsClickListener(this));
            builder.setOnCancleListener(new IgnoreClickListener(this));
            writeSettingsDialog = builder.create();
        }
        if (!writeSettingsDialog.isShowing()) {
            writeSettingsDialog.show();
        }
    }

    /**
     * Below API 23 this does nothing, so no result reaches onActivityResult.
     */
    final void requestWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.d(TAG, "initWifiApStatus: cant write configuration");
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityForResult(intent, QR_WRITE_SETTINGS_CODE);
        }
    }

    /**
     * Before API 23 this always returns true; from API 23 on, either the GPS or the network
     * provider being enabled is enough.
     */
    private boolean isLocationEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is ignored and write-settings access is checked directly, so backing out of
        // the settings screen without granting it opens nothing.
        if (QR_WRITE_SETTINGS_CODE == requestCode) {
            if (WriteSettingsUtils.canWriteSettings(MainActivity.this)) {
                Intent nextIntent = new Intent(MainActivity.this, QRCodeActivity.class);
                startActivity(nextIntent);
            }
        }
    }

    private long lastClickTime;
    private static final long DOUBLE_CLICK_TIME = 1000;

    @Override
    public void onClick(View v) {
        // Debounce: taps at 5000 ms and 5800 ms differ by 800, under 1000, so the second tap is
        // ignored. lastClickTime moves only when a tap is accepted, so a third tap at 6100 ms
        // (1100 after the first) goes through.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < DOUBLE_CLICK_TIME) {
            return;
        }
        lastClickTime = currentTime;
        // The space check and the hotspot check come before the switch, so they block every view,
        // including the receive view and the manager button.
        String explorePath = Environment.getDataDirectory().getAbsolutePath();
        Log.d(TAG, "onClick: " + getAvailableSpace(explorePath));
        if (getAvailableSpace(explorePath) < SPACE_THRESHOLD) {
            ToastUtils.showToastRes(mTransferApp, R.string.space_not_enough);
            return;
        }
        // On API 26 and later, every action is refused while the Wi-Fi hotspot is on.
        if (oreoOrLater && wifiManager != null && (WifiManagerHelper.isWifiApEnabled(wifiManager))) {
            ToastUtils.showToastRes(mTransferApp, R.string.share_closed);
            return;
        }
        // One intent is shared by all branches; each branch that starts an activity sets its own
        // target class.
        Intent intent = new Intent();
        switch (v.getId()) {
            // Here airplane mode is checked before permission. The scan branch reverses that order
            // and adds location and data-saver checks.
            case R.id.wifi_button:
                if (AirplaneModeUtils.isAirplaneModeOn(getContentResolver())) {
                    LogUtils.logError(TAG, "handleWifiDisable:");
                    //请关闭飞行模式
                    ToastUtils.showToastRes(mTransferApp, R.string.toast_connected_disable_airplane);
                } else if (!checkPermission()) {
                    showPermissionDialog(false);
                } else if (VpnUtils.isVpnActive()) {
                    showAlertDialog();
                } else if (!isBatteryEnough()) {
                    showConfirmDialog(getString(R.string.connected_device_battery_level_low));
                } else {
                    // Without write-settings permission the user gets the write-settings dialog
                    // instead of QRCodeActivity.
                    if (WriteSettingsUtils.canWriteSettings(MainActivity.this)) {
                        intent.setClass(this, QRCodeActivity.class);
                        startActivity(intent);
                    } else {
                        showWriteSettingsDialog();
                    }
                }
                break;
            case R.id.scan_button:
                if (!checkPermission()) {
                    showPermissionDialog(false);
                } else if (AirplaneModeUtils.isAirplaneModeOn(getContentResolver())) {
                    LogUtils.logError(TAG, "handleWifiDisable:");
                    //请关闭飞行模式
                    ToastUtils.showToastRes(mTransferApp, R.string.toast_connected_disable_airplane);
                } else if (VpnUtils.isVpnActive()) {
                    showAlertDialog();
                } else if (!isBatteryEnough()) {
                    showConfirmDialog(getString(R.string.will_connect_device_battery_level_low));
                } else if (!isLocationEnabled()) {
                    showChooseDialog();
                } else if (NetworkUtil.isDataRestricted(this)) {
                    //开启节省流量开关
                    ToastUtils.showToastRes(mTransferApp, R.string.toast_open_data_saver);
                } else {
                    intent.setClass(this, CaptureActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.receive_view:
                if (!checkPermission()) {
                    showPermissionDialog(false);
                } else {
                    // Only one ShareApkTask runs at a time; shareApkTask is cleared when the task
                    // ends and in onDestroy, so a later tap runs it again.
                    if (shareApkTask == null) {
                        shareApkTask = new ShareApkTask(this);
                        // THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks
                        // instead of waiting in the default serial queue.
                        shareApkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
                break;
            case R.id.imbtn_manager:
                if (!checkPermission()) {
                    showPermissionDialog(false);
                } else {
                    intent.setClass(this, FeatureInstallActivity.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        LogUtils.logDebug(TAG, "oncreate");
        setToolbar();
        setToobarTitle(R.string.app_name);
        setShowBtnManager();
        wifiButton = (ImageButton) findViewById(R.id.wifi_button);
        scanButton = (ImageButton) findViewById(R.id.scan_button);
        receiveView = (TextView) findViewById(R.id.receive_view);
        wifiButton.setOnClickListener(this);
        scanButton.setOnClickListener(this);
        receiveView.setOnClickListener(this);
        mImBtnManager.setOnClickListener(this);
        registerBatteryReceiver();
        // Hotspot-state checks in onClick are enabled only from Android O onward, when the
        // WifiManager is fetched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            oreoOrLater = true;
            wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null only if onCreate did not get as far as registering the receiver; unregistering an
        // unregistered receiver would throw.
        if (batteryReceiver != null) {
            unregisterReceiver(batteryReceiver);
        }
        if (shareApkTask != null) {
            // cancel(true) may interrupt the worker thread while it runs; clearing the field lets
            // a new activity instance start fresh.
            shareApkTask.cancel(true);
            shareApkTask = null;
        }
        ImageLoaderUtils.clearMemory(this);
    }


    @Override
    protected void onResume() {
        // mPermissionsGranted comes from BaseActivity and is checked again on each resume, so the
        // dialog reflects permissions changed in system settings.
        super.onResume();
        LogUtils.logDebug(TAG, "onResume");
        // When mPermissionsGranted is false the permission dialog is shown on every resume;
        // otherwise it is dismissed.
        if (!mPermissionsGranted) {
            showPermissionDialog(false);
        } else {
            dismissPermissionDialog();
        }
    }
}
