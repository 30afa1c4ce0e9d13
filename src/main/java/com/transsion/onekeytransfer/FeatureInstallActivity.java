/*
 * Lists received feature-phone contacts and SMS data plus transferred app APKs in a swipe list,
 * and lets the user restore, install or delete each row. onCreate registers a package-change
 * receiver, shows a loading dialog and starts a query thread; queryInDataBase rebuilds
 * featureInfos from the record database with contacts first, then SMS, then apps, and refreshView
 * binds that list to the adapter or shows the empty view. installInfos starts a restore task or
 * the system installer, and outcomes come back through updateInstallType, which stores each row's
 * installType and redraws the visible row. While any row has installType 3, swiping is off and
 * back press asks for confirmation.
 */
package com.transsion.onekeytransfer;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.transsion.onekeytransfer.backupandrestory.model.FeaturePhone.FeatureInfo;
import com.transsion.onekeytransfer.backupandrestory.log.Logger;
import com.transsion.onekeytransfer.backupandrestory.log.StoragePaths;
import com.transsion.onekeytransfer.db.RecordDatabaseManager;
import com.transsion.onekeytransfer.fileselector.util.StorageSwapUtil;
import com.transsion.onekeytransfer.reciver.PackageChangedReceiver;
import com.transsion.onekeytransfer.reciver.PackageStatusListener;
import com.transsion.onekeytransfer.util.ContactRestoreTask;
import com.transsion.onekeytransfer.util.FileSizeFormatter;
import com.transsion.onekeytransfer.util.ImageLoaderUtils;
import com.transsion.onekeytransfer.util.SmsRestoreTask;
import com.transsion.onekeytransfer.util.ToastUtils;
import com.transsion.onekeytransfer.view.BottomDialogBuilder;
import com.transsion.onekeytransfer.view.ProgressDialog;
import com.transsion.onekeytransfer.widget.adapter.SlideViewAdapter;
import com.transsion.onekeytransfer.widget.swipemenulistview.SwipeMenuListView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Registered as the adapter's install listener in refreshView, so row actions come back through
 * delete and installInfos.
 */
public class FeatureInstallActivity extends BaseActivity
        implements SlideViewAdapter.onInsallListener {
    /**
     * Kept so onDestroy can stop an SMS restore that is still running.
     */
    private SmsRestoreTask smsRestoreTask;
    private SwipeMenuListView listView;
    private TextView emptyView;
    private SlideViewAdapter adapter;
    /**
     * Row list shared by reference with SlideViewAdapter and DeleteTask, so changes made here
     * appear after notifyDataSetChanged; queryInDataBase clears and refills it in place.
     */
    ArrayList<FeatureInfo> featureInfos = new ArrayList<FeatureInfo>();
    private ProgressDialog progressDialog;
    private ContactRestoreTask contactRestoreTask;
    /**
     * Horizontal dialog reused for deletes; refreshView dismisses it.
     */
    android.app.ProgressDialog installProgressDialog;
    private Dialog backDialog;
    private PackageChangedReceiver packageReceiver;
    /**
     * Package of the default SMS app, captured in onCreate and again just before asking to become
     * default, so restoreDefaultSms can request handing the role back.
     */
    private String defaultSmsApp;

    /**
     * Snapshot of installed packages keyed by package name; checkInstallType reads it, so
     * loadInstalledPackages must run first or every app row compares as not installed.
     */
    private HashMap<String, PackageInfo> installedPackages = new HashMap<>();
    private PackageManager packageManager;

    /**
     * Creates the loading dialog on first use and reuses it afterwards; message is a string
     * resource id.
     */
    private void showLoading(int message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        if (progressDialog != null) {
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    /**
     * dp转成像素
     */
    int dpToPx(int dp) {
        // Uses the current display density and truncates, e.g. 16 dp at density 2.0 gives 32 px,
        // and at 1.5 gives 24 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }


    /**
     * onActivityResult sends this handler message 8.
     */
    Handler handler = new FeatureInstallHandler(this);

    // 1: same or newer version already installed, 2: not installed
    private int checkInstallType(String filePath) {
        if (packageManager == null || TextUtils.isEmpty(filePath)) {
            return 2;
        }
        int ret = 2;
        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(filePath,
                0);
        if (packageInfo != null && !TextUtils.isEmpty(packageInfo.packageName) &&
                installedPackages != null) {
            PackageInfo existingInfo = null;
            if (installedPackages.containsKey(packageInfo.packageName)) {
                existingInfo = installedPackages.get(packageInfo.packageName);
            }

            if (existingInfo != null && packageInfo.versionCode <= existingInfo.versionCode) {
                ret = 1;
            }
        }

        return ret;
    }

    /**
     * Creates the dialog once, then on each call resets max and progress to 0; it cannot be
     * cancelled, so the user cannot dismiss it while a delete runs and only refreshView closes it.
     */
    private void showInstallProgress(int max) {
        if (installProgressDialog == null) {
            installProgressDialog = new android.app.ProgressDialog(this);
            installProgressDialog.setTitle(R.string.install_wait_msg);
            installProgressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_HORIZONTAL);
            installProgressDialog.setCanceledOnTouchOutside(false);
            installProgressDialog.setCancelable(false);
        }
        installProgressDialog.setMax(max);
        installProgressDialog.setProgress(0);
        installProgressDialog.show();
    }

    /**
     * featureInfo must not be null; an empty icon path or a missing file does nothing.
     */
    final void deleteAppIcon(FeatureInfo featureInfo) {
        if (!TextUtils.isEmpty(featureInfo.appIconPath)) {
            File iconFile = new File(featureInfo.appIconPath);
            if (iconFile.exists()) {
                iconFile.delete();
            }
        }
    }

    /**
     * initAdapter uses the result to choose the swipe direction.
     */
    public static boolean isRtl() {
        Locale locale = Locale.getDefault();
        Logger.logDebug("onekey_transfer" + FeatureInstallActivity.class.getSimpleName(), "isRtl:"
                + (TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL));
        return TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL;
    }

    private void dismissLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Builds the adapter only the first time the list has rows; later calls just refresh it.
     */
    final void refreshView() {
        Logger.logDebug("onekey_transfer" + FeatureInstallActivity.class.getSimpleName(), "show view");
        if (installProgressDialog != null && installProgressDialog.isShowing()) {
            installProgressDialog.dismiss();
        }
        dismissLoading();
        if (featureInfos.size() > 0) {
            if (adapter == null) {
                initAdapter();
                adapter.setOnInstallListener(this);
                listView.setAdapter(adapter);
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }

        } else {
            showEmptyView();
        }
        // Runs in the empty case too, so an existing adapter drops rows that were removed.
        refreshAdapter();
        // Turns clicks back on after delete disabled them.
        if (adapter != null && !adapter.getClickAble()) {
            adapter.setClickAble(true);
        }


    }

    private void showEmptyView() {
        if (listView != null) {
            listView.setVisibility(View.GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
        Logger.logDebug("onekey_transfer" + FeatureInstallActivity.class.getSimpleName(), "showemptyview ");
    }


    /**
     * Clears first so packages uninstalled since the last load do not remain in the map.
     */
    private void loadInstalledPackages() {
        if (packageManager != null) {
            List<PackageInfo> list = packageManager.getInstalledPackages(0);
            installedPackages.clear();
            for (PackageInfo packageInfo : list) {
                installedPackages.put(packageInfo.packageName, packageInfo);
            }
        }
    }

    /**
     * Built once and reused; confirming finishes the screen, cancelling only closes the dialog.
     */
    private void showBackDialog() {
        if (backDialog == null) {
            BottomDialogBuilder builder = new BottomDialogBuilder(this,
                    BottomDialogBuilder.FEATURE_INSTALL);
            builder.setBtnCancleText(R.string.text_back);
            builder.setBtnConfirmText(R.string.btn_ok);
            builder.setMessageOne(R.string.text_cancel_install);
            builder.setOnConfirmListener(new FinishDialogClickListener(this));
            builder.setOnCancleListener(new BackDialogCancelClickListener(this));
            backDialog = builder.create();
        }
        backDialog.show();
    }

    
    public void initAdapter() {
        // -1 reverses the swipe for right-to-left locales, 1 keeps the default.
        int direction = isRtl() ? -1 : 1;
        adapter = new SlideViewAdapter(this, featureInfos);
        listView.setAdapter(adapter);
        listView.setSwipeDirection(direction);
        DeleteMenuCreator creator = new DeleteMenuCreator(this);
        listView.setMenuCreator(creator);

        // set SwipeListener
        DeleteMenuItemClickListener itemClick = new DeleteMenuItemClickListener(this);
        listView.setOnMenuItemClickListener(itemClick);

    }

    // type 1: installed, 2: install failed, 3: installing
    public void updateItemState(int position, int type) {
        if (listView.getVisibility() == View.VISIBLE) {
            Logger.logDebug("onekey_transfer" + FeatureInstallActivity.class.getSimpleName(),
                    "pos:" + position + " pacName:" + featureInfos.get(position).name);
            int first = listView.getFirstVisiblePosition();
            int last = listView.getLastVisiblePosition();
            Logger.logDebug("onekey_transfer" + FeatureInstallActivity.class.getSimpleName(),
                    "first ,last:" + first + "   " + last);
            if (position <= last && position >= 0 && position >= first) {


                View view = listView.getChildAt(position - first);
                ImageView enter = (ImageView) view.findViewById(R.id.import_stats);
                TextView install = (TextView) view.findViewById(R.id.item_bt_import);
                TextView percent = (TextView) view.findViewById(R.id.is_finished);
                ProgressBar bar = (ProgressBar) view.findViewById(R.id.progress);
                if (type == 1) {
                    enter.setVisibility(View.VISIBLE);
                    install.setVisibility(View.GONE);
                    percent.setText(R.string.installed);
                    percent.setVisibility(View.GONE);
                    bar.setVisibility(View.GONE);
                }

                if (type == 2) {
                    enter.setVisibility(View.GONE);
                    percent.setVisibility(View.GONE);
                    install.setVisibility(View.VISIBLE);
                    bar.setVisibility(View.GONE);
                }
                if (type == 3) {
                    // progress is shown only for sms (2) and contacts (0)
                    if (featureInfos.get(position).type == 2
                            || featureInfos.get(position).type == 0) {
                        bar.setVisibility(View.VISIBLE);
                        enter.setVisibility(View.GONE);
                        // Fills the percent string resource with the row's current progress value,
                        // so each call shows the latest value.
                        percent.setText(String.format(getResources().getString(R.string.percent),
                                featureInfos.get(position).progress));
                        install.setVisibility(View.GONE);
                        percent.setVisibility(View.VISIBLE);
                    }

                }


            } else {
                Logger.logDebug("onekey_transfer" + FeatureInstallActivity.class.getSimpleName(),
                        "not visible");
            }

        }

    }

    
    /**
     * Removes the file, then its MediaStore entry matched on the DATA column; an empty path
     * returns before either step.
     */
    public void deleteFileAndRecord(FeatureInfo featureInfo) {


        if (TextUtils.isEmpty(featureInfo.filePath)) {
            return;
        }
        String path = featureInfo.filePath;
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }

        Logger.logDebug("onekey_transfer" + FeatureInstallActivity.class.getSimpleName(),
                "deleteFileAndRecord filePath:" + featureInfo.filePath);
        Uri uri = MediaStore.Files.getContentUri("external");

        // delete record
        String[] selectionArgs = {featureInfo.filePath};

        Logger.logDebug("onekey_transfer" + FeatureInstallActivity.class.getSimpleName(),
                "delete file path" + selectionArgs[0]);

        ContentResolver cr = getContentResolver();
        try {
            // Both branches issue the same delete; only the swapped-storage branch also catches
            // UnsupportedOperationException and logs it.
            if (!StorageSwapUtil.isSdcardSwap()) {
                cr.delete(uri, MediaStore.MediaColumns.DATA + "=?", selectionArgs);
            } else {
                try {
                    cr.delete(uri, MediaStore.MediaColumns.DATA + "=?", selectionArgs);
                } catch (UnsupportedOperationException e) {
                    Logger.logDebug("onekey_transfer" + FeatureInstallActivity.class.getSimpleName(),
                            "error database is closed!!");
                }
            }
        } catch (SQLiteFullException e) {
            Logger.logDebug("onekey_transfer" + FeatureInstallActivity.class.getSimpleName(),
                    "error, database or disk is full!!! " + e.toString());
        }
    }

    
    /**
     * Checks only that a non-directory file exists at the path, not its extension; it is also used
     * for contacts and SMS data paths.
     */
    public boolean isApkFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (!file.exists() || file.isDirectory()) {
            return false;
        }
        return true;

    }

    
    /**
     * Slide mode is recomputed before notifying, so the list matches the current installing state.
     */
    public void refreshAdapter() {
        if (adapter != null) {
            updateSlideMode();
            adapter.notifyDataSetChanged();
        }
    }

    
    /**
     * Codes: 3 installing, 1 installed, 2 not installed, 5 file not found, 6 no SMS permission, 7
     * no contacts permission, 10 SMS error, 11 contacts error. Positions outside the list are
     * ignored, and any other code leaves the row unchanged.
     */
    public void updateInstallType(final int position, int type) {
        if (featureInfos == null) {
            return;
        }
        if (position < 0 || position > (featureInfos.size() - 1)) {
            return;
        }
        // 3: installing
        if (type == 3) {
            // The state and slide mode change only on the first progress report, but the row is
            // redrawn on every one so the percentage keeps moving.
            if (featureInfos.get(position).installType != 3) {
                featureInfos.get(position).installType = type;
                updateSlideMode();
            }
            updateItemState(position, type);
        } else {
            // 5: file not found
            if (type == 5) {
                ToastUtils.showToastRes(this, R.string.can_not_install);
            }
            // 1: installed, 2: not installed
            if (type == 1
                    || type == 2
                    || type == 5) {
                Logger.logDebug("onekey_transfer" + FeatureInstallActivity.class.getSimpleName(), "test");
                featureInfos.get(position).installType = type;
                updateSlideMode();
                // Started after installType is stored, passing the row position.
                new FeatureInstallThread(FeatureInstallActivity.this, position).start();

            } else if (type == 6) {
                Logger.logDebug("onekey_transfer" + FeatureInstallActivity.class.getSimpleName(),
                        "NO_SMS_PEIMISSSION");
                featureInfos.get(position).installType = 2;
                updateSlideMode();
                // The row goes back to 2 first, so the user can retry after making this app the
                // default SMS app.
                openSmsDefaultSettings();
            } else if (type == 7) {
                Logger.logDebug("onekey_transfer" + FeatureInstallActivity.class.getSimpleName(),
                        "NO_CONTACT_PEIMISSSION");
                featureInfos.get(position).installType = 2;
                updateSlideMode();
                showPermissionDialog(false);
            } else if (type == 11) {
                Logger.logDebug("onekey_transfer" + FeatureInstallActivity.class.getSimpleName(),
                        "CONTACT_EXCEPTION");
                featureInfos.get(position).installType = 2;
                updateSlideMode();
                ToastUtils.showToastRes(this, R.string.exception_retry);
            } else if (type == 10) {
                Logger.logDebug("onekey_transfer" + FeatureInstallActivity.class.getSimpleName(),
                        "SMS_EXCEPTION");
                featureInfos.get(position).installType = 2;
                updateSlideMode();
                ToastUtils.showToastRes(this, R.string.exception_retry);
            }
        }

    }

    
    /**
     * Opens, writes and closes the database on each call; writes insert or update a row for this
     * record.
     */
    public void insertRecord(FeatureInfo featureInfo) {
        if (featureInfo == null) {
            Logger.logDebug("onekey_transfer" + FeatureInstallActivity.class.getSimpleName(), "insert null");
            return;
        }
        RecordDatabaseManager mManager = new RecordDatabaseManager(this);
        mManager.openDatabase();
        mManager.insertOrUpdateRecord(featureInfo);
        mManager.closeDatabase();
    }

    
    /**
     * Does nothing while the list is hidden; swiping is disabled whenever any row is installing so
     * rows cannot be removed mid-restore.
     */
    public void updateSlideMode() {
        if (listView == null) {
            return;
        }
        if (listView.getVisibility() != View.VISIBLE) {
            return;
        }
        boolean install = hasPendingInstall();
        if (install) {
            listView.setCanSlide(false);
        } else {
            listView.setCanSlide(true);
        }
        Logger.logDebug("onekey_transfer" + FeatureInstallActivity.class.getSimpleName(),
                "mSlideListView mode " + install);
    }

    
    public void deleteRecord(FeatureInfo featureInfo) {
        if (featureInfo == null) {
            Logger.logDebug("onekey_transfer" + FeatureInstallActivity.class.getSimpleName(), "insert null");
            return;
        }
        RecordDatabaseManager mManager = new RecordDatabaseManager(this);
        mManager.openDatabase();
        mManager.deleteRecord(featureInfo.id);
        mManager.closeDatabase();
    }

    
    /**
     * Invalid positions are ignored. Clicks are disabled and a one-step progress dialog is shown
     * before DeleteTask runs on the shared list with a set holding just this row.
     */
    @Override
    public void delete(int pos) {

        Logger.logDebug("onekey_transfer" + FeatureInstallActivity.class.getSimpleName(),
                "delete pos " + pos + "　　mlist size " + featureInfos.size());

        if (pos >= 0 && pos < featureInfos.size()) {
            adapter.setClickAble(false);
            HashSet<FeatureInfo> deleteSet = new HashSet<FeatureInfo>();
            showInstallProgress(1);
            deleteSet.add(featureInfos.get(pos));
            new DeleteTask(this, featureInfos, deleteSet).execute();
        }
    }

    
    /**
     * True as soon as one row has installType 3; an empty list gives false.
     */
    public boolean hasPendingInstall() {
        if (featureInfos.size() > 0) {
            for (FeatureInfo mMessageinfo : featureInfos) {
                if (mMessageinfo.installType == 3) {
                    return true;
                }
            }
        }

        return false;
    }

    
    /**
     * Saves the current default before sending the change request, so it can be restored later.
     */
    public void openSmsDefaultSettings() {
        defaultSmsApp = Telephony.Sms.getDefaultSmsPackage(this);
        Logger.logDebug("onekey_transfer" + FeatureInstallActivity.class.getSimpleName(),
                "modifyDedaultSms mDefaultSmsApp:" + defaultSmsApp);
        Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
        intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, getPackageName());
        startActivity(intent);
    }

    /**
     * Called from onDestroy; it sends nothing when no default package was recorded.
     */
    public void restoreDefaultSms() {
        Logger.logDebug("onekey_transfer" + FeatureInstallActivity.class.getSimpleName(),
                "restoreDefaultSms");
        if (defaultSmsApp != null) {
            Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, defaultSmsApp);
            startActivity(intent);
        }

    }

    /**
     * Reads a JSON header line holding contactsNum and messagesNum, splits the file length between
     * them, and inserts one record for each non-zero count. A missing or malformed header ends in
     * the general catch, and the file is then neither recorded nor renamed.
     */
    public void readFeaturePhoneFile() {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "bluetooth" + File.separator
                + "one_key_transfer_file.txt");
        if (file == null || !file.exists()) {
            return;
        }
        Logger.logDebug("onekey_transfer" + FeatureInstallActivity.class.getSimpleName(), "FeaturePhoneFile !=null");

        FileInputStream inputstream = null;
        try {
            int contactsNum = 0;
            int messagesNum = 0;

            inputstream = new FileInputStream(file);
            InputStreamReader inputStreamReader = new InputStreamReader(
                    inputstream);
            BufferedReader reader = new BufferedReader(inputStreamReader);
            String fileInfoLine = reader.readLine();

            JSONObject fileInfoObject = JSON.parseObject(fileInfoLine);
            contactsNum = fileInfoObject.getIntValue("contactsNum");
            messagesNum = fileInfoObject.getIntValue("messagesNum");

            long temptSize = 0;
            long totalSize = file.length();
            // Returning here leaves the file in place and avoids dividing by zero below.
            if (contactsNum == 0 && messagesNum == 0) {
                return;
            }
            // Contacts and sms records share this one path, StoragePaths.TEMP_FILE, which
            // installInfos restores both kinds from.
            String path = StoragePaths.BLUETOOTH_DIR + File.separator
                    + "one_key_transfer_file.temp";

            // record type 0: contacts, 2: sms; install type 2: not installed
            if (contactsNum > 0) {
                // Size is split in proportion to counts using long arithmetic, e.g. 30 contacts
                // and 10 messages in a 4000-byte file give 30 * 4000 / 40 = 3000 bytes.
                temptSize = contactsNum * totalSize / (contactsNum + messagesNum);
                String size = FileSizeFormatter.formatFileSize(FeatureInstallActivity.this, temptSize);
                FeatureInfo mFeatureInfo = new FeatureInfo("contact", 0, 2, size, contactsNum, path);
                insertRecord(mFeatureInfo);
            }

            if (messagesNum > 0) {
                // With the same numbers, SMS gets 10 * 4000 / 40 = 1000 bytes.
                temptSize = messagesNum * totalSize / (contactsNum + messagesNum);
                String size = FileSizeFormatter.formatFileSize(FeatureInstallActivity.this, temptSize);
                FeatureInfo mFeatureInfo = new FeatureInfo("sms", 2, 2, size, messagesNum, path);
                insertRecord(mFeatureInfo);
            }
            // Renaming moves the source away, so a later call finds no file and does not insert
            // the records a second time.
            File tempfile = new File(path);
            try {
                file.renameTo(tempfile);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logDebug("onekey_transfer" + FeatureInstallActivity.class.getSimpleName(),
                        "Exception " + e.toString());
                return;
            }


        } catch (FileNotFoundException e) {
            Logger.logDebug("onekey_transfer" + FeatureInstallActivity.class.getSimpleName(),
                    "FileNotFoundException  " + e.toString());
            e.printStackTrace();
        } catch (IOException e) {
            Logger.logDebug("onekey_transfer" + FeatureInstallActivity.class.getSimpleName(),
                    "IOException " + e.toString());
            e.printStackTrace();
        } catch (Exception e) {
            Logger.logDebug("onekey_transfer" + FeatureInstallActivity.class.getSimpleName(),
                    "Exception" + e.toString());
            e.printStackTrace();
        } finally {
            // Closing the underlying stream also releases the reader built on it.
            if (inputstream != null) {
                try {
                    inputstream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    
    /**
     * Rebuilds featureInfos from every record row. Contacts and SMS keep one entry each, the last
     * row of that type read, while app rows are all kept; rows of any other type are skipped.
     * Numeric columns are parsed from strings, so a non-numeric value throws
     * NumberFormatException.
     */
    public void queryInDataBase() {
        if (featureInfos != null) {
            featureInfos.clear();
        }
        Logger.logDebug("onekey_transfer" + FeatureInstallActivity.class.getSimpleName(), "queryInDataBase start");
        FeatureInfo mMessageInfo = null,
                mContactInfo = null;
        RecordDatabaseManager mManager = new RecordDatabaseManager(this);
        mManager.openDatabase();
        Cursor cursor = mManager.queryAllRecords();
        List<FeatureInfo> list = new ArrayList<FeatureInfo>();
        // Placeholders with a null name mark that no row of that type was seen; they are skipped
        // below.
        mContactInfo = new FeatureInfo();
        mMessageInfo = new FeatureInfo();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Loaded only when there are rows, just before checkInstallType needs it.
                loadInstalledPackages();
                // Walks exactly getCount rows, advancing with moveToNext at the end of each pass.
                for (int i = 0; i < cursor.getCount(); i++) {
                    int id = Integer.parseInt(cursor.getString(cursor
                            .getColumnIndexOrThrow("_id")));
                    String filePath = cursor.getString(cursor
                            .getColumnIndexOrThrow("file_path"));
                    String name = cursor.getString(cursor
                            .getColumnIndexOrThrow("name"));
                    String size = cursor.getString(cursor
                            .getColumnIndexOrThrow("file_size"));
                    int type = Integer.parseInt(cursor.getString(cursor
                            .getColumnIndexOrThrow("file_type")));
                    int installType = Integer.parseInt(cursor.getString(cursor
                            .getColumnIndexOrThrow("install_type")));
                    int filecounts = Integer.parseInt(cursor.getString(cursor
                            .getColumnIndexOrThrow("file_counts")));
                    String appIconPath = cursor.getString(cursor
                            .getColumnIndexOrThrow("app_icon_path"));
                    Logger.logDebug("onekey_transfer" + FeatureInstallActivity.class.getSimpleName(),
                            "query installType" + installType + "name " + name + "  filepath " + filePath
                                    + "appIconPath " + appIconPath);
                    // file type 7: app, 0: contacts, 2: sms
                    if (type == 7) {
                        // An app recorded as installed whose APK was deleted afterwards stays 1.
                        int installTypex = installType == 1 && !isApkFile(filePath) ? 1
                                : checkInstallType(filePath);
                        Logger.logDebug("onekey_transfer" + FeatureInstallActivity.class.getSimpleName(),
                                "name  :" + name + "installType  :" + installTypex);
                        FeatureInfo mFeatureinfo = new FeatureInfo(name, type, installTypex,
                                filecounts, size, filePath, null, id, appIconPath);
                        list.add(mFeatureinfo);
                    } else if (type == 0) {
                        // A not-installed contacts record whose data file is gone becomes 5, which
                        // updateInstallType reports as cannot install.
                        if (installType == 2 && !isApkFile(filePath)) {
                            installType = 5;
                        }
                        mContactInfo = new FeatureInfo(name, type, installType, size, filecounts, id);
                    } else if (type == 2) {
                        if (installType == 2 && !isApkFile(filePath)) {
                            installType = 5;
                        }
                        mMessageInfo = new FeatureInfo(name, type, installType, size, filecounts, id);
                    }
                    cursor.moveToNext();
                }
                if (mContactInfo.name != null) {
                    featureInfos.add(mContactInfo);
                }
                if (mMessageInfo.name != null) {
                    featureInfos.add(mMessageInfo);
                }
                if (list != null) {
                    featureInfos.addAll(list);
                }

            }
        }
        if (cursor != null) {
            cursor.close();
        }
        Logger.logDebug("onekey_transfer" + FeatureInstallActivity.class.getSimpleName(), "query end");
        mManager.closeDatabase();

    }

    
    /**
     * Type 2 restores SMS and type 0 restores contacts, both from StoragePaths.TEMP_FILE, with
     * progress sent to an InstallProgressListener bound to this position. Type 7 hands the APK to
     * the system installer; a missing file or empty path becomes code 5.
     */
    @Override
    public void installInfos(int position, int type) {
        Logger.logDebug("onekey_transfer" + FeatureInstallActivity.class.getSimpleName(),
                "installInfos  " + position + "   " + type);
        if (type == 2) {
            if (defaultSmsApp == null) {
            }

            File file = new File(StoragePaths.TEMP_FILE);
            if (!file.exists()) {
                Logger.logDebug("onekey_transfer" + FeatureInstallActivity.class.getSimpleName(),
                        "bluetooth file not found ");
                updateInstallType(position, 5);
            } else {
                smsRestoreTask = new SmsRestoreTask(FeatureInstallActivity.this, new
                        InstallProgressListener(this, position), file);
                // THREAD_POOL_EXECUTOR lets this run alongside other AsyncTasks instead of queuing
                // behind them on the default serial executor.
                smsRestoreTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else if (type == 0) {
            File file = new File(StoragePaths.TEMP_FILE);
            if (!file.exists()) {
                Logger.logDebug("onekey_transfer" + FeatureInstallActivity.class.getSimpleName(),
                        "bluetooth file not found ");
                updateInstallType(position, 5);
            } else {
                contactRestoreTask = new ContactRestoreTask(this, new InstallProgressListener(this,
                        position), file);
                contactRestoreTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

        } else if (type == 7) {
            if (TextUtils.isEmpty(featureInfos.get(position).filePath)) {
                Logger.logDebug("onekey_transfer" + FeatureInstallActivity.class.getSimpleName(),
                        "filePath is null ");
                updateInstallType(position, 5);
                return;
            }
            File file = new File(featureInfos.get(position).filePath);
            if (!file.exists()) {
                Logger.logDebug("onekey_transfer" + FeatureInstallActivity.class.getSimpleName(),
                        "app not found ");
                updateInstallType(position, 5);
                return;
            }
            Logger.logDebug("onekey_transfer" + FeatureInstallActivity.class.getSimpleName(),
                    "app install position:" + position);
            Intent i = new Intent();
            Logger.logDebug("onekey_transfer" + FeatureInstallActivity.class.getSimpleName(), "uri =" + Uri
                    .fromFile(new File(featureInfos.get(position).filePath)));
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                i.setAction(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse("file://" + featureInfos.get(position).filePath), "application/vnd.android.package-archive");
            } else {
                i.setAction(Intent.ACTION_VIEW);
                i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                i.setDataAndType(FileProvider.getUriForFile(this, "com.transsion.onekeytransfer.fileProvider", new File(featureInfos.get(position).filePath)), "application/vnd.android.package-archive");
            }
            try {

                // The request code is the row position; onActivityResult does not read it and
                // reloads in every case.
                startActivityForResult(i, position);
            } catch (ActivityNotFoundException e) {
                ToastUtils.showToastRes(this, R.string.can_not_install);
            }

        }
    }


    @Override
    public void onBackPressed() {
        // Leaving while a restore runs first asks for confirmation.
        if (hasPendingInstall()) {
            Logger.logDebug("onekey_transfer" + FeatureInstallActivity.class.getSimpleName(), "showBackDialog");
            showBackDialog();
        } else {
            // After state is saved, the default back handling can throw IllegalStateException from
            // the fragment manager, so finish is called directly; isStateSaved exists only from
            // Android O.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && getFragmentManager() != null && getFragmentManager().isStateSaved()) {
                 finish();
             } else {
             super.onBackPressed();
             }

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logDebug("onekey_transfer" + FeatureInstallActivity.class.getSimpleName(), "onCreate");
        setContentView(R.layout.activity_feature_slide);
        setToolbar();
        setToobarTitle(R.string.transfer_feature_install);
        // add package receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        // statusListener is a field initializer, so it already exists when onCreate runs.
        packageReceiver = new PackageChangedReceiver(this, statusListener);
        registerReceiver(packageReceiver, filter);

        listView = (SwipeMenuListView) findViewById(R.id.slide_listview);
        emptyView = (TextView) findViewById(R.id.emplty_view);
        setToolBarBack(R.drawable.toolbar_back);
        if (defaultSmsApp == null) {
            defaultSmsApp = Telephony.Sms.getDefaultSmsPackage(this);
        }
        showLoading(R.string.loading);
        // Set before the query thread starts, because checkInstallType returns 2 for every app
        // while the manager is null.
        packageManager = getPackageManager();
        new QueryInfoThread(this).start();


    }

    @Override
    protected void onDestroy() {
        // The receiver's thread is stopped before unregistering so no package event is processed
        // afterwards.
        if (packageReceiver != null) {
            packageReceiver.stopThread();
            unregisterReceiver(packageReceiver);
        }
        Logger.logDebug("onekey_transfer" + FeatureInstallActivity.class.getSimpleName(), "ondestroy");
        if (contactRestoreTask != null) {
            contactRestoreTask.cancel();
        }
        if (smsRestoreTask != null) {
            smsRestoreTask.stopRestore();
        }
        ImageLoaderUtils.clearMemory(this);

        // Asks to return the SMS role to the saved app on every exit, whether or not this app took
        // it.
        restoreDefaultSms();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The installer is back: message 8 reloads the rows, so an installed app shows as such.
        handler.sendEmptyMessage(8);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.logDebug("onekey_transfer" + FeatureInstallActivity.class.getSimpleName(), "onResume");
    }


    /**
     * Passed to PackageChangedReceiver in onCreate to receive package added and replaced events.
     */
    public PackageStatusListener statusListener = new AppStatusListener(this);
}
