/*
 * Holds the setup shared by the app's screens. onCreate caches the application object and the
 * default SMS package, and onResume refreshes mPermissionsGranted. Every receiver that goes
 * through register is kept in mReceivers, and onDestroy unregisters them all and closes any open
 * dialog. The toolbar helpers depend on setToolbar having run after the screen's layout is set.
 * The permission dialog's positive button requests only the permissions still denied, with request
 * code 100.
 */
package com.transsion.onekeytransfer;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.provider.Settings;
import android.provider.Telephony;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.transsion.onekeytransfer.backupandrestory.receiver.WifiBackupRestoreReceiver;
import com.transsion.onekeytransfer.reciver.WifiApListener;
import com.transsion.onekeytransfer.reciver.WifiReciver;
import com.transsion.onekeytransfer.reciver.WifiStateListener;
import com.transsion.onekeytransfer.util.WifiManagerHelper;
import com.transsion.onekeytransfer.view.DialogBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen: the shared toolbar, the runtime permission check and its dialog, the
 * receivers the screens register, and putting the Wi-Fi hotspot and default SMS app back.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * The runtime permissions the backup, restore and connection jobs need.
     */
    static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.READ_SMS,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA
    };

    /**
     * Set once in onCreate by casting the application object, so the manifest must declare
     * TransferApplication as the application class.
     */
    TransferApplication mTransferApp;
    /**
     * Assigned only in setToolbar, so setShowBtnManager needs setToolbar to have run first.
     */
    ImageButton mImBtnManager;
    /**
     * True while every permission is granted; refreshed on each resume.
     */
    boolean mPermissionsGranted;
    WifiP2pManager mWifiP2pManager;
    WifiP2pManager.Channel mChannel;
    Toolbar mToolbar;
    /**
     * Kept so that a second showPermissionDialog call does not stack a second dialog, and so that
     * onDestroy can close it.
     */
    private Dialog mPermissionDialog;
    private Dialog mMobileDataDialog;
    /**
     * The default SMS app when the screen opened, given back by setDefautSmsApp.
     */
    private String mDefaultSmsApp;
    /**
     * Lists every receiver registered through register, so onDestroy can unregister each one
     * exactly once.
     */
    private final List<BroadcastReceiver> mReceivers = new ArrayList<BroadcastReceiver>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTransferApp = (TransferApplication) getApplication();
        // Read once at creation, so a change of the default SMS app made while this screen is open
        // can be undone later by setDefautSmsApp.
        mDefaultSmsApp = Telephony.Sms.getDefaultSmsPackage(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume because the user can grant or revoke permissions in system
        // settings while the screen is in the background.
        mPermissionsGranted = checkPermission();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only receivers registered through register are here; a receiver registered directly with
        // registerReceiver is not unregistered by this loop.
        for (BroadcastReceiver receiver : mReceivers) {
            unregisterReceiver(receiver);
        }
        mReceivers.clear();
        // Dialogs still showing are closed here so they do not stay attached to the window of a
        // destroyed activity.
        dismissPermissionDialog();
        if (mMobileDataDialog != null && mMobileDataDialog.isShowing()) {
            mMobileDataDialog.dismiss();
        }
    }

    /**
     * Needs a layout that contains these ids. The built-in title is turned off because
     * setToobarTitle writes the title into its own TextView.
     */
    public void setToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.transsion_toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mImBtnManager = (ImageButton) findViewById(R.id.imbtn_manager);
    }

    public void setToobarTitle(int resId) {
        ((TextView) findViewById(R.id.transsion_toolbar_title)).setText(resId);
    }

    /**
     * The click goes through onBackPressed, so any back handling a subclass overrides also runs
     * for this button.
     */
    public void setToolBarBack(int drawable) {
        ImageButton back = (ImageButton) findViewById(R.id.transsion_toolbar_back);
        back.setImageResource(drawable);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void setShowBtnManager() {
        mImBtnManager.setVisibility(View.VISIBLE);
    }

    /**
     * Looks the views up by id each time, so it does not rely on setToolbar having filled
     * mImBtnManager.
     */
    public void hideAll() {
        findViewById(R.id.imbtn_manager).setVisibility(View.GONE);
        findViewById(R.id.transsion_toolbar_checkbox).setVisibility(View.GONE);
    }

    /**
     * Stops at the first permission that is not granted. It returns true only when all nine
     * entries of PERMISSIONS are granted.
     */
    public boolean checkPermission() {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Does nothing while a permission dialog is already showing. The cancelable flag is passed to
     * the builder unchanged.
     */
    public void showPermissionDialog(boolean cancelable) {
        if (mPermissionDialog != null && mPermissionDialog.isShowing()) {
            return;
        }
        DialogBuilder builder = new DialogBuilder(this);
        builder.setTitle(R.string.permission_title);
        builder.setMessage(R.string.permission_message);
        builder.setCancelable(cancelable);
        builder.setPositiveButton(R.string.setting, new DialogBuilder.OnClickCallback() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                ActivityCompat.requestPermissions(BaseActivity.this, missingPermissions(), 100);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DismissDialogCallback(this));
        mPermissionDialog = builder.create();
        mPermissionDialog.show();
    }

    public void dismissPermissionDialog() {
        if (mPermissionDialog != null && mPermissionDialog.isShowing()) {
            mPermissionDialog.dismiss();
        }
    }

    /**
     * Keeps the order of PERMISSIONS. For example, with only READ_SMS and CAMERA denied it returns
     * {READ_SMS, CAMERA}, so permissions already granted are not requested again.
     */
    private String[] missingPermissions() {
        List<String> missing = new ArrayList<String>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[missing.size()]);
    }

    /**
     * Turns off the hotspot the app opened and puts the user's own hotspot configuration back;
     * where the hidden calls are absent nothing changes.
     */
    public void resetWifiAp(WifiManager wifiManager, WifiConfiguration config) {
        if (wifiManager == null) {
            return;
        }
        // The hotspot is switched off only when it is currently on.
        if (WifiManagerHelper.isWifiApEnabled(wifiManager)) {
            WifiManagerHelper.setWifiApEnabled(wifiManager, null, false);
        }
        // A configuration passed in takes priority over the one stored in TransferApplication.
        // When both are null, the hotspot configuration is left unchanged.
        WifiConfiguration saved = config != null ? config : TransferApplication.getApConfig();
        if (saved != null) {
            WifiManagerHelper.setWifiApConfiguration(wifiManager, saved);
        }
    }

    public void removeNetwork(WifiManager wifiManager, int networkId) {
        // WifiManager uses -1 to mean no network, for example when addNetwork fails, so that value
        // is ignored here.
        if (wifiManager != null && networkId != -1) {
            wifiManager.removeNetwork(networkId);
        }
    }

    /**
     * Goes through register, so this receiver is unregistered in onDestroy.
     */
    public void registerWlanHelperReciver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.BACKUP_RESULT");
        filter.addAction("android.net.wifi.RESTORE_RESULT");
        register(new WifiBackupRestoreReceiver(), filter);
    }

    /**
     * Each call creates and registers a new receiver. Calling it twice leaves two receivers active
     * until onDestroy.
     */
    public void registerWifiReciver(WifiStateListener listener, IntentFilter filter) {
        WifiReciver reciver = new WifiReciver();
        reciver.setStateListener(listener);
        register(reciver, filter);
    }

    public void registerWifiApReciver(WifiApListener listener, IntentFilter filter) {
        WifiReciver reciver = new WifiReciver();
        reciver.setApListener(listener);
        register(reciver, filter);
    }

    /**
     * Every registration must pass through here so that onDestroy can undo it.
     */
    void register(BroadcastReceiver receiver, IntentFilter filter) {
        registerReceiver(receiver, filter);
        mReceivers.add(receiver);
    }

    /**
     * Gives the default SMS role back to the app that held it when the screen opened.
     */
    public void setDefautSmsApp() {
        // Nothing happens when no default SMS app was recorded or when it is still the default.
        // Otherwise the system change-default request is started, and the user has to confirm it.
        if (mDefaultSmsApp != null && !mDefaultSmsApp.equals(Telephony.Sms.getDefaultSmsPackage(this))) {
            Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, mDefaultSmsApp);
            startActivity(intent);
        }
    }

    /**
     * While mobile data is on, asks the user to turn it off; the button only closes the dialog.
     */
    public void showMobileDataDialog(int msgRes, int btnRes) {
        // Reads the global mobile_data setting with 0 as the fallback, so a missing setting counts
        // as off. Only the value 1 shows the dialog, and a dialog already on screen blocks a
        // second one.
        if (Settings.Global.getInt(getContentResolver(), "mobile_data", 0) != 1
                || (mMobileDataDialog != null && mMobileDataDialog.isShowing())) {
            return;
        }
        DialogBuilder builder = new DialogBuilder(this);
        builder.setMessage(msgRes);
        builder.setPositiveButton(btnRes, new DismissDialogCallback(this));
        mMobileDataDialog = builder.create();
        mMobileDataDialog.show();
    }
}
