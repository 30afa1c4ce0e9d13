/*
 * Hosts the data-selection and transfer screens of one session in a single container, swapping
 * fragments by tag. onCreate takes a partial wake lock, reads connection details from the intent,
 * starts a MediaFileLoader query and sets up a BackupEngine whose count callback fills dataCounts
 * and displayCounts, which refreshFragmentMenus pushes to visible fragments. dataType records the
 * open menu so back presses and restored state route correctly. Until showTransferFragment sets
 * transferFragment, path callbacks and back presses from the summary screen reset the Wi-Fi
 * hotspot and end the activity.
 */
package com.transsion.onekeytransfer;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.transsion.onekeytransfer.backupandrestory.listener.BackupListener;
import com.transsion.onekeytransfer.backupandrestory.engine.BackupEngine;
import com.transsion.onekeytransfer.backupandrestory.composer.Composer;
import com.transsion.onekeytransfer.backupandrestory.log.Logger;
import com.transsion.onekeytransfer.bean.FileInfo;
import com.transsion.onekeytransfer.fileselector.MediaFileLoader;
import com.transsion.onekeytransfer.fileselector.MountReceiver;
import com.transsion.onekeytransfer.fileselector.PathCallback;
import com.transsion.onekeytransfer.reciver.PowerReciver;
import com.transsion.onekeytransfer.util.ImageLoaderUtils;
import com.transsion.onekeytransfer.util.LogUtils;

import java.util.ArrayList;
import java.util.HashSet;

public class TransferActivity extends BaseActivity implements View.OnClickListener,
        BackupListener, PathCallback {
    private static final String TAG = "TransferActivity";
    /**
     * Static and package-visible, so every instance and any class in the package share this one
     * monitor; onGetCount holds it while it updates the counts and reads startRequested.
     */
    static final Object countLock = new Object();
    private static final Object secondLock = new Object();
    public WifiManager wifiManager;
    public String ipAddress;
    public String transferDir;
    public String usableSize;
    public String batteryLevel;
    public BackupEngine backupManager;
    public SystemBarTintManager tintManager;
    public PowerReciver powerReceiver;
    public MediaFileLoader fileLoader;
    /**
     * Per-type counts with 14 slots indexed by data type; onGetCount fills slots 0 to 2 and 8 to
     * 13, setTypeCounts fills slots from 3 upward, and slot 0 is what refreshFragmentMenus logs as
     * the total.
     */
    public int[] dataCounts = new int[14];
    /**
     * Counts shown to the user, indexed like dataCounts; slots 3 to 6 hold category path set
     * sizes, slot 7 the file-info set size, and slots 3 to 5 are also overwritten by the count a
     * second-level menu returns on back.
     */
    public int[] displayCounts = new int[14];
    public boolean readyToStart = false;
    boolean countsReceived = false;
    boolean startRequested = false;
    int[] counts = new int[5];
    TransferDataFragment dataShowFragment;
    private boolean isRestored;
    /**
     * Type of the menu last opened through showDataOneMenu or showDataTwoMenu; onBackPressed
     * treats 3, 4 and 5 as second-level menus and 8 separately, and the value survives recreation
     * under the "data_type" state key.
     */
    private int dataType;
    /**
     * -1 when the launching intent lacks the extra; passed to removeNetwork when the hotspot is
     * reset.
     */
    private int netWorkId;
    private boolean pending;
    private MountReceiver mountReceiver;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private HashSet<String> typeThreeFiles;
    private HashSet<String> typeFourFiles;
    private HashSet<String> typeFiveFiles;
    private HashSet<String> typeSixFiles;
    private HashSet<FileInfo> fileInfos;
    private DataTwoMenuFragment dataTwoFragment;
    private TransferFragment transferFragment;
    private FrameLayout fragmentContainer;
    private DataMenuFragment dataOneFragment;
    private FragmentManager fragmentManager;
    private Handler handler = new TransferActivityHandler(this);
    private ArrayList<Composer> taskList = new ArrayList<Composer>();

    /**
     * Edits the window's current layout params and applies them with setAttributes; on=true ORs
     * FLAG_TRANSLUCENT_STATUS in, on=false masks only that bit out, leaving other flags untouched.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * finish() only schedules the close, so when the check fails onCreate still completes its
     * setup and onDestroy later tears it down.
     */
    private void checkPermissionOrExit() {
        if (!checkPermission()) {
            resetWifiHotspot();
            finish();
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * A cached dataShowFragment is updated even when hidden, but one found by tag only when
     * visible; the two list fragments are looked up by tag on every call and reloaded or refreshed
     * only while visible.
     */
    final void refreshFragmentMenus() {
        if (dataShowFragment == null) {
            dataShowFragment = (TransferDataFragment) fragmentManager
                    .findFragmentByTag("data_show_fragment");
            if (dataShowFragment != null && dataShowFragment.isVisible()) {
                dataShowFragment.setStatus(dataCounts, displayCounts);
            }
        } else {
            dataShowFragment.setStatus(dataCounts, displayCounts);
        }

        dataOneFragment = (DataMenuFragment) fragmentManager.findFragmentByTag(
                "data_list_fragment");
        if (dataOneFragment != null && dataOneFragment.isVisible()) {
            LogUtils.logDebug(TAG, "mDataOneMenuFragment is not null");
            dataOneFragment.reload();
        } else {
            LogUtils.logDebug(TAG, "mDataOneMenuFragment is null");
        }

        dataTwoFragment = (DataTwoMenuFragment) fragmentManager.findFragmentByTag(
                "data_list_fragment_two");
        if (dataTwoFragment != null && dataTwoFragment.isVisible()) {
            LogUtils.logDebug(TAG, "mDataTwoMenuFragment is not null");
            dataTwoFragment.refresh();
        } else {
            LogUtils.logDebug(TAG, "mDataTwoMenuFragment is null");
        }

        LogUtils.logDebug("DataShowFragment", "AllCounts :" + dataCounts[0]);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logError("onekey_transferTransferActivity", "oncreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        // The partial lock keeps the CPU running for the whole session and is held until onDestroy
        // releases it.
        wakeLock = powerManager.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.PARTIAL_WAKE_LOCK,
                "cup_running");
        wakeLock.acquire();
        ipAddress = getIntent().getStringExtra("IPADRESS");
        netWorkId = getIntent().getIntExtra("netWorkId", -1);
        usableSize = getIntent().getStringExtra("can_use_szie");
        batteryLevel = getIntent().getStringExtra("battery");
        fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
        fragmentManager = getSupportFragmentManager();
        // Shared receiver instance; the activity registers itself for path callbacks here and
        // removes itself in onDestroy before unregistering.
        mountReceiver = MountReceiver.getInstance(this);
        mountReceiver.setCallback(this);
        checkPermissionOrExit();
        // On a fresh start the summary fragment is added, reusing one already registered under its
        // tag; after recreation the fragment manager restores fragments itself, so only dataType
        // and the restored flag are set.
        if (savedInstanceState == null) {
            dataShowFragment = (TransferDataFragment) fragmentManager
                    .findFragmentByTag("data_show_fragment");
            if (dataShowFragment == null) {
                LogUtils.logDebug("TransferActivity", "new a DataShowFragment");
                dataShowFragment = new TransferDataFragment();
            }
            if (!dataShowFragment.isAdded()) {
                fragmentManager
                        .beginTransaction()
                        .add(R.id.fragment_container, dataShowFragment,
                                "data_show_fragment").commitAllowingStateLoss();
            }
        } else {
            dataType = savedInstanceState.getInt("data_type", 0);
            isRestored = true;
            Logger.logDebug("onekey_transferTransferActivity", "DATA_TYpe :" + dataType);
        }
        transferDir = getDir("onekey_transfer", MODE_PRIVATE)
                .getAbsolutePath();
        // The engine gets its private directory path and its listener before setupComposers runs,
        // so any callback fired during setup already reaches this activity.
        backupManager = new BackupEngine(this);
        backupManager.setBackupPath(transferDir);
        backupManager.setListener(this);
        initLoadWorker();
        registerWlanHelperReciver();

        backupManager.setupComposers();

    }

    @Override
    protected void onDestroy() {
        LogUtils.logDebug("TransferActivity", "ondestroy");
        super.onDestroy();
        clearSelections();
        clearTaskList();
        ImageLoaderUtils.clearMemory(this);
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (fileLoader != null) {
            fileLoader.release();
        }
        if (mountReceiver != null) {
            mountReceiver.removeCallback(this);
            unregisterReceiver(mountReceiver);
        }
        if (powerReceiver != null) {
            unregisterReceiver(powerReceiver);
        }
        if (backupManager != null) {
            backupManager.cancel();
            backupManager.destroy();
            backupManager.setListener(null);
        }
    }

    /**
     * 函数名称:onBackPressed
     *
     * @param:无
     * @return:无描述:重写onBackPressed
     */
    @Override
    public void onBackPressed() {
        Logger.logDebug("onekey_transferTransferActivity", "DATA_TYpe :" + dataType);
        // For types 3 to 5 a visible submenu decides through handleBackPress; any count other than
        // -100 is stored for this type, dataType returns to 0 and the back stack pops. Example: in
        // type 4 a return of 7 sets displayCounts[4] to 7.
        if (dataType == 3 || dataType == 4
                || dataType == 5) {
            if (dataTwoFragment != null && dataTwoFragment.isVisible()) {
                int count = dataTwoFragment.handleBackPress();
                // -100: 二级菜单内部返回上一级，不退出当前页面
                if (count != -100) {
                    displayCounts[dataType] = count;
                    dataType = 0;
                    super.onBackPressed();
                    Logger.logDebug("onekey_transferTransferActivity", "not SECONDMENUTOFIRST and onBackPressed");
                    return;
                } else {
                    Logger.logDebug("onekey_transferTransferActivity", " SECONDMENUTOFIRST");
                    return;
                }
            } else if (transferFragment == null) {
                // No visible submenu and no transfer screen means a plain back; if a transfer
                // fragment exists, control falls through to the cancel-dialog check below.
                super.onBackPressed();
                Logger.logDebug("onekey_transferTransferActivity", " onBackPressed");
                return;
            }
        } else if (dataType == 8) {
            // For type 8 the hotspot is reset only when the first-level menu exists but is hidden,
            // and dataType is left unchanged.
            if (dataOneFragment != null && !dataOneFragment.isVisible()) {
                resetWifiHotspot();
            }
            super.onBackPressed();
            return;
        }
        // Leaving is allowed when no transfer fragment exists or it is already cancelling, and the
        // hotspot is reset only when leaving from the visible summary screen; otherwise the user
        // gets the cancel dialog instead.
        if (transferFragment == null || transferFragment.isCancelling) {
            if (dataShowFragment != null && dataShowFragment.isVisible()) {
                resetWifiHotspot();
            }
            super.onBackPressed();
        } else {
            transferFragment.showCancelDialog();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.logDebug("TransferActivity", "TransferActivity OnPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void setStatusBarColor(int colorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintColor(colorId);
    }

    public void initLoadWorker() {
        // The callback is attached before the handlers are set up and the query starts, so
        // TransferUpdateListener is in place when startQuery runs.
        fileLoader = new MediaFileLoader(this);
        Logger.logDebug("onekey_transferTransferActivity", "initloadworker  start");
        fileLoader.setCallback(new TransferUpdateListener(this));
        fileLoader.initHandlers();
        fileLoader.startQuery();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtils.logDebug("TransferActivity", "onsave");
        outState.putInt("data_type", dataType);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.logDebug("TransferActivity", "TransferActivity OnStop");
    }

    /**
     * 函数名称:onTrimMemory
     *
     * @param:@param level
     * @return:无描述: 内存不足时释放图片缓存
     */
    @Override
    public void onTrimMemory(int level) {
        Logger.logDebug("onekey_transferTransferActivity", "onTrimMemory level:" + level);
        // Only these four levels drop the image cache; the TRIM_MEMORY_RUNNING levels and any
        // others reach default and keep it.
        switch (level) {
            case Application.TRIM_MEMORY_UI_HIDDEN:
            case Application.TRIM_MEMORY_BACKGROUND:
            case Application.TRIM_MEMORY_MODERATE:
            case Application.TRIM_MEMORY_COMPLETE:
                ImageLoaderUtils.clearMemory(this);
                break;
            default:
                break;
        }
        super.onTrimMemory(level);
    }

    @Override
    public void onItemSelected(String path) {
        // Before showTransferFragment has set transferFragment, this path event resets the hotspot
        // and closes the activity; once a transfer fragment exists the event is ignored.
        if (transferFragment == null) {
            resetWifiHotspot();
            finish();
        }
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public void setTypeCounts(int[] counts) {
        // Copies counts[i] into dataCounts[i + 3], filling the slots onGetCount skips; an array of
        // 5 fills slots 3 to 7, and more than 11 entries throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < counts.length; i++) {
            dataCounts[i + 3] = counts[i];
        }
    }

    public void showTransferFragment() {
        // The replace is not put on the back stack; setting transferFragment also switches
        // onBackPressed to the cancel dialog and stops the path callbacks from closing the
        // activity.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        transferFragment = (TransferFragment) fragmentManager
                .findFragmentByTag("transfer_fragment");
        if (transferFragment == null) {
            Logger.logDebug("onekey_transferTransferActivity", "showTransfer ");
            transferFragment = new TransferFragment();
        }
        if (!transferFragment.isAdded()) {
            fragmentTransaction
                    .replace(R.id.fragment_container, transferFragment,
                            "transfer_fragment").commitAllowingStateLoss();
        }
    }

    /**
     * 函数名称:showDataTwoMenu
     *
     * @param:@param type
     * @return:无描述:替换成DataTwoMenuFragment
     */
    public void showDataTwoMenu(int type) {
        Logger.logDebug("onekey_transferTransferActivity", "showDataTwoMenu1");
        // dataType is set first so back presses and saved state refer to this menu even when the
        // fragment already exists; a new submenu starts with dataCounts[type], and the replace
        // goes on the back stack so back pops it.
        dataType = type;
        dataTwoFragment = (DataTwoMenuFragment) fragmentManager.findFragmentByTag("data_list_fragment_two");
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (dataTwoFragment == null) {
            Logger.logDebug("onekey_transferTransferActivity", "showDataTwoMenu2");
            dataTwoFragment = DataTwoMenuFragment.newInstance(type, dataCounts[type]);
        }
        if (!dataTwoFragment.isAdded()) {
            Logger.logDebug("onekey_transferTransferActivity", "showDataTwoMenu2  add ");
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.replace(R.id.fragment_container,
                    dataTwoFragment, "data_list_fragment_two").commitAllowingStateLoss();
        }
    }

    @Override
    public void onItemDeselected(String path) {
        // Same rule as onItemSelected: ends the session only while no transfer fragment exists.
        if (transferFragment == null) {
            resetWifiHotspot();
            finish();
        }
    }

    /**
     * 函数名称:onGetCount
     *
     * @param:@param counts
     * @return:无描述:到底get到了多少个东西
     */
    @Override
    public void onGetCount(int[] counts) {

        Logger.logDebug("onekey_transferTransferActivity", " ongetcount");
        // Copies slots 0 to 2 and 8 upward into both arrays under countLock, then sets
        // readyToStart and sends message 1 if a start was requested before counts arrived.
        // Example: with 14 counts, slots 0, 1, 2 and 8 to 13 change and 3 to 7 keep their values.
        synchronized (countLock) {
            for (int i = 0; i < counts.length; i++) {
                Logger.logDebug("onekey_transferTransferActivity", "callback " + counts[i]);
                // 下标 3-7 的数量由 setTypeCounts/setCategoryPaths/setFileInfos 单独维护
                if (i <= 2 || i >= 8) {
                    dataCounts[i] = counts[i];
                    displayCounts[i] = counts[i];
                }
            }
            countsReceived = true;
            if (startRequested) {
                readyToStart = true;
                handler.sendEmptyMessage(1);
            }
        }
    }

    @Override
    public void onFinishBackup() {

        Logger.logDebug("onekey_transferTransferActivity", "onfinishbackup success");
    }

    public void showDataOneMenu(int type) {
        // As showDataTwoMenu, but the first-level menu is built from the type alone, with no
        // count.
        Logger.logDebug("onekey_transferTransferActivity", "showDataOneMenu");
        dataType = type;
        dataOneFragment = (DataMenuFragment) fragmentManager.findFragmentByTag("data_list_fragment");
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (dataOneFragment == null) {
            Logger.logDebug("onekey_transferTransferActivity", "showDataOneMenu2");
            dataOneFragment = DataMenuFragment.newInstance(type);
        }
        if (!dataOneFragment.isAdded()) {
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.replace(R.id.fragment_container, dataOneFragment, "data_list_fragment")
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onItemRemoved(String path) {
        // Same rule as onItemSelected: ends the session only while no transfer fragment exists.
        if (transferFragment == null) {
            resetWifiHotspot();
            finish();
        }
    }

    public HashSet<FileInfo> getFileInfos() {
        return fileInfos;
    }

    public void setFileInfos(HashSet<FileInfo> fileInfos) {
        // Stores the caller's set itself and records its current size in displayCounts[7]; a null
        // set throws before anything is stored, and later changes to the set do not update the
        // count.
        displayCounts[7] = fileInfos.size();
        this.fileInfos = fileInfos;
    }

    @Override
    public void onPercent(int percent) {

        Logger.logDebug("onekey_transferTransferActivity", "progress  show )" + percent);
    }

    public void setCategoryPaths(int type, HashSet<String> categoryPaths) {
        // Only types 3 to 6 are kept, each storing the set by reference and its size in
        // displayCounts; other types are ignored. Example: type 5 with three paths sets
        // displayCounts[5] to 3.
        switch (type) {
            case 3:
                typeThreeFiles = categoryPaths;
                displayCounts[3] = categoryPaths.size();
                break;
            case 4:
                typeFourFiles = categoryPaths;
                displayCounts[4] = categoryPaths.size();
                break;
            case 5:
                typeFiveFiles = categoryPaths;
                displayCounts[5] = categoryPaths.size();
                break;
            case 6:
                typeSixFiles = categoryPaths;
                displayCounts[6] = categoryPaths.size();
                break;

            default:
                break;
        }

    }

    public HashSet<String> getCategoryPaths(int fileType) {
        HashSet<String> filePaths = null;
        switch (fileType) {
            case 3:
                filePaths = typeThreeFiles;
                break;
            case 4:
                filePaths = typeFourFiles;
                break;
            case 5:
                filePaths = typeFiveFiles;
                break;
            case 6:
                filePaths = typeSixFiles;
                break;
            default:
                break;
        }
        return filePaths;
    }

    public void clearSelections() {
        // Empties the stored sets in place rather than dropping them, so any other holder of the
        // same set sees it empty as well.
        if (typeFourFiles != null) {
            typeFourFiles.clear();
        }
        if (typeFiveFiles != null) {
            typeFiveFiles.clear();
        }
        if (typeThreeFiles != null) {
            typeThreeFiles.clear();
        }
        if (fileInfos != null) {
            fileInfos.clear();
        }
    }

    public String getFilePath(int fileType) {
        if (backupManager.itemInfos.containsKey(fileType)) {
            return backupManager.itemInfos.get(fileType).filePath;
        } else
            return null;
    }

    public void clearTaskList() {
        taskList.clear();
    }

    public void resetWifiHotspot() {
        // Nulling wifiManager afterwards makes the reset run at most once; later calls from back
        // presses or path events do nothing.
        if (wifiManager != null) {
            resetWifiAp(wifiManager, null);
            removeNetwork(wifiManager, netWorkId);
            wifiManager = null;
        }
    }

    @Override
    public void onSelectionCleared() {
        // Same rule as onItemSelected: ends the session only while no transfer fragment exists.
        if (transferFragment == null) {
            resetWifiHotspot();
            finish();
        }
    }
}
