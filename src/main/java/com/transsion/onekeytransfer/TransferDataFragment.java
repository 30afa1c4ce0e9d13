/*
 * Shows nine data rows with their total and selected counts, lets the user choose what to send,
 * and allows sending only when something is selected, the total fits in free space and two battery
 * levels are high enough. The count arrays are shared by reference with the hosting
 * TransferActivity, so selections made here and in the activity's menus land in the same arrays.
 * setStatus swaps the arrays and posts a message, so the view updates run on the handler's Looper
 * thread rather than in the caller. getSelectSize combines estimated record sizes, file lengths
 * and media entries into one total, which drives the bottom bar colour and the confirm checks.
 */
package com.transsion.onekeytransfer;

import android.app.Activity;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.transsion.onekeytransfer.backupandrestory.log.Logger;
import com.transsion.onekeytransfer.bean.FileInfo;
import com.transsion.onekeytransfer.reciver.CountListener;
import com.transsion.onekeytransfer.reciver.PowerReciver;
import com.transsion.onekeytransfer.util.FileSizeFormatter;
import com.transsion.onekeytransfer.util.LogUtils;
import com.transsion.onekeytransfer.view.BottomDialogBuilder;
import com.transsion.onekeytransfer.widget.ListItemInfo;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class TransferDataFragment extends BaseTransferFragment
        implements View.OnClickListener
{

    /**
     * Set in onAttach and cleared in onDetach. onDestroyView is the only method that null-checks
     * it; the others that use it assume the fragment is attached.
     */
    TransferActivity activity;
    private TextView confirmButton;
    /**
     * Formatted usable-space text, built once in onCreateView from activity.usableSize and shown
     * through the storage_size_statis string; it is not updated when usableSize changes later.
     */
    private String storageSize;
    /**
     * Row layouts that are clicked to select a row or open a menu. The digit in the field name is
     * the category index, not the number in the layout id.
     */
    private RelativeLayout itemLayout0;
    private RelativeLayout itemLayout1;
    private RelativeLayout itemLayout2;
    private RelativeLayout itemLayout3;
    private RelativeLayout itemLayout4;
    private RelativeLayout itemLayout5;
    private RelativeLayout itemLayout6;
    private RelativeLayout itemLayout7;
    private RelativeLayout itemLayout8;
    private TextView itemSize0;
    private TextView itemSize1;
    private TextView itemSize2;
    private TextView itemSize3;
    private TextView itemSize4;
    private TextView itemSize5;
    private TextView itemSize6;
    private TextView itemSize7;
    private TextView itemSize8;
    private TextView itemCount0;
    private TextView itemCount1;
    private TextView itemCount2;
    private TextView itemCount3;
    private TextView itemCount4;
    private TextView itemCount5;
    private TextView itemCount6;
    private TextView itemCount7;
    private TextView itemCount8;

    /**
     * Views faded to 0.3 alpha by refreshStatus when a row has no data; onCreateView fills them
     * from the dimmed size ids.
     */
    private TextView itemSizeDimmed0;
    private TextView itemSizeDimmed1;
    private TextView itemSizeDimmed2;
    private TextView itemSizeDimmed3;
    private TextView itemSizeDimmed4;
    private TextView itemSizeDimmed5;
    private TextView itemSizeDimmed6;
    private TextView itemSizeDimmed7;
    private TextView itemSizeDimmed8;

    /**
     * These are looked up from the same ids as the itemCount fields, so fading them fades the
     * row's own count text.
     */
    private TextView itemCountDimmed0;
    private TextView itemCountDimmed1;
    private TextView itemCountDimmed2;
    private TextView itemCountDimmed3;
    private TextView itemCountDimmed4;
    private TextView itemCountDimmed5;
    private TextView itemCountDimmed6;
    private TextView itemCountDimmed7;
    private TextView itemCountDimmed8;
    /**
     * Number and unit halves of the selected size, written by setSizeFormatText and reordered by
     * setLayoutDirection.
     */
    private TextView sizeValue;
    private TextView sizeUnit;
    private TextView storageSizeText;
    /**
     * Its background is switched by reFreshButtomBar between two colours, depending on whether the
     * selection fits the free space.
     */
    private RelativeLayout bottomBar;

    /**
     * Arrow images that toggleSection flips together with the matching itemSize view.
     */
    private ImageView itemIcon0;
    private ImageView itemIcon1;
    private ImageView itemIcon2;
    private ImageView itemIcon3;
    private ImageView itemIcon4;
    private ImageView itemIcon5;
    private ImageView itemIcon6;
    private ImageView itemIcon7;
    private ImageView itemIcon8;

    /**
     * Total items per category, 14 entries. Indexes 0 to 8 are the nine rows and 9 to 13 hold
     * media sub-item values. onAttach and onCreateView replace this initial array with
     * activity.dataCounts.
     */
    public int allCounts[] = new int[14];
    /**
     * Selected items per category, aliased to activity.displayCounts. Rows 0 to 2 hold either 0 or
     * the row's full total. countSelectedMedia writes 9, 10, 11 and 13 as 0 or 1 flags and 8 as
     * their count.
     */
    public int selectCounts[] = new int[14];


    /**
     * Battery level parsed from activity.batteryLevel in onCreateView; the confirm button requires
     * it to be above 15.
     */
    private int mPowerLevel;

    /**
     * Total from the latest getSelectSize call. The confirm branch reads it right after
     * getSelectSize has run in the same condition.
     */
    private long mSelectSize;

    /**
     * Created with the no-argument constructor while the fragment is constructed, so it binds to
     * that thread's Looper, and the updates that setStatus posts run there.
     */
    Handler handler = new StatusHandler(this);

    /**
     * Sums File.length over the given paths. A null set gives 0, and a path with no file adds 0
     * because File.length returns 0 in that case.
     */
    private long getFileSizes(HashSet<String> category)
    {
        long filesize = 0;
        if(category != null)
        {
            for(Iterator<String> iterator = category.iterator(); iterator
                    .hasNext();)
            {
                String path = iterator.next();
                filesize += (new File(path)).length();
            }

        }
        return filesize;
    }

    /**
     * Splits the formatted selected size on a space into number and unit. For a formatted text
     * like 12 MB, the value view gets 12 and the unit view gets MB; a text without a space makes
     * the index 1 access throw. getSelectSize is called twice here, so file lengths are read again
     * on each call.
     */
    private void setSizeFormatText(TextView value, TextView unit)
    {
        if(getSelectSize() > 0L)
        {
            String size = FileSizeFormatter.formatFileSize(activity, getSelectSize());//format KB MB....
            Logger.logDebug("onekey_transferDataShowFragment", "Select Size: " + size);
            String[] sizeString = size.split(" ");
            value.setText(sizeString[0]);
            unit.setText(sizeString[1]);
        } else
        {
            // With a total of zero or less, the number is the selected_size string formatted with
            // 0.0 and the unit is the empty_size string.
            value.setText(getResources().getString(R.string.selected_size, new Object[] {
                    Double.valueOf(0.0D)
            }));
            unit.setText(getResources().getString(R.string.empty_size));
        }
    }

    /**
     * Handed to the PowerReciver built in registerBatteryReceiver; it is constructed with a
     * reference to this fragment.
     */
    CountListener batteryListener = new BatteryLevelListener(this);

    /**
     * Adds up the selected data: rows 0 to 2 by an estimate per record, categories 3 to 6 and the
     * activity's FileInfo set by real file size, then the checked media entries. As a side effect
     * it stores the result in mSelectSize.
     */
    private long getSelectSize()
    {
        long filesize = 0;
        // Worked example for the estimate below: 10 selected records give 10 * 614 * 1024 / 1000 =
        // 6287 after integer division, which truncates rather than rounds.
        long a1 = selectCounts[0];
        long a2 = selectCounts[1];
        long a3 = selectCounts[2];
        Logger.logDebug("onekey_transferDataShowFragment", "getSelectSize 1.0: " + a1);
        Logger.logDebug("onekey_transferDataShowFragment", "getSelectSize 1.1: " + a2);
        Logger.logDebug("onekey_transferDataShowFragment", "getSelectSize 1.2: " + a3);
        // the first three item types are estimated by a fixed size per record
        filesize += (a1 + a2 + a3) * 614L * 1024L / 1000L;
        Logger.logDebug("onekey_transferDataShowFragment", "getSelectSize 3: " + filesize);

        // A null set from getCategoryPaths adds nothing, because getFileSizes returns 0 for null.
        filesize += getFileSizes(activity.getCategoryPaths(3));
        filesize += getFileSizes(activity.getCategoryPaths(4));
        filesize += getFileSizes(activity.getCategoryPaths(5));
        // The FileInfo set uses each entry's stored size instead of reading the file from disk.
        filesize += getFileInfoSizes(activity.getFileInfos());
        filesize += getFileSizes(activity.getCategoryPaths(6));
        // The media sub-items are only added while the media row has entries. itemInfos must then
        // hold keys 9, 10, 11 and 13, because get on a missing key returns null and the field
        // access throws.
        if(allCounts[8] > 0)
        {
            // Keys 10 and 13 are added independently here, while countSelectedMedia counts them as
            // one entry, so the byte total includes both when both are checked. This sum tests
            // only isCheck and not filePath.
            if(activity.backupManager.itemInfos.get(Integer.valueOf(9)).isCheck)
                filesize += activity.backupManager.itemInfos
                        .get(Integer.valueOf(9)).fileSize;
            if(activity.backupManager.itemInfos.get(Integer.valueOf(10)).isCheck)
                filesize += activity.backupManager.itemInfos
                        .get(Integer.valueOf(10)).fileSize;
            if(activity.backupManager.itemInfos.get(Integer.valueOf(13)).isCheck)
                filesize += activity.backupManager.itemInfos
                        .get(Integer.valueOf(13)).fileSize;

            if(activity.backupManager.itemInfos.get(Integer.valueOf(11)).isCheck)
                filesize += activity.backupManager.itemInfos
                        .get(Integer.valueOf(11)).fileSize;
        }

        Logger.logDebug("onekey_transferDataShowFragment",
                "getSelectSize: " + filesize);
        LogUtils.logDebug("FileSendImp", "SelectSize: "
                + filesize);
        mSelectSize = filesize;
        return filesize;
    }

    /**
     * Sums getSize over the set; a null set gives 0.
     */
    private long getFileInfoSizes(HashSet<FileInfo> fileInfos)
    {
        long filesize = 0;
        if(fileInfos!= null){
            for(FileInfo file : fileInfos)
                filesize += file.getSize();
        }
        return filesize;
    }
    /**
     * Shows a bottom dialog with a single confirm button whose listener is a
     * NoOpDialogClickListener built with this fragment. onClick uses it for every refused send.
     */
    private void showConfirmDialog(String msg)
    {
        BottomDialogBuilder builder = new BottomDialogBuilder(
                activity,
                BottomDialogBuilder.CONFIRM_STYLE);
        builder.setMessage(msg);
        builder.setBtnConfirmText(R.string.dialog_confirm);
        builder.setOnConfirmListener(new NoOpDialogClickListener(this));
        builder.create().show();
    }

    /**
     * For a language code ending in ur, places the number after the unit: the unit loses its
     * END_OF rule and the value gains END_OF the unit. It does nothing if either view is still
     * null, so it runs at the end of onCreateView.
     */
    private void setLayoutDirection()
    {
        // endsWith matches any language code that ends in ur, not only an exact match.
        String lang = getResources().getConfiguration().locale.getLanguage();
        if((sizeValue != null) && (sizeUnit != null)
           && (lang.endsWith("ur")))
        {
            RelativeLayout.LayoutParams param1 = (RelativeLayout.LayoutParams) sizeValue
                    .getLayoutParams();



            RelativeLayout.LayoutParams param2 = (RelativeLayout.LayoutParams) sizeUnit
                    .getLayoutParams();
            // Removing any END_OF rule from the unit first keeps the two views from each being
            // placed after the other, which RelativeLayout rejects as a circular dependency.
            param2.removeRule(RelativeLayout.END_OF);
            param1.addRule(RelativeLayout.END_OF, sizeUnit.getId());
            sizeUnit.setLayoutParams(param2);
            sizeValue.setLayoutParams(param1);
        }
    }

    /**
     * Colours the page background, bottom bar and status bar according to whether the selected
     * total is below the usable space, then rewrites the size text. usableSize is a numeric
     * string, and Long.parseLong throws on anything else. Equal sizes take the second colour set,
     * the same bound the confirm button uses.
     */
    private void reFreshButtomBar()
    {

        if(getSelectSize() < Long.parseLong(activity.usableSize))
        {

            setBackgroundRes(R.color.shape_bar_tip_bg);
            bottomBar.setBackgroundResource(R.color.shape_bar_tip_bg);
            // From API 23 the window's status bar colour is set directly; older versions go
            // through the activity's own setStatusBarColor.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                getActivity().getWindow().setStatusBarColor(0xff1cc37e);
            else
                activity.setStatusBarColor(0xff1cc37e);
        }
        else
        {
            setBackgroundRes(R.color.shape_e82541_gradient);

            bottomBar.setBackgroundResource(R.color.shape_e82541_gradient);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                getActivity().getWindow().setStatusBarColor(0xfffa4c4c);
            else
                activity.setStatusBarColor(0xfffa4c4c);
        }
        setSizeFormatText(sizeValue, sizeUnit);
    }

    /**
     * Creates a new receiver for BATTERY_CHANGED and stores it on the activity, where
     * onDestroyView later unregisters it. Each call replaces activity.powerReceiver, so it is
     * meant to run once per view creation. BATTERY_CHANGED is a sticky broadcast, so the last
     * battery state is delivered soon after registering.
     */
    private void registerBatteryReceiver()
    {
        activity.powerReceiver = new PowerReciver(batteryListener);
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("android.intent.action.BATTERY_CHANGED");
        activity.registerReceiver(activity.powerReceiver, intentfilter);
    }    public void toggleSection(TextView deatil, ImageView icon){
        // Flips one row's detail text: GONE becomes VISIBLE with the up icon, and any other
        // visibility becomes GONE with the open icon. The result depends on the current state, so
        // two calls in a row cancel out.
        int isOpen = deatil.getVisibility();
        if (isOpen==View.GONE){
            deatil.setVisibility(View.VISIBLE);
            icon.setBackgroundResource(R.drawable.ic_up);
        } else {
            deatil.setVisibility(View.GONE);
            icon.setBackgroundResource(R.drawable.bottom_open2);
        }
    }

    /**
     * Takes new total and selected arrays and posts message 1. The array fields change at once,
     * but the views update only when StatusHandler runs on its Looper. The arrays are stored by
     * reference.
     */
    public void setStatus(int counts[], int selectCounts[])
    {
        LogUtils.logDebug("DataShowFragment", "come in setStatus");
        allCounts = counts;
        this.selectCounts = selectCounts;

        // obtainMessage already targets this handler, so sendToTarget queues the message there.
        Message msgTemp = handler.obtainMessage();
        msgTemp.what = 1;
        msgTemp.sendToTarget();
    }



    /**
     * For each row with a selection, writes the selected count and size texts and toggles its
     * detail. A row with nothing selected and nothing available is faded to 0.3 alpha, and rows
     * that have data but no selection are left unchanged. It ends by recomputing the bottom bar.
     */
    public void refreshStatus(){
        if (selectCounts[0]>0) {
            itemCount0.setText(getString(R.string.item_count_selected_show, selectCounts[0]));
            itemSize0.setText(getString(R.string.item_size_show,selectCounts[0]) );
            toggleSection(itemSize0,itemIcon0);
        }else if (allCounts[0]==0){
            // Fading applies only when the row has no data at all; nothing in this class resets
            // the alpha.
            itemCountDimmed0.setAlpha(0.3F);
            itemSizeDimmed0.setAlpha(0.3F);
        }

        if (selectCounts[1]>0) {
            itemCount1.setText(getString(R.string.itemcount_recored, selectCounts[1]));
            itemSize1.setText(getString(R.string.item_size_show2,selectCounts[1]) );
            toggleSection(itemSize1,itemIcon1);
        }else if (allCounts[1]==0) {
            itemCountDimmed1.setAlpha(0.3F);
            itemSizeDimmed1.setAlpha(0.3F);
        }

        if (selectCounts[2]>0) {
            itemCount2.setText(getString(R.string.itemcount_calllog, selectCounts[2]));
            itemSize2.setText(getString(R.string.itemcount_calllog_size,selectCounts[2]) );
            toggleSection(itemSize2,itemIcon2);
        }else if (allCounts[2]==0) {
            itemCountDimmed2.setAlpha(0.3F);
            itemSizeDimmed2.setAlpha(0.3F);
        }

        if (selectCounts[3]>0) {
            itemCount3.setText(getString(R.string.itemcount_file, selectCounts[3]));
            itemSize3.setText(getString(R.string.itemcount_file_size,selectCounts[3]) );
            toggleSection(itemSize3,itemIcon3);
        }else if (allCounts[3]==0){
            itemCountDimmed3.setAlpha(0.3F);
            itemSizeDimmed3.setAlpha(0.3F);
        }

        if (selectCounts[5]>0) {
            itemCount5.setText(getString(R.string.itemcount_book, selectCounts[5]));
            itemSize5.setText(getString(R.string.item_size_show3,selectCounts[5]) );
            toggleSection(itemSize5,itemIcon5);
        }else if (allCounts[5]==0) {
            itemCountDimmed5.setAlpha(0.3F);
            itemSizeDimmed5.setAlpha(0.3F);
        }

        if (selectCounts[4]>0) {
            itemCount4.setText(getString(R.string.itemcount_calendar, selectCounts[4]));
            itemSize4.setText(getString(R.string.itemcount_calendar_size,selectCounts[4]) );
            toggleSection(itemSize4,itemIcon4);
        }else if (allCounts[4]==0) {
            itemCountDimmed4.setAlpha(0.3F);
            itemSizeDimmed4.setAlpha(0.3F);
        }

        if (selectCounts[7]>0) {
            itemCount7.setText(getString(R.string.itemcount_alarm, selectCounts[7]));
            itemSize7.setText(getString(R.string.itemcount_alarm_size,selectCounts[7]) );
            toggleSection(itemSize7,itemIcon7);
        }else if (allCounts[7]==0) {
            itemCountDimmed7.setAlpha(0.3F);
            itemSizeDimmed7.setAlpha(0.3F);
        }

        if (selectCounts[6]>0) {
            itemCount6.setText(getString(R.string.itemcount_apk, selectCounts[6]));
            itemSize6.setText(getString(R.string.itemcount_apk_size,selectCounts[6]) );
            toggleSection(itemSize6,itemIcon6);
        }else if (allCounts[6]==0) {
            itemCountDimmed6.setAlpha(0.3F);
            itemSizeDimmed6.setAlpha(0.3F);
        }

        // The media row goes through countSelectedMedia, which rewrites selectCounts 8 to 13
        // before index 8 is shown.
        if(countSelectedMedia()>0)
        {

                itemCount8.setText(getString(R.string.media_selected_show,  selectCounts[8]));
                itemSize8.setText(getString(R.string.media_item_size_show,selectCounts[8]) );
                toggleSection(itemSize8,itemIcon8);

        }
        else if (allCounts[8]==0) {
            itemCountDimmed8.setAlpha(0.3F);
            itemSizeDimmed8.setAlpha(0.3F);
        }

        // This recomputes the total, so refreshStatus needs activity set and, when the media row
        // has data, the media keys present in itemInfos.
        reFreshButtomBar();

        // Reads all 14 indexes, so selectCounts must have at least 14 entries or this throws.
        Logger.logDebug("onekey_transferDataShowFragment",
                "reFreshStatus   " + selectCounts[0]
                        + "　　　" + selectCounts[1] + "　　　"
                        + selectCounts[2] + "　　　" + selectCounts[3]
                        + "　　　" + selectCounts[4] + "　　　" + selectCounts[5]
                        + "　　　" + selectCounts[6] + "　　　" + selectCounts[7]
                        + "　　　" + selectCounts[8] + "　　　" + selectCounts[9]
                        + "　　　" + selectCounts[10] + "　　　" + selectCounts[11]
                        + "　　　" + selectCounts[12] + "　　　" + selectCounts[13] + "　　　");

    }


    /**
     * Counts checked media entries that have a file path, with keys 10 and 13 together counting
     * once, stores the count in selectCounts[8] and returns it. Example: 9 and 13 checked with
     * paths, 10 and 11 not, gives [9]=1, [10]=0, [13]=1, [11]=0 and a result of 2. When
     * allCounts[8] is 0, nothing is written and the previous selectCounts[8] is returned.
     */
    public int countSelectedMedia()
    {
        int count = 0;

        if(allCounts[8] > 0)
        {
            // The map is raw, so each value is cast to ListItemInfo at every lookup.
            HashMap map = activity.backupManager.itemInfos;//  key:itemID value : class ListItemInfo
            if(map.size() > 0)
            {
                if(map.containsKey(Integer.valueOf(9)) && (((ListItemInfo)map.get(Integer.valueOf(9))).filePath != null)
                   && (((ListItemInfo)map.get(Integer.valueOf(9))).isCheck == true))
                {
                    count++;
                    selectCounts[9] = 1;
                }
                else
                {
                    selectCounts[9] = 0;
                }
                // Key 10 takes priority: when 10 is counted, 13 only sets its own flag without
                // adding to the count, and 13 is counted only when 10 is not.
                if(map.containsKey(Integer.valueOf(10)) && ((ListItemInfo)map.get(Integer.valueOf(10))).filePath != null
                   && ((ListItemInfo)map.get(Integer.valueOf(10))).isCheck == true)
                {
                    count++;
                    selectCounts[10] = 1;

                    if(map.containsKey(Integer.valueOf(13)) && ((ListItemInfo)map.get(Integer.valueOf(13))).filePath != null
                       && ((ListItemInfo)map.get(Integer.valueOf(13))).isCheck == true)
                        selectCounts[13] = 1;
                    else
                        selectCounts[13] = 0;
                }
                else if(map.containsKey(Integer.valueOf(13)) && ((ListItemInfo)map.get(Integer.valueOf(13))).filePath != null
                        && ((ListItemInfo)map.get(Integer.valueOf(13))).isCheck == true)
                {
                    count++;
                    selectCounts[13] = 1;
                    selectCounts[10] = 0;
                }
                else
                {
                    selectCounts[10] = 0;
                    selectCounts[13] = 0;
                }
                if(map.containsKey(Integer.valueOf(11)) && ((ListItemInfo)map.get(Integer.valueOf(11))).filePath != null
                   && ((ListItemInfo)map.get(Integer.valueOf(11))).isCheck == true)
                {
                    count++;
                    selectCounts[11] = 1;
                }
                else
                {
                    selectCounts[11] = 0;
                }
            }
            else
            {
                // An empty map zeroes the count but leaves the flags at 9 to 13 as they were.
                count = 0;

            }
            selectCounts[8] = count;
        }
        return selectCounts[8];
    }


    /**
     * Attaches this fragment as the click listener of the nine row layouts. Indexes past 8 fall to
     * the default branch, so a 14-entry array still sets each row once. Listeners are set whatever
     * the counts are, and onClick ignores rows whose total is 0. The layouts must already be
     * found, so it runs after the findViewById calls.
     */
    public void setTableItemListeners()
    {
        for(int i = 0; i < allCounts.length; i++)
        {
            Logger.logDebug("onekey_transferDataShowFragment", "setTableItemListeners mAllCounts[i]= " + allCounts[i]);
            switch(i)
            {
                case 0:
                    itemLayout0.setOnClickListener(this);
                    break;

                case 1:
                    itemLayout1.setOnClickListener(this);
                    break;

                case 2:
                    itemLayout2.setOnClickListener(this);
                    break;

                case 3:
                    itemLayout3.setOnClickListener(this);
                    break;

                case 4:
                    itemLayout4.setOnClickListener(this);
                    break;

                case 5:
                    itemLayout5.setOnClickListener(this);
                    break;

                case 6:
                    itemLayout6.setOnClickListener(this);
                    break;

                case 7:
                    itemLayout7.setOnClickListener(this);
                    break;
                case 8:
                    itemLayout8.setOnClickListener(this);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Writes the totals into both the count and size texts of all nine rows, replacing any
     * selected values that refreshStatus showed; the order of the two calls decides which set
     * stays visible.
     */
    public void setAllCountTexts()
    {
        itemCount0.setText(getString(R.string.item_count_selected_show, allCounts[0]));
        itemCount1.setText(getString(R.string.itemcount_recored, allCounts[1]));
        itemCount2.setText(getString(R.string.itemcount_calllog, allCounts[2]));
        itemCount3.setText(getString(R.string.itemcount_file, allCounts[3]));
        itemCount5.setText(getString(R.string.itemcount_book, allCounts[5]));
        itemCount4.setText(getString(R.string.itemcount_calendar, allCounts[4]));
        itemCount6.setText(getString(R.string.itemcount_apk, allCounts[6]));
        itemCount7.setText(getString(R.string.itemcount_alarm, allCounts[7]));
        itemCount8.setText(getString(R.string.media_selected_show, allCounts[8]));


        itemSize0.setText(getString(R.string.item_size_show,allCounts[0]) );
        itemSize1.setText(getString(R.string.item_size_show2,allCounts[1]) );
        itemSize2.setText(getString(R.string.itemcount_calllog_size,allCounts[2]) );
        itemSize3.setText(getString(R.string.itemcount_file_size,allCounts[3]) );
        itemSize5.setText(getString(R.string.item_size_show3,allCounts[5]) );
        itemSize4.setText(getString(R.string.itemcount_calendar_size,allCounts[4]) );
        itemSize6.setText(getString(R.string.itemcount_apk_size,allCounts[6]) );
        itemSize7.setText(getString(R.string.itemcount_alarm_size,allCounts[7]) );
        itemSize8.setText(getString(R.string.media_item_size_show,allCounts[8]) );
    }

    /**
     * Returns true when any of the 14 entries, including the media flags 9 to 13, is above zero;
     * an all-zero array gives false.
     */
    public boolean hasSelection()
    {
        boolean result = false;
        for(int k = 0; k < selectCounts.length; k++)
        {
            if(selectCounts[k] > 0)
            {
                result = true;
                break;
            }
        }
        return result;
    }


    /**
     * Casts the host to TransferActivity, so attaching to any other activity throws
     * ClassCastException here. The arrays become the activity's own, so selections made here
     * change activity.displayCounts directly.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        this.activity=(TransferActivity)activity;
        allCounts = this.activity.dataCounts;
        selectCounts = this.activity.displayCounts;

    }

    /**
     * Rows 0 to 2 toggle in place between none and all selected. The other rows open an activity
     * menu with their category index, and the media row passes 8. Clicks on rows with no data do
     * nothing.
     */
    @Override
    public void onClick(View v)
    {
        Logger.logDebug("onekey_transferDataShowFragment", "click");
        switch(v.getId())
        {
        default:
            break;

        case R.id.item_select_layout_1:
            if(allCounts[0] > 0)
            {
                toggleSection(itemSize0,itemIcon0);
                // Example: with 25 records and nothing selected this sets 25, and a second click
                // sets 0.
                selectCounts[0] = selectCounts[0] > 0 ? 0 : allCounts[0];
                reFreshButtomBar();
            }
            break;

        case R.id.item_select_layout_2:
            if(allCounts[1] > 0)
            {
                toggleSection(itemSize1,itemIcon1);
                selectCounts[1] = selectCounts[1] > 0 ? 0 : allCounts[1];
                reFreshButtomBar();
            }
            break;

        case R.id.item_select_layout_3:
            if(allCounts[2] > 0)
            {
                toggleSection(itemSize2,itemIcon2);
                selectCounts[2] = selectCounts[2] > 0 ? 0 : allCounts[2];
                reFreshButtomBar();
            }

            break;
        // Layout ids and category indexes use different numbers: layout 5 is category 8, layout 8
        // is 4, layout 4 is 3 and layout 10 is 5.
        case R.id.item_select_layout_7:
            if(allCounts[7] > 0){
                activity.showDataOneMenu(7);
            }
            break;

        case R.id.item_select_layout_6:
            if(allCounts[6] > 0){
                activity.showDataOneMenu(6);
            }
            break;

        case R.id.item_select_layout_5:
            if(allCounts[8] > 0){
                activity.showDataOneMenu(8);
            }
            break;

        case R.id.item_select_layout_4:
            if(allCounts[3] > 0){
                activity.showDataTwoMenu(3);
            }
            break;

        case R.id.item_select_layout_10:
            if(allCounts[5] > 0){
                activity.showDataTwoMenu(5);
            }
            break;

        case R.id.item_select_layout_8:
            if(allCounts[4] > 0){
                activity.showDataTwoMenu(4);
            }
            break;

        case R.id.confirm_button:
            // hasSelection is checked first, so getSelectSize runs only when something is
            // selected; when it runs it also refreshes mSelectSize for the next check.
            if(!hasSelection() || getSelectSize() <= 0L){
                showConfirmDialog(getString(R.string.select_valid));
                break;
            }
            // Sending needs the total strictly below usable space, then a stored battery
            // preference above 15, then mPowerLevel above 15. Each failed step shows its own
            // dialog.
            if(mSelectSize < Long.parseLong(activity.usableSize)){
                SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(activity);
                // A missing battery preference reads as 0, which fails the next check.
                int batteryLevel = sharedpreferences.getInt("battery", 0);

                if(batteryLevel > 15){
                    if(mPowerLevel > 15){
                        // Only this branch leaves the screen; the logs that follow read
                        // selectCounts 8 to 11 and the media file paths.
                        activity.showTransferFragment();
                        Logger.logDebug("onekey_transferDataShowFragment", "send" + selectCounts[8]
                                + selectCounts[9] + selectCounts[10]
                                + selectCounts[11]);
                        Logger.logDebug("onekey_transferDataShowFragment", activity.getFilePath(9)
                                + "   "
                                + activity.getFilePath(10) + "  "
                                + activity.getFilePath(11));
                    }
                    else
                    {
                        showConfirmDialog(getString(R.string.phone_power_tips));
                    }
                }
                else
                {
                    showConfirmDialog(getString(R.string.oldphone_power_tips));
                }
            }
            else
            {
                showConfirmDialog(getString(R.string.data_transfer_noting_remain_tip));
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        Logger.logDebug("onekey_transferDataShowFragment", "oncreate");
        super.onCreate(bundle);
    }

    /**
     * Sets up the toolbar and colours and registers the battery receiver. It then reads free space
     * and battery level from the activity's strings, finds all row views and seeds them with zero
     * texts. Finally it either shows a progress dialog until setStatus arrives or fills the rows
     * at once when the activity is ready. Long.parseLong and Integer.parseInt throw if those
     * strings are not numbers.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewgroup,
            Bundle bundle)
    {
        Logger.logDebug("onekey_transferDataShowFragment", "oncreateview ");
        // Inflating with a null root means the root element's layout params are not resolved
        // against a parent.
        View view = inflater.inflate(R.layout.fragment_transfer_datashow, null);
        initToolbar(view,activity);
        setBackgroundRes(R.color.shape_bar_tip_bg);

        // Registered here and unregistered in onDestroyView, so the receiver lives as long as this
        // view.
        registerBatteryReceiver();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            getActivity().getWindow().setStatusBarColor(0xff1cc37e);
        else
            activity.setStatusBarColor(0xff1cc37e);
        setTitleRes(R.string.confirm_backup_data);
        setNavigationIconRes(R.mipmap.newback);

        storageSize = FileSizeFormatter.formatFileSize(activity, Long.parseLong(activity.usableSize));
        mPowerLevel = Integer.parseInt(activity.batteryLevel);
        LogUtils.logDebug("DataShowFragment",
                "new phone power: " + mPowerLevel);
        // Rebound to the activity's current arrays; this is done again below, once the views are
        // set up.
        allCounts = activity.dataCounts;
        selectCounts = activity.displayCounts;

        itemSize0 = (TextView) view.findViewById(R.id.item_size_layout_1);
        itemSize0.setText(getResources().getString(R.string.item_size_show, new Object[] { Integer.valueOf(0) }));
        itemSize1 = (TextView) view.findViewById(R.id.item_size_layout_2);
        itemSize1.setText(getResources().getString(R.string.item_size_show2, new Object[] { Integer.valueOf(0) }));
        itemSize2 = (TextView) view.findViewById(R.id.item_size_layout_3);
        itemSize2.setText(getResources().getString(R.string.itemcount_calllog_size, new Object[] { Integer.valueOf(0) }));
        itemSize3 = (TextView) view.findViewById(R.id.item_size_layout_4);
        itemSize3.setText(getResources().getString(R.string.itemcount_file_size, new Object[] { Integer.valueOf(0) }));
        itemSize5 = (TextView) view.findViewById(R.id.item_size_layout_10);
        itemSize5.setText(getResources().getString(R.string.item_size_show3, new Object[] { Integer.valueOf(0) }));
        itemSize4 = (TextView) view.findViewById(R.id.item_size_layout_8);
        itemSize4.setText(getResources().getString(R.string.itemcount_calendar_size, new Object[] { Integer.valueOf(0) }));
        itemSize6 = (TextView) view.findViewById(R.id.item_size_layout_6);
        itemSize6.setText(getResources().getString(R.string.itemcount_apk_size, new Object[] { Integer.valueOf(0) }));
        itemSize7 = (TextView) view.findViewById(R.id.item_size_layout_7);
        itemSize7.setText(getResources().getString(R.string.itemcount_alarm_size, new Object[] { Integer.valueOf(0) }));
        itemSize8 = (TextView) view.findViewById(R.id.item_size_layout_5);
        itemSize8.setText(getResources().getString(R.string.media_item_size_show, new Object[] { Integer.valueOf(0) }));

        itemCount0 = (TextView) view.findViewById(R.id.item_count_layout_1);
        itemCount0.setText(getResources().getString(R.string.item_count_selected_show, new Object[] { Integer.valueOf(0) }));
        itemCount1 = (TextView) view.findViewById(R.id.item_count_layout_2);
        itemCount1.setText(getResources().getString(R.string.itemcount_recored, new Object[] { Integer.valueOf(0) }));
        itemCount2 = (TextView) view.findViewById(R.id.item_count_layout_3);
        itemCount2.setText(getResources().getString(R.string.itemcount_calllog, new Object[] { Integer.valueOf(0) }));
        itemCount3 = (TextView) view.findViewById(R.id.item_count_layout_4);
        itemCount3.setText(getResources().getString(R.string.itemcount_file, new Object[] { Integer.valueOf(0) }));
        itemCount5 = (TextView) view.findViewById(R.id.item_count_layout_10);
        itemCount5.setText(getResources().getString(R.string.itemcount_book, new Object[] { Integer.valueOf(0) }));
        itemCount4 = (TextView) view.findViewById(R.id.item_count_layout_8);
        itemCount4.setText(getResources().getString(R.string.itemcount_calendar, new Object[] { Integer.valueOf(0) }));
        itemCount6 = (TextView) view.findViewById(R.id.item_count_layout_6);
        itemCount6.setText(getResources().getString(R.string.itemcount_apk, new Object[] { Integer.valueOf(0) }));
        itemCount7 = (TextView) view.findViewById(R.id.item_count_layout_7);
        itemCount7.setText(getResources().getString(R.string.itemcount_alarm, new Object[] { Integer.valueOf(0) }));
        itemCount8 = (TextView) view.findViewById(R.id.item_count_layout_5);
        itemCount8.setText(getResources().getString(R.string.media_selected_show, new Object[] { Integer.valueOf(0) }));

        itemLayout0 = (RelativeLayout) view.findViewById(R.id.item_select_layout_1);
        itemLayout1 = (RelativeLayout) view.findViewById(R.id.item_select_layout_2);
        itemLayout2 = (RelativeLayout) view.findViewById(R.id.item_select_layout_3);
        itemLayout3 = (RelativeLayout) view.findViewById(R.id.item_select_layout_4);
        itemLayout5 = (RelativeLayout) view.findViewById(R.id.item_select_layout_10);
        itemLayout4 = (RelativeLayout) view.findViewById(R.id.item_select_layout_8);
        itemLayout6 = (RelativeLayout) view.findViewById(R.id.item_select_layout_6);
        itemLayout7 = (RelativeLayout) view.findViewById(R.id.item_select_layout_7);
        itemLayout8 = (RelativeLayout) view.findViewById(R.id.item_select_layout_5);

        itemSizeDimmed0 = (TextView) view.findViewById(R.id.item_size_layout_1_dimmed);

        itemSizeDimmed1 = (TextView) view.findViewById(R.id.item_size_layout_2_dimmed);

        itemSizeDimmed2 = (TextView) view.findViewById(R.id.item_size_layout_3_dimmed);

        itemSizeDimmed3 = (TextView) view.findViewById(R.id.item_size_layout_4_dimmed);

        itemSizeDimmed5 = (TextView) view.findViewById(R.id.item_size_layout_10_dimmed);

        itemSizeDimmed4 = (TextView) view.findViewById(R.id.item_size_layout_8_dimmed);

        itemSizeDimmed6 = (TextView) view.findViewById(R.id.item_size_layout_6_dimmed);

        itemSizeDimmed7 = (TextView) view.findViewById(R.id.item_size_layout_7_dimmed);

        itemSizeDimmed8 = (TextView) view.findViewById(R.id.item_size_layout_5_dimmed);

        // These reuse the count ids, so each itemCountDimmed field and its itemCount field are the
        // same view.
        itemCountDimmed0 = (TextView) view.findViewById(R.id.item_count_layout_1);

        itemCountDimmed1 = (TextView) view.findViewById(R.id.item_count_layout_2);

        itemCountDimmed2 = (TextView) view.findViewById(R.id.item_count_layout_3);

        itemCountDimmed3 = (TextView) view.findViewById(R.id.item_count_layout_4);

        itemCountDimmed5 = (TextView) view.findViewById(R.id.item_count_layout_10);

        itemCountDimmed4 = (TextView) view.findViewById(R.id.item_count_layout_8);

        itemCountDimmed6 = (TextView) view.findViewById(R.id.item_count_layout_6);

        itemCountDimmed7 = (TextView) view.findViewById(R.id.item_count_layout_7);

        itemCountDimmed8 = (TextView) view.findViewById(R.id.item_count_layout_5);


        // Icon ids follow their own numbering: ic_item_9 belongs to category 4, ic_item_10 to 7,
        // ic_item_6 to 5 and ic_item_5 to 8.
        itemIcon3 = (ImageView) view.findViewById(R.id.ic_item_4);

        itemIcon6 = (ImageView) view.findViewById(R.id.ic_item_7);

        itemIcon1 = (ImageView) view.findViewById(R.id.ic_item_2);

        itemIcon2 = (ImageView) view.findViewById(R.id.ic_item_3);

        itemIcon0 = (ImageView) view.findViewById(R.id.ic_item_1);

        itemIcon8 = (ImageView) view.findViewById(R.id.ic_item_5);

        itemIcon4 = (ImageView) view.findViewById(R.id.ic_item_9);

        itemIcon7 = (ImageView) view.findViewById(R.id.ic_item_10);

        itemIcon5 = (ImageView) view.findViewById(R.id.ic_item_6);

        sizeValue = (TextView) view.findViewById(R.id.select_size_value);
        sizeUnit = (TextView) view.findViewById(R.id.storage_size_value);
        storageSizeText = (TextView) view.findViewById(R.id.storage_size_statis);
        bottomBar = (RelativeLayout)view.findViewById(R.id.item_select_text);
        Logger.logDebug("onekey_transferDataShowFragment", "mStorageSize: " + storageSize);
        sizeValue.setText(getResources().getString(R.string.selected_size, new Object[] {
                Double.valueOf(0.0D)
        }));

        storageSizeText.setText(

                getResources().getString(R.string.storage_size_statis,storageSize));
        confirmButton = (TextView) view.findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(this);
        // Runs only after every itemLayout is found, since it calls setOnClickListener on each.
        setTableItemListeners();
        Logger.logError("onekey_transferDataShowFragment", "mcount[0] = " + allCounts[0]);
        allCounts = activity.dataCounts;
        selectCounts = activity.displayCounts;
        // When the data is not ready, the rows keep their zero texts and the dialog stays up until
        // setStatus posts message 1, whose handling dismisses it.
        if(!(activity).readyToStart)
        {
            showProgressDialog(R.string.prepare_data, activity);
            Logger.logDebug("onekey_transferDataShowFragment", "mIsFinishLoaded==false ");
        }
        else
        {
            Logger.logDebug("onekey_transferDataShowFragment", "mIsFinishLoaded==true ");
            // Totals are written first and refreshStatus then overlays the selected values, the
            // reverse of the order StatusHandler uses.
            setAllCountTexts();
            refreshStatus();
        }
        toolbar.setNavigationOnClickListener(new BackToMainClickListener(this));
        // Called last because it needs sizeValue and sizeUnit already found.
        setLayoutDirection();
        return view;
    }
    @Override
    public void onDestroy()
    {
        Logger.logDebug("onekey_transferDataShowFragment", "ondestroy");
        super.onDestroy();
    }

    @Override
    public void onDestroyView()
    {
        Logger.logDebug("onekey_transferDataShowFragment", "ondestroyview ");
        super.onDestroyView();
        // Clearing the field after unregistering means a repeated call skips unregisterReceiver,
        // which throws for a receiver that is no longer registered.
        if(activity != null && activity.powerReceiver != null)
        {
            LogUtils.logDebug("DataShowFragment", "unregisterReceiver");
            activity.unregisterReceiver(activity.powerReceiver);
            activity.powerReceiver = null;
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Cleared here, so any method that reads activity after detach gets null.
        activity=null;
    }

    @Override
    public void onPause()
    {
        Logger.logDebug("onekey_transferDataShowFragment", "onPause");
        super.onPause();
    }

    @Override
    public void onResume()
    {
        Logger.logDebug("onekey_transferDataShowFragment", "onResume");
        super.onResume();
    }

    @Override
    public void onStart()
    {
        Logger.logDebug("onekey_transferDataShowFragment", "onStart");
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }



}
