/*
 * Runs the receiving side of a phone-to-phone transfer: it plays a waiting animation, opens a
 * FileReceiver that reports through ReceiveEventHandler, and pings the sender at the IP passed in
 * the intent. Each data type is a row in items, and its state moves from UN_TRANSFER to
 * TRANSFERING (startTransfer), then to INSTALLING, INSTALLED, INSTALL_FAIL or TRANSFERED
 * (onTransferSuccess, changeRestoreStatus), or to TRANSFER_FAIL and CANALE (markTransferFailed).
 * Contacts, calls, messages and settings are restored through RestoreEngine composers, and
 * received APKs go through an ApkInstallTask. Back, cancel and destroy all check transferEnded and
 * hasInstalling before they stop Wi-Fi sharing, which uses the hotspot below API 25 and a P2P
 * group otherwise. When the activity is recreated, it rebuilds the list and progress from the
 * saved bundle instead of opening a new receiver.
 */
package com.transsion.onekeytransfer;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Telephony;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.transsion.onekeytransfer.backupandrestory.engine.RestoreEngine;
import com.transsion.onekeytransfer.backupandrestory.log.Logger;
import com.transsion.onekeytransfer.bean.ListTypeItem;
import com.transsion.onekeytransfer.transfer.ConnectionListener;
import com.transsion.onekeytransfer.transfer.FileReceiver;
import com.transsion.onekeytransfer.util.ApkInstallTask;
import com.transsion.onekeytransfer.util.ApkUtils;
import com.transsion.onekeytransfer.util.LogUtils;
import com.transsion.onekeytransfer.util.ReflectHelper;
import com.transsion.onekeytransfer.util.WifiP2pHelper;
import com.transsion.onekeytransfer.view.BottomDialogBuilder;
import com.transsion.onekeytransfer.widget.adapter.TransferAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ReciveDataActivity extends BaseActivity implements View.OnClickListener {

    private static final Object LOCK = new Object();
    static String TAG = "ReciveDataActivity";
    private RelativeLayout layoutStart;
    ImageView iconLeft;
    ImageView iconRight;
    ImageView iconBottom;
    ImageView iconTop;
    private RelativeLayout layoutAfter;
    RelativeLayout layoutHidden2;
    private ImageView iconStep2;
    private ImageView iconStep3;
    private ImageView iconStep4;
    private RelativeLayout layoutHidden1;
    private ImageView iconStep5;
    private ImageView iconStep6;
    private ImageView iconStep7;
    private ImageView iconStep8;
    private ImageView iconStep1;
    ImageView iconSide;
    private RelativeLayout layoutProgress;
    private RelativeLayout layoutTop;
    private RelativeLayout layoutInfo;
    private ImageView resultIconB;
    private ImageView resultIconA;
    Window window;
    private ImageView resultIconC;
    View headerView;
    /**
     * Read by onBackAction, cancelTransfer and onTransferSuccess: while false, leaving asks for
     * confirmation and cancelling disconnects the receiver.
     */
    boolean transferEnded = false;
    boolean started = false;
    /**
     * Path values keyed by type code. For type 8, onTransferSuccess reads key 9 as the ringtone
     * path, 10 as the wallpaper, 13 as the lock wallpaper and 11 as the WLAN path.
     */
    HashMap<Integer, String> restoreData;
    /**
     * Created in onCreate and set to null by cancelInstall, so code that runs after a cancel has
     * to check it before use.
     */
    RestoreEngine restoreEngine;
    ConnectionListener transferSource;
    TextView statusText;
    ListView listView;
    /**
     * The adapter's rows. Each row's transfer state drives its display, and the list is saved in
     * onSaveInstanceState so a recreated activity can rebuild it.
     */
    ArrayList<ListTypeItem> items;
    TransferAdapter adapter;
    ProgressBar progressBar;
    TextView tipText;
    private IntentFilter installResultFilter;
    private ApkInstallTask installTask;
    String typeLabel;
    TextView textStatus;
    TextView contentText;
    /**
     * Candidate APK files that onTransferSuccess filters when type 7 completes.
     */
    ArrayList<File> apkFiles;
    List<PackageInfo> installedPackages;
    private WifiManager wifiManager;
    WifiConfiguration apConfig;
    /**
     * Saved with the list and applied to progressBar when the activity is recreated.
     */
    int progress;
    String ipAddress;
    /**
     * Stays 0 until scrollToItem has measured a row. While it is 0, scrolls move only by
     * scrollOffset.
     */
    private int listItemHeight;
    /**
     * Added to every scroll distance computed in scrollToItem.
     */
    int scrollOffset;
    /**
     * Counts the APKs accepted for install. A value above 0 decides whether an ApkInstallTask is
     * started.
     */
    private int installableCount = 0;
    TextView actionButton;

    /**
     * Step icons keyed 1 to 8, filled by startAnimations in two groups of four.
     */
    SparseArray<View> iconViews;

    /**
     * Used as a message code on animHandler: initViews sends it after 100 ms, and showResultState
     * removes it.
     */
    int uiStep = 1;
    int leftStep = 1;
    int rightStep = 1;

    Handler uiHandler = new ReceiveMessageHandler(this);
    Handler animHandler = new AnimationHandler(this);
    /**
     * True when onCreate ran with saved state. In that case back press uses the default behaviour,
     * and onDestroy skips cancelTransfer and resetWifiAp.
     */
    private boolean recreated;
    private PowerManager powerManager;
    /**
     * Acquired in onCreate and released in onDestroy only if it is still held.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Parses the APK at the file's path without installing it. A null result means the file could
     * not be read as a package, and the type 7 filter skips such files.
     */
    private PackageInfo getArchiveInfo(File apkFile) {
        PackageManager pm = getPackageManager();
        return pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_ACTIVITIES);
    }

    /**
     * Only rows that are INSTALLING and have the given type change: status 77 makes them INSTALLED
     * and any other value makes them INSTALL_FAIL. For example, changeRestoreStatus(7, 78) fails a
     * pending APK row. The adapter is notified even when no row matched.
     */
    final void changeRestoreStatus(int mimeType, int status) {
        for (int i = 0; i < items.size(); i++)
            if (items.get(i).getIsTransfer() == ListTypeItem.INSTALLING
                    && items.get(i).getType() == mimeType) {
                LogUtils.logDebug(TAG, "changeRestoreStatus: " + mimeType);
                if (status == 77) {
                    items.get(i).setIsTransfer(ListTypeItem.INSTALLED);
                } else {
                    items.get(i).setIsTransfer(ListTypeItem.INSTALL_FAIL);
                    LogUtils.logDebug(TAG, "install fail");
                }
            }

        adapter.notifyDataSetChanged();
    }

    /**
     * Maps a type or result code to a drawable resource ID. Codes 8 to 13 and 20 share one ID,
     * showResultState passes 100 and 110, and unmapped codes return 0.
     */
    public int getIconResource(int code) {
        int resId = 0;
        switch (code) {
            case 0:
                resId = 2131427347;
                break;
            case 1:
                resId = 2131427357;
                break;
            case 2:
                resId = 2131427351;
                break;
            case 3:
                resId = 2131427359;
                break;
            case 4:
                resId = 2131427353;
                break;
            case 5:
                resId = 2131427371;
                break;
            case 6:
                resId = 2131427367;
                break;
            case 7:
                resId = 2131427341;
                break;
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 20:
                resId = 2131427365;
                break;
            case 100:
                resId = 2131427345;
                break;
            case 110:
                resId = 2131427379;
                break;
            default:
                break;
        }

        return resId;
    }

    /**
     * Called when a type's data has arrived and updates every TRANSFERING row of that type. Types
     * 0, 1, 2 and 8 go to INSTALLING and hand off to a composer, type 7 tries an APK install, and
     * other types simply become TRANSFERED. chosedPosition is set only on the TRANSFERED paths, so
     * rows that go to INSTALLING scroll the list back to position 0.
     */
    final void onTransferSuccess(int mimeType) {
        int chosedPosition = 0;
        LogUtils.logDebug(TAG, "chanegTransferSuccess " + mimeType);
        Logger.logDebug("onekey_transfer/ReciveDataActivity", "chanegTransferSuccess " + mimeType);
        // The callback is set before any composer starts, so results from this round reach this
        // activity. cancelInstall clears the engine only after the transfer has ended, when no
        // row is TRANSFERING any more.
        if (restoreEngine != null) {
            restoreEngine.setListener(new RestoreCallback(ReciveDataActivity.this));
        }
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getIsTransfer() == ListTypeItem.TRANSFERING
                    && items.get(i).getType() == mimeType) {
                Logger.logDebug(TAG, "start to Restore : " + mimeType);
                switch (mimeType) {
                    case 0:
                    case 1:
                    case 2:
                        items.get(i).setIsTransfer(ListTypeItem.INSTALLING);
                        Logger.logDebug(TAG, "start to Restore : " + mimeType);
                        // Types 0 and 1 start their composer directly, while type 2 depends on the
                        // default SMS package.
                        if (mimeType != 2) {
                            restoreEngine.startComposer(mimeType);
                        } else {
                            // Messages can only be restored while this app is the default SMS app
                            if (getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(this))) {
                                restoreEngine.startComposer(mimeType);
                            } else {
                                // The row stays INSTALLING while the system dialog is open.
                                // onActivityResult starts composer 2 once request 200 returns.
                                openDefaultSmsSettings();
                            }
                        }
                        break;
                    case 7:
                        // When ApkUtils.hasTransferApkInAssets returns false, no install is
                        // attempted: the row becomes TRANSFERED and is chosen for scrolling.
                        if (ApkUtils.hasTransferApkInAssets(ReciveDataActivity.this)) {
                            items.get(i).setIsTransfer(ListTypeItem.INSTALLING);
                            ArrayList<String> apkPathlist = new ArrayList<>();
                            Iterator<File> it = this.apkFiles.iterator();
                            while (it.hasNext()) {
                                File f = it.next();
                                if (f.exists()) {
                                    // A file is accepted only if it is a readable regular file,
                                    // parses as a package, and passes hasNoNewerInstalledVersion
                                    // against installedPackages. Files that fail any check are
                                    // skipped without any status change.
                                    if (!f.isDirectory() && f.canRead()
                                            && getArchiveInfo(f) != null && ApkUtils
                                            .hasNoNewerInstalledVersion(this,
                                                    f.getAbsolutePath(), installedPackages)) {
                                        apkPathlist.add(f.getAbsolutePath());
                                        installableCount++;
                                        LogUtils.logDebug(TAG, "Apk can install count  " + installableCount);
                                    }
                                }
                            }
                            if (installableCount > 0) {
                                // Installing runs on the shared thread pool so the UI thread is
                                // not blocked. Results come back through ApkInstallCallback.
                                installTask = new ApkInstallTask(ReciveDataActivity.this, apkPathlist, new ApkInstallCallback(ReciveDataActivity.this));
                                installTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                LogUtils.logDebug(TAG, "installing...");
                            } else {
                                // Status 78 is not 77, so this marks the INSTALLING type 7 row
                                // INSTALL_FAIL. If nothing else is installing and the transfer has
                                // ended, the button text changes and the screen may turn off
                                // again.
                                changeRestoreStatus(7, 78);
                                if (!hasInstalling() && transferEnded) {
                                    actionButton.setText(2131558540);
                                    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                }
                            }
                        } else {
                            chosedPosition = i;
                            items.get(i).setIsTransfer(ListTypeItem.TRANSFERED);
                        }
                        break;
                    case 8:
                        items.get(i).setIsTransfer(ListTypeItem.INSTALLING);
                        // With an empty restoreData, the row goes straight to TRANSFERED and no
                        // composer runs. Otherwise each path must be given to the engine before
                        // startComposer reads the settings.
                        if (this.restoreData.size() > 0) {
                            if (this.restoreData.get(Integer.valueOf(9)) != null) {
                                LogUtils.logDebug("FileReciverImp", "RINGTONE: " + this.restoreData.get(Integer.valueOf(9)));
                                restoreEngine.setRingtonePath(this.restoreData.get(Integer.valueOf(9)));
                            }
                            if (this.restoreData.get(Integer.valueOf(10)) != null) {
                                LogUtils.logDebug("FileReciverImp", "WALLPAPAER: " + this.restoreData.get(Integer.valueOf(10)));
                                restoreEngine.setWallpaperPath(this.restoreData.get(Integer.valueOf(10)));
                            }
                            if (this.restoreData.get(Integer.valueOf(13)) != null) {
                                LogUtils.logDebug("FileReciverImp", "MAGZINE_WALLPAPER: " + this.restoreData.get(13));
                                restoreEngine.setLockWallpaperPath(this.restoreData.get(13));
                            }
                            if (this.restoreData.get(Integer.valueOf(11)) != null) {
                                LogUtils.logDebug("FileReciverImp", "WLAN: " + this.restoreData.get(11));
                                restoreEngine.setWlanPath(this.restoreData.get(11));
                            }
                            restoreEngine.startComposer(mimeType);
                        } else {
                            items.get(i).setIsTransfer(ListTypeItem.TRANSFERED);
                        }
                        break;
                    default:
                        chosedPosition = i;
                        items.get(chosedPosition).setIsTransfer(ListTypeItem.TRANSFERED);
                        break;
                }
                // Notifies and scrolls once for each matching row, inside the loop.
                adapter.notifyDataSetChanged();
                scrollToItem(chosedPosition);
            }
        }
    }

    /**
     * True only for a non-empty list in which every row is INSTALLED or TRANSFERED, and one other
     * state keeps it false. For example, [INSTALLED, TRANSFERED] gives true, [INSTALLED,
     * INSTALL_FAIL] gives false, and an empty list gives false.
     */
    private boolean allTransferred(ArrayList<ListTypeItem> items) {
        boolean allTransferred = items != null && items.size() != 0;

        for (ListTypeItem item: items)
            allTransferred = item.getIsTransfer() == ListTypeItem.INSTALLED
                    || item.getIsTransfer() == ListTypeItem.TRANSFERED ? allTransferred : false;

        return allTransferred;
    }

    /**
     * Asks the system to make this package the default SMS app. Request code 200 is the one
     * onActivityResult checks for.
     */
    private void openDefaultSmsSettings() {
        Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
        intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, getPackageName());
        startActivityForResult(intent, 200);
    }

    /**
     * Scroll distance is scrollOffset + listItemHeight * position, and the duration is (position +
     * 1) * 200 ms. For example, position 3 with a 120 px row and offset 0 scrolls 360 px over 800
     * ms. Nothing happens before an adapter is set.
     */
    private void scrollToItem(int position) {
        if (this.listView.getAdapter() != null) {
            // Item height is measured once from the first list row
            View childAt = this.listView.getChildAt(1);
            if (this.listItemHeight == 0 && childAt != null) {
                // Passing 0 for both specs is MeasureSpec.UNSPECIFIED, so the row reports its
                // natural height.
                childAt.measure(0, 0);
                this.listItemHeight = childAt.getMeasuredHeight();
            }
            this.listView.smoothScrollBy(this.scrollOffset + (this.listItemHeight * position), (position + 1) * 200);
        }
    }

    /**
     * Returns true if any row is INSTALLING. An empty list gives false.
     */
    final boolean hasInstalling() {
        boolean isInstalling = false;
        if (this.items.size() != 0) {
            for (int i = 0; i < this.items.size(); i++) {
                if (items.get(i).getIsTransfer() == ListTypeItem.INSTALLING) {
                    isInstalling = true;
                }
            }
        }
        return isInstalling;
    }

    /**
     * Rows that are TRANSFERING become TRANSFER_FAIL, and rows that are UN_TRANSFER become CANALE.
     * Rows in other states are kept. The list scrolls to the last row changed, or to 0 if none
     * changed, and a null list skips everything.
     */
    final void markTransferFailed() {
        int position = 0;
        if (this.items != null) {
            for (int i = 0; i < this.items.size(); i++) {
                if (items.get(i).getIsTransfer() == ListTypeItem.TRANSFERING) {
                    items.get(i).setIsTransfer(ListTypeItem.TRANSFER_FAIL);
                    position = i;
                }
                if (items.get(i).getIsTransfer() == ListTypeItem.UN_TRANSFER) {
                    items.get(i).setIsTransfer(ListTypeItem.CANALE);
                    position = i;
                }

            }
            if (this.adapter != null) {
                adapter.notifyDataSetChanged();
            }

            scrollToItem(position);
        }
    }

    /**
     * Only UN_TRANSFER rows of this type move to TRANSFERING, so a repeated call for the same type
     * changes nothing. The list scrolls to the last row that moved.
     */
    final void startTransfer(int mimeType) {
        int position = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getIsTransfer() == ListTypeItem.UN_TRANSFER
                    && items.get(i).getType() == mimeType) {
                items.get(i).setIsTransfer(ListTypeItem.TRANSFERING);
                position = i;
            }
        }
        adapter.notifyDataSetChanged();
        this.scrollToItem(position);
    }

    /**
     * Alpha falls 1.0, 0.7, 0.5, 0.2 within each group of four, so the leading icon is brightest.
     * Each group's first icon starts moving now, and messages 8 and 10 go to animHandler after 400
     * ms.
     */
    final void startAnimations() {
        iconStep1.setColorFilter(Color.WHITE);
        iconStep1.setAlpha(1.0f);
        iconViews.append(1, iconStep1);
        iconStep2.setColorFilter(Color.WHITE);
        iconStep2.setAlpha(0.7f);
        iconViews.append(2, iconStep2);
        iconStep3.setColorFilter(Color.WHITE);
        iconStep3.setAlpha(0.5f);
        iconViews.append(3, iconStep3);
        iconStep4.setColorFilter(Color.WHITE);
        iconStep4.setAlpha(0.2f);
        iconViews.append(4, iconStep4);
        iconStep5.setColorFilter(Color.WHITE);
        iconStep5.setAlpha(1.0f);
        iconViews.append(5, iconStep5);
        iconStep6.setColorFilter(Color.WHITE);
        iconStep6.setAlpha(0.7f);
        iconViews.append(6, iconStep6);
        iconStep7.setColorFilter(Color.WHITE);
        iconStep7.setAlpha(0.5f);
        iconViews.append(7, iconStep7);
        iconStep8.setColorFilter(Color.WHITE);
        iconStep8.setAlpha(0.2f);
        iconViews.append(8, iconStep8);
        layoutStart.setVisibility(View.VISIBLE);
        layoutProgress.setVisibility(View.GONE);
        startLeftTransferAnimation(iconStep1);
        startRightTransferAnimation(iconStep5);
        animHandler.sendEmptyMessageDelayed(8, 400);
        animHandler.sendEmptyMessageDelayed(10, 400);
    }

    /**
     * Codes 100 and 110 both hide the progress layout, show the result layouts, and remove pending
     * animHandler messages 8, 10 and uiStep, which stops the waiting animation. Code 110 also
     * hides statusText and slides resultIconC in, while other codes swap between resultIconA and
     * resultIconB.
     */
    final void showResultState(int code) {
        if (code == 100) {
            layoutStart.setVisibility(View.VISIBLE);
            layoutProgress.setVisibility(View.GONE);
            layoutAfter.setVisibility(View.VISIBLE);
            layoutInfo.setVisibility(View.VISIBLE);
            animHandler.removeMessages(8);
            animHandler.removeMessages(10);
            animHandler.removeMessages(uiStep);
            layoutHidden2.setVisibility(View.GONE);
            layoutHidden1.setVisibility(View.GONE);
        }
        if (code == 110) {
            statusText.setVisibility(View.GONE);
            layoutStart.setVisibility(View.VISIBLE);
            layoutProgress.setVisibility(View.GONE);
            layoutAfter.setVisibility(View.VISIBLE);
            layoutInfo.setVisibility(View.VISIBLE);
            animHandler.removeMessages(8);
            animHandler.removeMessages(10);
            animHandler.removeMessages(uiStep);
            layoutHidden2.setVisibility(View.GONE);
            layoutHidden1.setVisibility(View.GONE);
            // A and B act as a pair: the visible one slides out, and the other gets the new image
            // and slides in.
            if (resultIconB.getVisibility() == View.VISIBLE) {
                outAnimation(resultIconB);
                resultIconA.setImageResource(getIconResource(code));
                inAnimation(resultIconC);
            } else {
                outAnimation(resultIconA);
                resultIconB.setImageResource(getIconResource(code));
                inAnimation(resultIconC);
            }
        } else if (resultIconB.getVisibility() == View.VISIBLE) {
            outAnimation(resultIconB);
            resultIconA.setImageResource(getIconResource(code));
            inAnimation(resultIconA);
        } else {
            outAnimation(resultIconA);
            resultIconB.setImageResource(getIconResource(code));
            inAnimation(resultIconB);
        }
    }

    /**
     * Shown while the transfer has not ended. The red confirm button goes to
     * ReceiveCancelClickListener, and cancel goes to EmptyBottomClickListener.
     */
    private void showExitDialog() {
        BottomDialogBuilder builder = new BottomDialogBuilder(this, BottomDialogBuilder.CHOSE_STYLE);
        builder.setBtnConfirmText(2131558543);
        builder.setBtnConfirmColor(Color.RED);
        builder.setBtnCancleText(2131558433);
        builder.setMessage(2131558544);
        builder.setOnConfirmListener(new ReceiveCancelClickListener(this));
        builder.setOnCancleListener(new EmptyBottomClickListener(this));
        builder.create().show();
    }

    /**
     * Shown after the transfer has ended while something is still installing. Confirm goes to
     * CancelInstallClickListener.
     */
    private void showCancelDialog() {
        BottomDialogBuilder builder = new BottomDialogBuilder(this, BottomDialogBuilder.CHOSE_STYLE);
        builder.setBtnConfirmText(2131558464);
        builder.setBtnCancleText(2131558433);
        builder.setMessage(getString(2131558455));
        builder.setOnConfirmListener(new CancelInstallClickListener(this));
        builder.setOnCancleListener(new NoOpClickListener(this));
        builder.create().show();
    }

    /**
     * Before the transfer ends, the user is asked to confirm leaving. While something is
     * installing, the user is asked to confirm cancelling. Otherwise sharing stops, pending
     * messages are dropped, and the activity finishes.
     */
    private void onBackAction() {
        if (transferEnded) {
            if (!hasInstalling()) {
                stopWifiSharing();
                uiHandler.removeCallbacksAndMessages(null);
                animHandler.removeCallbacksAndMessages(null);
                finish();
            } else {
                showCancelDialog();
            }
        } else {
            showExitDialog();
        }
    }

    /**
     * Same decisions as onBackAction, but without finishing. Before the transfer ends, the
     * receiver is disconnected as well.
     */
    private void cancelTransfer() {
        if (transferEnded) {
            if (!hasInstalling()) {
                stopWifiSharing();
                uiHandler.removeCallbacksAndMessages(null);
                animHandler.removeCallbacksAndMessages(null);
            } else {
                cancelInstall();
            }
        } else {
            // transferSource is only created on a fresh start, so it is null in a recreated
            // activity.
            if (transferSource != null)
                transferSource.onDisconnect();
            stopWifiSharing();
        }
    }

    /**
     * Stops sharing, cancels the engine and drops it so later callers see null, and cancels the
     * install task only if it is RUNNING. Every INSTALLING row then becomes INSTALL_FAIL, and the
     * button text is updated.
     */
    final void cancelInstall() {
        stopWifiSharing();
        if (restoreEngine != null) {
            restoreEngine.cancel();
            restoreEngine = null;
        }
        if (installTask != null && installTask.getStatus() == AsyncTask.Status.RUNNING) {
            installTask.cancel(true);
            installTask = null;
        }

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getIsTransfer() == ListTypeItem.INSTALLING) {
                items.get(i).setIsTransfer(ListTypeItem.INSTALL_FAIL);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        actionButton.setText(2131558540);
    }

    /**
     * If checkPermission returns false, the activity tears down and finishes. onCreate checks
     * isFinishing right after this call so it does not go on with setup.
     */
    private void checkPermissionAndExit() {
        if (!checkPermission()) {
            cancelTransfer();
            resetWifiAp(wifiManager, apConfig);
            finish();
        }
    }

    /**
     * Below API 25 the hotspot is turned off through ReflectHelper, and only when it is enabled.
     * From API 25 on, the P2P group is removed instead. Several teardown paths call this, so it
     * can run more than once.
     */
    final void stopWifiSharing() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            if (wifiManager != null && ReflectHelper.isWifiApEnabled(wifiManager)) {
                ReflectHelper.setWifiApEnabled(wifiManager, apConfig, false);
            }
        } else {
            removeP2pGroup();
        }
    }

    /**
     * Needs both the P2P manager and the channel. The channel is only set when the application
     * already holds one. When a last network ID other than -1 is recorded, that persistent group
     * is deleted as well.
     */
    private void removeP2pGroup() {
        if (mWifiP2pManager != null && mChannel != null) {
            mWifiP2pManager.removeGroup(mChannel, new RemoveGroupReceiveListener(this));
            if (TransferApplication.getLastNetworkId() != -1) {
                WifiP2pHelper.deletePersistentGroup(mWifiP2pManager, mChannel, TransferApplication.getLastNetworkId(), null);
            }
        }
    }

    /**
     * Binds the views and routes clicks on actionButton to onClick. It posts the first animation
     * step with code uiStep after 100 ms, and builds a filter for two install-result broadcast
     * actions.
     */
    private void initViews() {
        this.progressBar = (ProgressBar) findViewById(R.id.progress_tip);
        this.statusText = (TextView) findViewById(R.id.pairing);
        this.contentText = (TextView) findViewById(R.id.moin_content);
        this.layoutProgress = (RelativeLayout) findViewById(R.id.battery_detail);
        this.iconTop = (ImageView) findViewById(R.id.iconTop);
        this.iconRight = (ImageView) findViewById(R.id.iconRight);
        this.iconLeft = (ImageView) findViewById(R.id.iconLeft);
        this.iconSide = (ImageView) findViewById(R.id.icon_side);
        this.iconBottom = (ImageView) findViewById(R.id.iconBottom);
        this.resultIconB = (ImageView) findViewById(R.id.iconResultB);
        this.resultIconA = (ImageView) findViewById(R.id.iconResultA);
        this.layoutStart = (RelativeLayout) findViewById(R.id.layout_start);
        this.resultIconC = (ImageView) findViewById(R.id.iconResultC);
        this.layoutAfter = (RelativeLayout) findViewById(R.id.layout_after);
        this.layoutInfo = (RelativeLayout) findViewById(R.id.show_change_percent);
        this.layoutTop = (RelativeLayout) findViewById(2131230852);
        this.layoutHidden2 = (RelativeLayout) findViewById(R.id.layout_hidden2);
        this.iconStep1 = (ImageView) findViewById(R.id.iconStep1);
        this.iconStep2 = (ImageView) findViewById(R.id.iconStep2);
        this.iconStep3 = (ImageView) findViewById(R.id.iconStep3);
        this.iconStep4 = (ImageView) findViewById(R.id.iconStep4);
        this.layoutHidden1 = (RelativeLayout) findViewById(R.id.layout_hidden1);
        this.iconStep5 = (ImageView) findViewById(R.id.iconStep5);
        this.iconStep6 = (ImageView) findViewById(R.id.iconStep6);
        this.iconStep7 = (ImageView) findViewById(R.id.iconStep7);
        this.iconStep8 = (ImageView) findViewById(R.id.iconStep8);
        this.listView = (ListView) findViewById(R.id.page4_list_view);
        this.tipText = (TextView) findViewById(R.id.duiqi);
        this.actionButton = (TextView) findViewById(R.id.header_menu_right);
        this.actionButton.setOnClickListener(this);
        this.animHandler.sendEmptyMessageDelayed(uiStep, 100L);
        this.installResultFilter = new IntentFilter();
        this.installResultFilter.addAction("com.transsion.transfer.ACTION_INSTALL_COMMIT");
        this.installResultFilter.addAction("com.transsion.transfer.ACTION_INSTALL_FAIL");
    }

    /**
     * Slides the view in from one parent width away (from the left in LTR, from the right in RTL)
     * to its place over 500 ms. InAnimationListener handles the end.
     */
    public void inAnimation(final View view) {
        Animation animation;
        if (ReflectHelper.isLayoutRtl(view)) {
            animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.00f, Animation.RELATIVE_TO_PARENT, 0.00f,
                    Animation.RELATIVE_TO_PARENT, 0.00f, Animation.RELATIVE_TO_PARENT, 0.00f);
        } else {
            animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.00f, Animation.RELATIVE_TO_PARENT, 0.00f,
                    Animation.RELATIVE_TO_PARENT, 0.00f, Animation.RELATIVE_TO_PARENT, 0.00f);
        }
        animation.setDuration(500L);
        animation.setFillAfter(false);
        animation.setAnimationListener(new InAnimationListener(this, view));
        view.startAnimation(animation);
    }

    /**
     * The composer starts for any resultCode, as long as the engine still exists, meaning
     * cancelInstall has not run.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200 && this.restoreEngine != null) {
            Log.d(TAG, "onActivityResult: start Restore");
            restoreEngine.startComposer(2);
        }
    }

    /**
     * A recreated instance skips the dialogs and falls back to the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        if (!this.recreated) {
            onBackAction();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Only the header action button is handled. It follows the same path as the back key.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_menu_right:
                onBackAction();
                break;
            default:
                break;
        }
    }

    /**
     * Order matters: keep-screen-on, P2P manager and channel, wake lock, engine and views must all
     * exist before checkPermissionAndExit, which may finish the activity. Only then does either
     * the fresh-start path or the recreate path run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String savePath;
        super.onCreate(savedInstanceState);
        setContentView(2131361817);
        this.window = getWindow();
        this.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.powerManager = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);
        mWifiP2pManager = (WifiP2pManager) getApplicationContext().getSystemService(WIFI_P2P_SERVICE);
        if (TransferApplication.getInstance().getP2pChannel() != null) {
            Log.d(TAG, "onCreate get channel ");
            mChannel = TransferApplication.getInstance().getP2pChannel();
        }
        // A partial wake lock keeps the CPU running while the screen is off during long transfers.
        this.wakeLock = this.powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "cup_running");
        this.wakeLock.acquire();
        setToolbar();
        setToobarTitle(2131558497);
        hideAll();
        this.restoreData = new HashMap<>();
        this.apConfig = getIntent().getParcelableExtra("wifi_ap_config");
        this.ipAddress = getIntent().getStringExtra("ip_adress");
        LogUtils.logDebug(TAG, "Ip Adress: " + this.ipAddress);
        // getDir creates the private directory if it does not exist, and its path is handed to
        // RestoreEngine.
        File dir = getDir("onekey_transfer", Context.MODE_PRIVATE);
        savePath = dir.getAbsolutePath();
        this.restoreEngine = new RestoreEngine(this, savePath);
        registerWlanHelperReciver();
        this.items = new ArrayList<>();
        this.apkFiles = new ArrayList<>();
        initViews();
        this.headerView = View.inflate(getApplicationContext(), 2131361837, null);
        this.headerView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutHeightListener(this));
        this.iconViews = new SparseArray<>();
        this.wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        checkPermissionAndExit();
        // Stops setup when the permission check has already finished the activity.
        if (isFinishing()) return;
        if (savedInstanceState == null) {
            // Fresh start: the receiver reports events through ReceiveEventHandler, onConnect
            // starts it, and a PingHostThread targets the IP from the intent.
            this.transferSource = new FileReceiver(new ReceiveEventHandler(this), this);
            transferSource.onConnect();
            new PingHostThread(this, ipAddress).start();
        } else {
            this.recreated = true;
            this.tipText.setVisibility(View.GONE);
            this.progressBar.setVisibility(View.GONE);
            // Recreate path: the list and progress come from the bundle and no receiver is opened.
            // uiHandler gets 70 if allTransferred holds and 110 otherwise. The header is added
            // before setAdapter, and the adapter is built on the restored list.
            this.items = (ArrayList<ListTypeItem>) savedInstanceState.getSerializable("recive_data_list");
            this.progress = savedInstanceState.getInt("recive_data_progress", 0);
            LogUtils.logDebug(TAG, "oncreate progress : " + this.progress);
            this.progressBar.setProgress(this.progress);
            if (allTransferred(items)) {
                this.uiHandler.sendEmptyMessage(70);
                LogUtils.logDebug(TAG, "recreate success");
            } else {
                this.uiHandler.sendEmptyMessage(110);
                LogUtils.logDebug(TAG, "recreate fail");
            }
            this.listView.addHeaderView(this.headerView);
            this.adapter = new TransferAdapter(this.items, TransferAdapter.RECIVE, this);
            this.listView.setAdapter(this.adapter);
        }
    }

    /**
     * Restores the default SMS app, clears keep-screen-on and releases the wake lock if held. Only
     * a non-recreated instance tears down the transfer and resets the AP. The P2P group is removed
     * in both cases.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.logDebug(TAG, "onDestory");
        setDefautSmsApp();
        this.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (this.wakeLock != null && this.wakeLock.isHeld()) {
            this.wakeLock.release();
        }
        if (!this.recreated) {
            cancelTransfer();
            resetWifiAp(wifiManager, apConfig);
        }
        removeP2pGroup();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.logDebug(TAG, "onPause");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtils.logDebug(TAG, "onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Stored under the keys that onCreate reads back when it recreates the activity.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("recive_data_list", this.items);
        outState.putInt("recive_data_progress", this.progress);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.logDebug(TAG, "onStop");
    }

    /**
     * Slides the view out by one parent width (to the right in LTR, to the left in RTL) over 500
     * ms. ActivityViewHideListener handles the end.
     */
    public void outAnimation(final View view) {
        Animation animation;
        if (ReflectHelper.isLayoutRtl(view)) {
            animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.00f, Animation.RELATIVE_TO_PARENT, -1.00f,
                    Animation.RELATIVE_TO_PARENT, 0.00f, Animation.RELATIVE_TO_PARENT, 0.00f);
        } else {
            animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.00f, Animation.RELATIVE_TO_PARENT, 1.00f,
                    Animation.RELATIVE_TO_PARENT, 0.00f, Animation.RELATIVE_TO_PARENT, 0.00f);
        }
        animation.setDuration(500L);
        animation.setFillAfter(false);
        animation.setAnimationListener(new ActivityViewHideListener(this, view));
        view.startAnimation(animation);
    }

    /**
     * Fades from 1.0 to 0.2 over 1 s. A repeat count of 1 plays it twice, 2 s in total, and the
     * final alpha is not kept.
     */
    public void setAlph(View imageView) {
        Animation animation = new AlphaAnimation(1.0f, 0.2f);
        animation.setDuration(1000L);
        animation.setRepeatCount(1);
        animation.setFillAfter(false);
        imageView.startAnimation(animation);
    }

    /**
     * Makes the view visible, then moves it from -1.5 to 2.5 of its own width in LTR (mirrored in
     * RTL), four widths in 1600 ms. AnimationEndHideListener handles the end.
     */
    public void startLeftTransferAnimation(View view) {
        Animation transferAnimation;
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
        if (ReflectHelper.isLayoutRtl(view)) {
            transferAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.50f, Animation.RELATIVE_TO_SELF, -2.50f,
                    Animation.RELATIVE_TO_PARENT, 0.00f, Animation.RELATIVE_TO_PARENT, 0.00f);
        } else {
            transferAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.50f, Animation.RELATIVE_TO_SELF, 2.50f,
                    Animation.RELATIVE_TO_PARENT, 0.00f, Animation.RELATIVE_TO_PARENT, 0.00f);
        }
        transferAnimation.setDuration(1600L);
        transferAnimation.setAnimationListener(new AnimationEndHideListener(this, view));
        view.startAnimation(transferAnimation);
    }

    /**
     * Same motion and timing as startLeftTransferAnimation, but fillAfter is set to false
     * explicitly and the end goes to AnimationHideListener.
     */
    public void startRightTransferAnimation(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
        Animation animation;
        if (ReflectHelper.isLayoutRtl(view)) {
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.50f, Animation.RELATIVE_TO_SELF, -2.50f,
                    Animation.RELATIVE_TO_PARENT, 0.00f, Animation.RELATIVE_TO_PARENT, 0.00f);
        } else {
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.50f, Animation.RELATIVE_TO_SELF, 2.50f,
                    Animation.RELATIVE_TO_PARENT, 0.00f, Animation.RELATIVE_TO_PARENT, 0.00f);
        }
        animation.setDuration(1600L);
        animation.setFillAfter(false);
        animation.setAnimationListener(new AnimationHideListener(this, view));
        view.startAnimation(animation);
    }
}
