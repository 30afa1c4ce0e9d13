/*
 * Drives the sending screen of a one-key transfer: it builds a list of data categories from counts
 * and paths held by the host TransferActivity, runs a BackupEngine when contacts, call log, SMS or
 * kind 11 need backing up, then records every file to send in a cache file through a
 * JsonWriteTask. Engine callbacks (onPercent, onFinishBackup) post messages to taskHandler rather
 * than touching views, while uiHandler drives the icon animations. Each list item moves through
 * PREPARE, UN_TRANSFER, TRANSFERING and TRANSFERED, or ends as CANALE or TRANSFER_FAIL when reset.
 * onAttach must run before onCreate, which reads window and activity, and the list plus progress
 * survive recreation through the saved-state bundle.
 */
package com.transsion.onekeytransfer;

import android.app.Activity;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.transsion.onekeytransfer.backupandrestory.listener.BackupListener;
import com.transsion.onekeytransfer.backupandrestory.engine.BackupEngine;
import com.transsion.onekeytransfer.backupandrestory.log.Logger;
import com.transsion.onekeytransfer.bean.FileInfo;
import com.transsion.onekeytransfer.bean.FileTypeInfo;
import com.transsion.onekeytransfer.bean.ListTypeItem;
import com.transsion.onekeytransfer.reciver.WifiStateListener;
import com.transsion.onekeytransfer.transfer.ResultListener;
import com.transsion.onekeytransfer.util.JsonWriteTask;
import com.transsion.onekeytransfer.util.LogUtils;
import com.transsion.onekeytransfer.util.ReflectHelper;
import com.transsion.onekeytransfer.view.BottomDialogBuilder;
import com.transsion.onekeytransfer.widget.adapter.TransferAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Most fields are package-private because helper classes built with this (handlers, receiver,
 * animation and dialog listeners) read and change them directly.
 */
public class TransferFragment extends BaseTransferFragment implements View.OnClickListener,BackupListener {
    View headerView;
    TextView cancelButton;
    TransferActivity activity;
    Window window;
    private ListView listView;
    /**
     * Extra distance added to every scroll in scrollToItem, on top of the row offset.
     */
    int listOffset;
    /**
     * Height of one list row, measured on the first scroll that finds a row and reused after that.
     */
    private int itemHeight;
    TransferApplication app;

    private RelativeLayout emptyLayout;
    /**
     * Used as the first uiHandler message code: posted 100 ms after the view is built, and removed
     * again in updateState.
     */
    int uiStep = 1;
    int leftStep = 1;
    int rightStep = 1;

    private RelativeLayout progressLayout;
    TextView titleText;
    TextView statusText;
    TextView tipText;
    ProgressBar progressBar;
    ImageView iconOne;
    ImageView iconTwo;
    ImageView iconThree;
    ImageView iconFour;
    ImageView iconFive;
    private ImageView filterIcon1;
    private ImageView filterIcon2;
    private ImageView filterIcon3;
    private ImageView filterIcon4;
    private ImageView filterIcon5;
    private ImageView filterIcon6;
    private ImageView filterIcon7;
    private ImageView filterIcon8;
    private ImageView animIconA;
    private ImageView animIconB;
    private ImageView headerIcon;
    private RelativeLayout mainLayout;
    private RelativeLayout leftAnimLayout;
    private RelativeLayout rightAnimLayout;
    private RelativeLayout resultLayout;
    private RelativeLayout bottomLayout;

    private ArrayList<ListTypeItem> listItems;
    private TransferAdapter transferAdapter;
    private ArrayList<FileInfo> fileInfos;
    /**
     * Per-kind counts indexed by data kind. onCreate replaces this array with the activity's
     * displayCounts array, so both share it. Indexes 0, 1, 2 and 11 decide whether a backup runs;
     * 9, 10, 11 and 13 feed the combined type 8 entry.
     */
    private int[] sizes = new int[14];
    /**
     * When true, the cancel button closes the activity at once instead of asking for confirmation.
     */
    public boolean isCancelling = false;
    String typeLabel;
    BackupEngine backupManager;
    /**
     * Set when no backup is needed or when the engine reports it has finished.
     */
    boolean isBackupFinished = false;
    private boolean isRestored = false;
    /**
     * Progress restored from the bundle in onCreate and written back in onSaveInstanceState.
     */
    int savedProgress;
    /**
     * Per-category totals filled by buildFileInfos. initIcons reads element 0, so the list must
     * not be empty by then.
     */
    ArrayList<FileTypeInfo> fileTypes;
    /**
     * Maps keys 1 to 8 onto the eight filter icons; initIcons fills it.
     */
    SparseArray<View> iconViews;
    JsonWriteTask scanTask;
    ResultListener transferTask;

    @Override
    public void onPercent(int backupProgress) {
        Logger.logDebug("onekey_transferTransferFragment", "backupProgress : " + backupProgress);
        Message message = Message.obtain();
        message.what = 75;
        message.obj = backupProgress;
        taskHandler.sendMessage(message);
    }

    @Override
    public void onFinishBackup() {
        Logger.logDebug("onekey_transferTransferFragment", "onFinishBackUp......");
        for (ListTypeItem item : listItems) {
            if (item.getIsTransfer() == ListTypeItem.PREPARE) {
                item.setIsTransfer(ListTypeItem.UN_TRANSFER);
            }
        }
        taskHandler.sendEmptyMessage(74);
        isBackupFinished = true;
    }


    @Override
    public void onGetCount(int[] ints) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (TransferActivity) activity;
        app = this.activity.mTransferApp;
        window = this.activity.getWindow();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.logDebug("onekey_transferTransferFragment","oncreate  start");
        super.onCreate(savedInstanceState);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        sizes = activity.displayCounts;

        if(this.activity.backupManager != null){
            backupManager = this.activity.backupManager;
            backupManager.setListener(this);
        }

        if(savedInstanceState != null) {
            isRestored = true;
            // The key must match the one used in onSaveInstanceState.
            listItems = (ArrayList<ListTypeItem>)savedInstanceState.getSerializable("transfer_data_list");
            savedProgress = savedInstanceState.getInt("transfer_progress");
        } else {
            listItems = new ArrayList<ListTypeItem>();
        }
        Logger.logDebug("onekey_transferTransferFragment", "oncreate  end");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (this.activity != null) {
            this.activity = null;
        }
        if (this.window != null) {
            this.window = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Logger.logDebug("onekey_transferTransferFragment", "oncreateView");

        // API 23 and later set the colour on the window directly; older versions go through the
        // activity's own helper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getActivity().getWindow().setStatusBarColor(0xFFFAB319);
        } else {
            activity.setStatusBarColor(0xFFFAB319);
        }

        View transferView = inflater.inflate(R.layout.fragment_transfer, null, false);
        headerView = inflater.inflate(R.layout.filter_header, null, false);
        // The header's height is read once it is laid out; the listener gets the fragment so it
        // can store what it measures.
        ViewTreeObserver vto = headerView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new FragmentLayoutHeightListener(this));

        initToolbar(transferView,activity);
        bindViews(transferView);
        setTitleRes(R.string.sending);
        registerWifiReceiver();
        uiHandler.sendEmptyMessageDelayed(uiStep, 100);
        // On recreation the list is not rebuilt. Status message 70 is sent when every item is
        // TRANSFERED and 71 otherwise; neither backup nor scan is started again.
        if (isRestored) {
            progressBar.setVisibility(View.GONE);
            tipText.setVisibility(View.GONE);

            if (isAllTransferred(listItems)) {
                taskHandler.sendEmptyMessage(70);
                LogUtils.logDebug("onekey_transferTransferFragment","recreate success");
            } else {
                LogUtils.logDebug("onekey_transferTransferFragment","recreate fail");
                taskHandler.sendEmptyMessage(71);
            }
            progressBar.setProgress(savedProgress);

            // The header is added before setAdapter, because older ListView versions refuse a
            // header added after the adapter.
            listView.addHeaderView(headerView);
            transferAdapter = new TransferAdapter(listItems, TransferAdapter.TRANSFER, activity);
            listView.setAdapter(transferAdapter);
        } else {
            buildListItems();
        }

        fileTypes = new ArrayList<>();
        iconViews = new SparseArray<View>();
        // When kinds 0, 1, 2 and 11 all have zero items, nothing needs backing up, so startBackup
        // builds the file list and writes the cache file at once. For example, counts of 0, 0, 0
        // and 0 with 5 photos skip the engine entirely.
        if (sizes[0] == 0 && sizes[1] == 0 && sizes[2] == 0 && sizes[11] == 0) {
            isBackupFinished = true;
            LogUtils.logDebug("FileSendImp", "not need backup");
            if (!isRestored) {
                startBackup();
            }
            tipText.setVisibility(View.GONE);
        } else {
            if (!isRestored) {
                // This branch assumes backupManager is not null. onCreate set it only if the
                // activity had an engine.
                backupManager.startBackup(sizes);
            }
            LogUtils.logDebug("FileSendImp", "need backup");
        }

        return transferView;
    }

    /**
     * Looks up every view used by the fragment and makes this fragment the cancel button's click
     * handler.
     */
    private void bindViews(View transferView) {
        titleText = (TextView) transferView.findViewById(R.id.titleText);
        statusText = (TextView) transferView.findViewById(R.id.create_status);
        progressBar =  (ProgressBar)transferView.findViewById(R.id.create_progressBar);
        progressLayout = (RelativeLayout)transferView.findViewById(R.id.create_layout);
        iconOne = (ImageView)transferView.findViewById(R.id.left_empty_top);
        iconTwo = (ImageView)transferView.findViewById(R.id.left_empty_middle);
        iconThree = (ImageView)transferView.findViewById(R.id.left_empty_bottom);
        iconFour = (ImageView)transferView.findViewById(R.id.right_empty_middle);
        iconFive = (ImageView)transferView.findViewById(R.id.right_empty_top);
        filterIcon1 = (ImageView)transferView.findViewById(R.id.left_contact);
        filterIcon2 = (ImageView)transferView.findViewById(R.id.left_call_log);
        filterIcon3 = (ImageView)transferView.findViewById(R.id.left_sms);
        filterIcon4 = (ImageView)transferView.findViewById(R.id.left_photo);
        filterIcon5 = (ImageView)transferView.findViewById(R.id.right_audio);
        filterIcon6 = (ImageView)transferView.findViewById(R.id.right_video);
        filterIcon7 = (ImageView)transferView.findViewById(R.id.right_app);
        filterIcon8 = (ImageView)transferView.findViewById(R.id.right_file);
        animIconA = (ImageView)transferView.findViewById(R.id.right_anim_a);
        animIconB = (ImageView)transferView.findViewById(R.id.right_anim_b);
        headerIcon = (ImageView) transferView.findViewById(R.id.header_icon);
        mainLayout = (RelativeLayout)transferView.findViewById(R.id.send_main);
        leftAnimLayout = (RelativeLayout)transferView.findViewById(R.id.left_anim_layout);
        rightAnimLayout = (RelativeLayout)transferView.findViewById(R.id.right_anim_layout);
        resultLayout = (RelativeLayout)transferView.findViewById(R.id.result_layout);
        filterIcon1 = (ImageView)transferView.findViewById(R.id.left_contact);
        filterIcon2 = (ImageView)transferView.findViewById(R.id.left_call_log);
        filterIcon3 = (ImageView)transferView.findViewById(R.id.left_sms);
        filterIcon4 = (ImageView)transferView.findViewById(R.id.left_photo);
        bottomLayout = (RelativeLayout)transferView.findViewById(R.id.bottom_menu);
        filterIcon5 = (ImageView)transferView.findViewById(R.id.right_audio);
        filterIcon6 = (ImageView)transferView.findViewById(R.id.right_video);
        filterIcon7 = (ImageView)transferView.findViewById(R.id.right_app);
        filterIcon8 = (ImageView)transferView.findViewById(R.id.right_file);
        emptyLayout = (RelativeLayout)transferView.findViewById(R.id.empty_layout);
        listView = (ListView)transferView.findViewById(R.id.file_list);
        tipText = (TextView)transferView.findViewById(R.id.empty_text);
        cancelButton = (TextView)transferView.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);
    }

    /**
     * Registers through the activity so that the activity owns the receiver; only Wi-Fi network
     * state changes are delivered.
     */
    private void registerWifiReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        activity.registerWifiReciver(wifiReceiver, filter);
    }

    /**
     * Returns false for a null or empty list; otherwise each item must be TRANSFERED. For example,
     * TRANSFERED and TRANSFERING together give false.
     */
    private boolean isAllTransferred(ArrayList<ListTypeItem> list) {
        boolean isAllDone = list != null && list.size() != 0;
        for (ListTypeItem item : list) {
            isAllDone = isAllDone && item.getIsTransfer() == ListTypeItem.TRANSFERED;
        }
        return isAllDone;
    }

    /**
     * Every UN_TRANSFER item of the given type becomes TRANSFERING, and the list scrolls to the
     * last one changed. If none match, it scrolls as for position 0. Needs transferAdapter to be
     * set.
     */
    final void markTransferring(int type) {
        int position = 0;
        for (int i = 0; i < listItems.size(); i++) {
            if (listItems.get(i).getIsTransfer() == ListTypeItem.UN_TRANSFER && listItems.get(i).getType() == type) {
                listItems.get(i).setIsTransfer(ListTypeItem.TRANSFERING);
                position = i;
            }
        }
        transferAdapter.notifyDataSetChanged();
        scrollToItem(position);
    }

    /**
     * Ends a transfer: PREPARE and UN_TRANSFER become CANALE, TRANSFERING becomes TRANSFER_FAIL,
     * and TRANSFERED items are kept. It then scrolls to the last item it changed.
     */
    final void resetTransferState() {
        if(listItems != null) {
            int position = 0;
            for (int i = 0; i < listItems.size(); i++) {
                if (listItems.get(i).getIsTransfer() == ListTypeItem.PREPARE) {
                    listItems.get(i).setIsTransfer(ListTypeItem.CANALE);
                    position = i;
                }
                if (listItems.get(i).getIsTransfer() == ListTypeItem.TRANSFERING) {
                    listItems.get(i).setIsTransfer(ListTypeItem.TRANSFER_FAIL);
                    position = i;
                }
                if (listItems.get(i).getIsTransfer() == ListTypeItem.UN_TRANSFER) {
                    listItems.get(i).setIsTransfer(ListTypeItem.CANALE);
                    position = i;
                }
            }
            transferAdapter.notifyDataSetChanged();
            scrollToItem(position);
        }
    }

    /**
     * Every TRANSFERING item of the given type becomes TRANSFERED, and the list scrolls to the
     * last one changed, or as for position 0 if none match.
     */
    final void markTransferred(int type) {
        int position = 0;
        for (int i = 0; i < listItems.size(); i++) {
            if (listItems.get(i).getIsTransfer() == ListTypeItem.TRANSFERING && listItems.get(i).getType() == type) {
                listItems.get(i).setIsTransfer(ListTypeItem.TRANSFERED);
                position = i;
            }
        }
        transferAdapter.notifyDataSetChanged();
        scrollToItem(position);
    }


    /**
     * Receives the uiStep, 6 and 7 messages that run the icon animations; it holds this fragment
     * to reach its views.
     */
    Handler uiHandler = new ImageCarouselHandler(this);

    /**
     * Registered in registerWifiReceiver; it holds this fragment so it can react to connection
     * changes.
     */
    private WifiStateListener wifiReceiver = new ConnectionStateListener(this);


    /**
     * Tints all eight filter icons white. Each side fades down from 1 to 0.7, 0.5 and 0.2 alpha,
     * and the icons are stored under keys 1 to 8. The first category's icon is shown, the main
     * layout replaces the progress layout, the first icon on each side starts moving, and messages
     * 6 and 7 continue the carousel after 400 ms.
     */
    final void initIcons() {
        filterIcon1.setColorFilter(Color.WHITE);
        filterIcon1.setAlpha(1f);
        iconViews.append(1, filterIcon1);
        filterIcon2.setColorFilter(Color.WHITE);
        filterIcon2.setAlpha(0.7f);
        iconViews.append(2, filterIcon2);
        filterIcon3.setColorFilter(Color.WHITE);
        filterIcon3.setAlpha(0.5f);
        iconViews.append(3, filterIcon3);
        filterIcon4.setColorFilter(Color.WHITE);
        filterIcon4.setAlpha(0.2f);
        iconViews.append(4, filterIcon4);
        filterIcon5.setColorFilter(Color.WHITE);
        filterIcon5.setAlpha(1f);
        iconViews.append(5, filterIcon5);
        filterIcon6.setColorFilter(Color.WHITE);
        filterIcon6.setAlpha(0.7f);
        iconViews.append(6, filterIcon6);
        filterIcon7.setColorFilter(Color.WHITE);
        filterIcon7.setAlpha(0.5f);
        iconViews.append(7, filterIcon7);
        filterIcon8.setColorFilter(Color.WHITE);
        filterIcon8.setAlpha(0.2f);
        iconViews.append(8, filterIcon8);
        int resIndex = getIconRes(fileTypes.get(0).getType());
        animIconB.setImageResource(resIndex);
        mainLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);

        startLeftTransferAnimation(filterIcon1);
        startRightTransferAnimation(filterIcon5);

        uiHandler.sendEmptyMessageDelayed(6, 400);
        uiHandler.sendEmptyMessageDelayed(7, 400);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                if (!isCancelling) {
                    showCancelDialog();
                    break;
                }
                activity.finish();
                break;
            default:
                break;
        }
    }


    /**
     * Child 1 is used because child 0 is the header. The distance is listOffset + itemHeight ×
     * position and the duration is (position + 1) × 200 ms: offset 40, row 120 and position 2
     * scroll 280 px over 600 ms. measure(0, 0) measures with unspecified size in both directions.
     */
    private void scrollToItem(int position) {
        if (listView.getAdapter() != null) {
            View view = listView.getChildAt(1);
            if (itemHeight == 0 && view != null) {
                view.measure(0, 0);
                itemHeight = view.getMeasuredHeight();
            }
            listView.smoothScrollBy(listOffset + itemHeight * position, (position + 1) * 200);
        }
    }

    /**
     * Receives status messages such as 70, 71, 74 and 75 from the backup callbacks and from this
     * fragment.
     */
    Handler taskHandler = new TransferStatusHandler(this);

    /**
     * Switches the send screen to the success (100) or failure (110) state,
     * or shows the icon of the given data type.
     * @param type
     */
    final void updateState(int type) {
        // Shows the main layout with both animation areas and stops the carousel messages. Because
        // the next check is for 110 only, type 100 then also runs the icon swap below, using the
        // icon for 100.
        if (type == 100) {
            mainLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);

            leftAnimLayout.setVisibility(View.VISIBLE);
            rightAnimLayout.setVisibility(View.VISIBLE);
            uiHandler.removeMessages(6);
            uiHandler.removeMessages(7);
            uiHandler.removeMessages(uiStep);

            resultLayout.setVisibility(View.GONE);

            resultLayout.setVisibility(View.GONE);

        }
        // Also hides the status text and the bottom menu. The hidden A/B icon gets the icon for
        // 110, but the header icon is the one that slides in.
        if(type == 110){
            statusText.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);

            leftAnimLayout.setVisibility(View.VISIBLE);
            rightAnimLayout.setVisibility(View.VISIBLE);
            uiHandler.removeMessages(6);
            uiHandler.removeMessages(7);
            uiHandler.removeMessages(uiStep);

            resultLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);

            // On failure the current icon slides out and the header icon slides in.
            if (animIconA.getVisibility() == View.VISIBLE) {
                slideOutAnimation(animIconA);
                animIconB.setImageResource(getIconRes(type));
                slideInAnimation(headerIcon);
            } else {
                slideOutAnimation(animIconB);
                animIconA.setImageResource(getIconRes(type));
                slideInAnimation(headerIcon);
            }

        }else if(animIconA.getVisibility() == View.VISIBLE) {
            slideOutAnimation(animIconA);
            animIconB.setImageResource(getIconRes(type));
            slideInAnimation(animIconB);
        } else {
            slideOutAnimation(animIconB);
            animIconA.setImageResource(getIconRes(type));
            slideInAnimation(animIconA);
        }
    }

    /**
     * Kinds 0 to 2 come from sizes and start as PREPARE because they must be backed up before
     * sending. Kinds 3 to 6 come from the activity's path sets, and kind 7 from its file infos;
     * these start as UN_TRANSFER. The item count is the number of entries.
     */
    private void buildListItems() {

        if (sizes[0] > 0) {
            ListTypeItem item = new ListTypeItem(0, 0, sizes[0], ListTypeItem.PREPARE);
            listItems.add(item);
        }
        if (sizes[1] > 0) {
            ListTypeItem item = new ListTypeItem(1, 0, sizes[1], ListTypeItem.PREPARE);
            listItems.add(item);
        }
        if (sizes[2] > 0) {
            ListTypeItem item = new ListTypeItem(2, 0, sizes[2], ListTypeItem.PREPARE);
            listItems.add(item);
        }


        HashSet<String> photoPathSet = activity.getCategoryPaths(3);

        if (photoPathSet != null && photoPathSet.size() > 0) {
            ListTypeItem item = new ListTypeItem(3, 0, photoPathSet.size(), ListTypeItem.UN_TRANSFER);
            listItems.add(item);
        }


        HashSet<String> audioPathSet = activity.getCategoryPaths(4);
        if (audioPathSet != null && audioPathSet.size() > 0) {
            ListTypeItem item = new ListTypeItem(4, 0, audioPathSet.size(), ListTypeItem.UN_TRANSFER);
            listItems.add(item);
        }

        HashSet<String> videoPathSet = activity.getCategoryPaths(5);
        if (videoPathSet != null && videoPathSet.size() > 0) {
            ListTypeItem item = new ListTypeItem(5, 0, videoPathSet.size(), ListTypeItem.UN_TRANSFER);
            listItems.add(item);
        }

        HashSet<String> downloadPathSet = activity.getCategoryPaths(6);
        if (downloadPathSet != null && downloadPathSet.size() > 0) {
            ListTypeItem item = new ListTypeItem(6, 0, downloadPathSet.size(), ListTypeItem.UN_TRANSFER);
            listItems.add(item);
        }


        HashSet<FileInfo> fileSet = activity.getFileInfos();
        if (fileSet != null && fileSet.size() > 0) {
            ListTypeItem item = new ListTypeItem(7, 0, fileSet.size(), ListTypeItem.UN_TRANSFER);
            listItems.add(item);
        }
        // kinds 9, 10/13 and 11 are shown together as one entry of type 8
        int othCount = 0;
        // Kinds 10 and 13 count once together. For example, counts of 3, 0, 2 and 0 for kinds 9,
        // 10, 13 and 11 give othCount 2.
        if (sizes[9] > 0) {
            othCount++;
        }

        if (sizes[10] > 0 || sizes[13] > 0) {
            othCount++;
        }
        if (sizes[11] > 0) {
            othCount++;
        }
        if (othCount > 0) {
            ListTypeItem item = new ListTypeItem(8, 0, othCount, ListTypeItem.UN_TRANSFER);
            listItems.add(item);
        }

        tipText.setVisibility(View.GONE);
        listView.addHeaderView(headerView);
        transferAdapter = new TransferAdapter(listItems, TransferAdapter.TRANSFER, activity);
        listView.setAdapter(transferAdapter);
    }

    /**
     * Follows the same category order as buildListItems, but collects one FileInfo per file and
     * one FileTypeInfo per category with its byte total, appending to fileTypes. File.length() is
     * 0 for a missing file, so missing files add no bytes.
     */
    private void buildFileInfos() {
        fileInfos = new ArrayList<FileInfo>();
        if (sizes[0] > 0) {
            // Builds the same kind of path as the File(dir, name) form used for the other kinds.
            File file = new File(this.activity.transferDir + File.separator + "contact");
            long totalSize = file.length();
            int number = sizes[0];
            FileTypeInfo typeInfo = new FileTypeInfo(0, totalSize, number);
            fileTypes.add(typeInfo);
            FileInfo info = new FileInfo(file.getPath(), totalSize, 0, file.getName());
            fileInfos.add(info);
        }
        if (sizes[1] > 0) {
            File file = new File(this.activity.transferDir, "calllog");
            long totalSize = file.length();
            int number = sizes[1];
            FileTypeInfo typeInfo = new FileTypeInfo(1, totalSize, number);
            fileTypes.add(typeInfo);
            FileInfo info = new FileInfo(file.getPath(), totalSize, 1, file.getName());
            fileInfos.add(info);
        }
        if (sizes[2] > 0) {
            File file = new File(this.activity.transferDir, "sms");
            long totalSize = file.length();
            int number = sizes[2];
            FileTypeInfo typeInfo = new FileTypeInfo(2, totalSize, number);
            fileTypes.add(typeInfo);
            FileInfo info = new FileInfo(file.getPath(), totalSize, 2, file.getName());
            fileInfos.add(info);
        }

        HashSet<String> photoPathSet = activity.getCategoryPaths(3);

        if (photoPathSet != null && photoPathSet.size() > 0) {
            long totalSize = addFilesAndGetSize(photoPathSet, fileInfos, 3);
            FileTypeInfo ftype = new FileTypeInfo(3, totalSize, photoPathSet.size());
            fileTypes.add(ftype);
        }

        HashSet<String> audioPathSet = activity.getCategoryPaths(4);
        if (audioPathSet != null && audioPathSet.size() > 0) {
            long totalSize = addFilesAndGetSize(audioPathSet, fileInfos, 4);
            FileTypeInfo ftype = new FileTypeInfo(4, totalSize, audioPathSet.size());
            fileTypes.add(ftype);
        }
        HashSet<String> videoPathSet = activity.getCategoryPaths(5);
        if (videoPathSet != null && videoPathSet.size() > 0) {
            long totalSize = addFilesAndGetSize(videoPathSet, fileInfos, 5);
            FileTypeInfo ftype = new FileTypeInfo(5, totalSize, videoPathSet.size());
            fileTypes.add(ftype);
        }

        HashSet<String> downLoadPathSet = activity.getCategoryPaths(6);
        if (downLoadPathSet != null && downLoadPathSet.size() > 0) {
            long totalSize = addFilesAndGetSize(downLoadPathSet, fileInfos, 6);
            FileTypeInfo ftype = new FileTypeInfo(6, totalSize, downLoadPathSet.size());
            fileTypes.add(ftype);
        }

        HashSet<FileInfo> fileSet = activity.getFileInfos();
        if (fileSet != null && fileSet.size() > 0) {
            long totalSize = 0;
            for(FileInfo file : fileSet){
                totalSize += file.getSize();
                fileInfos.add(file);
            }
            FileTypeInfo ftype = new FileTypeInfo(7, totalSize, fileSet.size());
            fileTypes.add(ftype);
        }

        long totalSize = 0;
        int othCount = 0;
        if (sizes[9] > 0) {
            String path = activity.getFilePath(9);
            File file = new File(path);
            totalSize += file.length();
            FileInfo info = new FileInfo(file.getPath(), file.length(), 9, file.getName());
            fileInfos.add(info);
            othCount++;
        }

        if (sizes[10] > 0) {
            String path = activity.getFilePath(10);
            File file = new File(path);
            totalSize += file.length();
            FileInfo info = new FileInfo(file.getPath(), file.length(), 10, file.getName());
            fileInfos.add(info);
            othCount++;
        }

        // Kind 13 always adds its file, but it raises othCount only when kind 10 has not already
        // counted this shared slot. This keeps the count equal to the one in buildListItems.
        if (sizes[13] > 0) {
            String path = activity.getFilePath(13);
            File file = new File(path);
            totalSize += file.length();
            FileInfo info = new FileInfo(file.getPath(), file.length(), 13, file.getName());
            fileInfos.add(info);
            if (sizes[10] <= 0) {
                othCount++;
            }
        }

        if (sizes[11] > 0) {
            String path = activity.getFilePath(11);
            File file = new File(path);
            totalSize += file.length();
            othCount++;
            FileInfo info = new FileInfo(file.getPath(), file.length(), 11, file.getName());
            fileInfos.add(info);
        }

        // Created in every case, but only added when at least one of kinds 9, 10, 11 or 13 was
        // present.
        FileTypeInfo ftype = new FileTypeInfo(8, totalSize, othCount);
        if (othCount > 0) {
            fileTypes.add(ftype);
        }
    }

    /**
     * Writes the cache on the thread pool, so several AsyncTasks can run at once. If no cache file
     * could be prepared, nothing starts.
     */
    private void startFileScan() {
        File cachefile = createCacheFile();
        if (cachefile != null) {
            scanTask = new JsonWriteTask( fileTypes, fileInfos, cachefile, new FileGenerateCallback(this));
            scanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * If the file already exists it is deleted and the same path is returned without recreating
     * it. Otherwise missing parent folders are made and the file is created, and an IOException
     * gives null. A null cache dir makes File(null, name) a bare relative path with no parent,
     * which sends status 71 and returns null.
     */
    private File createCacheFile() {
        File file = activity.getExternalCacheDir();
        file = new File(file, "download.temp");
        if (file.exists()) {
            file.delete();
        } else {
            if (file.getParentFile() == null) {
                taskHandler.sendEmptyMessage(71);
                return null;
            }
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                file = null;
            }
        }
        return file;
    }

    /**
     * buildFileInfos must run first, because the scan task is handed the fileTypes and fileInfos
     * lists it fills.
     */
    final void startBackup() {
        buildFileInfos();
        startFileScan();
    }


    /**
     * Appends one FileInfo of the given type for each path and returns the sum of their lengths.
     * For example, files of 100 and 250 bytes return 350, and a missing file adds 0.
     */
    public long addFilesAndGetSize(HashSet<String> pathSets, ArrayList<FileInfo> fileInfos, int type) {
        long totalSize = 0;
        for (String filepath : pathSets) {
            LogUtils.logDebug("FileSendImp", filepath);
            File file = new File(filepath);
            LogUtils.logDebug("onekey_transferTransferFragment",filepath);
            LogUtils.logDebug("FileSendImp", "file size" + file.length());
            totalSize += file.length();
            FileInfo info = new FileInfo(file.getPath(), file.length(), type,file.getName());
            fileInfos.add(info);
        }
        return totalSize;
    }

    public void slideOutAnimation(View view) {
        //头像滑出动画
        Animation animationOut;
        // Moves the view one full parent width to the right, or to the left in right-to-left
        // layouts, over 500 ms. The view does not keep the end position, and the listener is given
        // the view when the animation ends.
        if (ReflectHelper.isLayoutRtl(view)) {
            animationOut = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, -1.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
        } else {
            animationOut = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 1.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
        }
        animationOut.setDuration(500);
        animationOut.setFillAfter(false);

        animationOut.setAnimationListener(new FragmentViewHideListener(this, view));
        view.startAnimation(animationOut);
    }

    public void slideInAnimation(View view) {
        //头像滑入动画
        Animation tempAnimation;
        // Enters from one parent width to the left, or from the right in right-to-left layouts,
        // and ends at the view's own position after 500 ms.
        if (ReflectHelper.isLayoutRtl(view)) {
            tempAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 1.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
        } else {
            tempAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, -1.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
        }
        tempAnimation.setDuration(500);
        tempAnimation.setFillAfter(false);

        tempAnimation.setAnimationListener(new FragmentSlideInListener(this, view));
        view.startAnimation(tempAnimation);
    }


    public void startLeftTransferAnimation(View view) {
        // The view is made visible first so the motion can be seen. It travels from −1.5 to +2.5
        // of its own width, four widths in 1600 ms; for a 48 px icon that is −72 to +120 px. The
        // direction is mirrored in right-to-left layouts.
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
        Animation l_animation;
        if (ReflectHelper.isLayoutRtl(view)) {
            l_animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 1.5f, TranslateAnimation.RELATIVE_TO_SELF, -2.5f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
        } else {
            l_animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -1.5f, TranslateAnimation.RELATIVE_TO_SELF, 2.5f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
        }
        l_animation.setDuration(1600);
        l_animation.setAnimationListener(new FragmentViewHideListener(this, view));
        view.startAnimation(l_animation);
    }

    /**
     * This uses the same path, 1600 ms duration and listener as startLeftTransferAnimation.
     */
    public void startRightTransferAnimation(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
        Animation r_animation;
        if (ReflectHelper.isLayoutRtl(view)) {
            r_animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 1.5f, TranslateAnimation.RELATIVE_TO_SELF, -2.5f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
            r_animation.setDuration(1600);
            r_animation.setFillAfter(false);
        } else {
            r_animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -1.5f, TranslateAnimation.RELATIVE_TO_SELF, 2.5f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
            r_animation.setDuration(1600);
            r_animation.setFillAfter(false);
        }
        // The hide listener gets the moving view, so it can act on that icon once its pass ends.
        r_animation.setAnimationListener(new FragmentViewHideListener(this, view));
        view.startAnimation(r_animation);
    }


    /**
     * Kinds 0 to 7 each have their own drawable, while kinds 8 to 13 and 20 share one resource.
     * 100 and 110 pick the result icons, and unknown types return 0.
     */
    public int getIconRes(int type) {
        switch (type) {
            case 0:
                return R.drawable.transmit_icon_contact;
            case 1:
                return R.drawable.transmit_icon_calllog;
            case 2:
                return R.drawable.transmit_icon_sms;
            case 3:
                return R.drawable.transmit_icon_photo;
            case 4:
                return R.drawable.transmit_icon_audio;
            case 5:
                return R.drawable.transmit_icon_video;
            case 6:
                return R.drawable.transmit_icon_app;
            case 7:
                return R.drawable.transmit_icon_file;
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 20:
                return 2131427365;
            case 100:
                return R.drawable.transmit_icon_failure;
            case 110:
                return 2131427379;
            default:
                return 0;
        }
    }

    /**
     * Confirming goes to DisconnectClickListener and cancelling to DisconnectCancelClickListener;
     * both get this fragment.
     */
    public void showCancelDialog() {
        BottomDialogBuilder builder = new BottomDialogBuilder(activity,BottomDialogBuilder.CHOSE_STYLE);
        builder.setBtnConfirmText(R.string.dialog_disconnect);
        builder.setBtnConfirmColor(Color.RED);
        builder.setBtnCancleText(R.string.back);
        builder.setMessage(R.string.dialog_disconnect_message);
        builder.setOnConfirmListener(new DisconnectClickListener(this));
        builder.setOnCancleListener(new DisconnectCancelClickListener(this));
        builder.create().show();
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

        Logger.logDebug("onekey_transferTransferFragment", "TransferFragment onPause");

    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.logDebug("onekey_transferTransferFragment", "TransferFragment onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.logDebug("onekey_transferTransferFragment", "TransferFragment onDestoryView");
        uiHandler.removeCallbacksAndMessages(null);
        taskHandler.removeCallbacksAndMessages(null);
        if (backupManager != null) {
            backupManager.setListener(null);
            backupManager.cancel();
            backupManager.destroy();
        }
        if(transferTask != null){
            transferTask.onFailure();
        }
        if(activity != null){
            activity.resetWifiHotspot();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.logDebug("onekey_transferTransferFragment", "TransferFragment onDestory");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("transfer_data_list",listItems);
        outState.putInt("transfer_progress",savedProgress);
    }

}
