/*
 * Shows one category of transfer data, chosen by the "type" argument, as a list of groups and lets
 * the user check items for transfer. Selection lives in three places that are kept in step: the
 * selectedUris path set, each group's selectCounts and each item's isCheck. The view has two
 * levels: the group list (inListView true) and the items of the group at currentIndex, shown in a
 * grid for type 3 or a detail list for types 4 and 5. The selection is loaded from the activity's
 * category paths in loadData and written back in onDestroyView. handleBackPress first leaves a
 * group before the back press is passed on.
 */
package com.transsion.onekeytransfer;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.transsion.onekeytransfer.listener.GroupClickListener;
import com.transsion.onekeytransfer.backupandrestory.log.Logger;
import com.transsion.onekeytransfer.util.FileSizeFormatter;
import com.transsion.onekeytransfer.util.ImageLoaderUtils;
import com.transsion.onekeytransfer.widget.ListItemInfo;
import com.transsion.onekeytransfer.widget.ParentItemInfo;
import com.transsion.onekeytransfer.widget.adapter.GridItemAdapter;
import com.transsion.onekeytransfer.widget.adapter.ListItemAdapter;
import com.transsion.onekeytransfer.widget.adapter.ListViewDetailsAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public class DataTwoMenuFragment extends BaseTransferFragment implements View.OnClickListener,GroupClickListener {

    /**
     * Static, so one monitor covers every instance of this fragment; setItemChecked and toggleItem
     * hold it while they change the path set, the group count and the item flag together.
     */
    private static final Object LOCK = new Object();
    /**
     * Groups from the activity's file loader for menuType; each group's selectCounts must match
     * how many of its items have isCheck set.
     */
    public ArrayList<ParentItemInfo> listItems;
    TransferActivity transferActivity;
    /**
     * True while the group list is shown, false inside a group; it decides the check-box rule,
     * which adapter is refreshed and whether the size text shows.
     */
    boolean inListView;
    HashSet<String> selectedUris;
    private GridView gridView;
    private TextView titleView;
    private ListView listView;
    private TextView sizeView;
    private int menuType;
    private GridItemAdapter gridAdapter;
    private ListItemAdapter listAdapter;
    private ListViewDetailsAdapter detailsAdapter;
    private boolean allChecked = false;
    private int selectedCount = 0;
    /**
     * Item total from the "count" argument; the select-all box is checked when selectedUris has
     * exactly this many paths.
     */
    int totalCount = 0;
    /**
     * Index into listItems of the open group; set in onGroupClick and only meaningful while
     * inListView is false.
     */
    int currentIndex;
    /**
     * Set when the fragment is recreated from saved state; onCreateView then shows a progress
     * dialog instead of calling loadData, and refresh() does the loading later.
     */
    private boolean restored;

    public DataTwoMenuFragment() {
    }

    public static DataTwoMenuFragment newInstance(int type, int allCounts) {
        Logger.logDebug("onekey_transferDataTwoMenuFragment", "DataTwoMenuFragment newInstance");
        DataTwoMenuFragment twoMenuFragment = new DataTwoMenuFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putInt("count", allCounts);
        twoMenuFragment.setArguments(args);
        return twoMenuFragment;
    }

    /**
     * Takes the activity's stored paths for this type as the current selection, or an empty set
     * when none are stored, then builds the group list adapter and refreshes the size text and
     * select-all box.
     */
    private void loadData() {
        if (transferActivity.getCategoryPaths(menuType) != null) {
            selectedUris = transferActivity.getCategoryPaths(menuType);
            // This size is captured once here; handleBackPress returns it, not the live selection
            // size.
            selectedCount = selectedUris.size();
            Logger.logDebug("onekey_transferDataTwoMenuFragment", "geturis  " + selectedUris.size());
        } else {
            Logger.logDebug("onekey_transferDataTwoMenuFragment", "createuris  ");
            selectedUris = new HashSet<>();
        }
        listItems = transferActivity.fileLoader.getParentInfos(menuType);
        listAdapter = new ListItemAdapter(transferActivity, listItems, menuType);
        listAdapter.setListener(this);
        listView.setAdapter(listAdapter);
        sizeView.setVisibility(View.VISIBLE);
        updateSizeText();
        updateAllCheckState();
        // selectCheckBox comes from the base fragment; it gets its listener only after the data
        // exists, since the listener reads listItems and selectedUris.
        selectCheckBox.setOnClickListener(new TwoMenuCheckAllClickListener(this));
    }

    /**
     * Sums the byte length of every selected path that still exists on disk, so missing files add
     * 0; paths of 1,000 and 2,500 bytes plus one deleted file give 3,500. A zero total hides the
     * text.
     */
    final void updateSizeText() {
        File mFile;
        long mTotalSize = 0;
        for (String path : selectedUris) {
            mFile = new File(path);
            if (mFile != null && mFile.exists()) {
                mTotalSize += mFile.length();
            }
        }
        if (mTotalSize == 0) {
            sizeView.setVisibility(View.GONE);
        } else if (inListView) {
            sizeView.setVisibility(View.VISIBLE);
            sizeView.setText(getString(R.string.total_size, FileSizeFormatter.formatFileSize(transferActivity, mTotalSize)));
        } else {
            sizeView.setVisibility(View.GONE);
            sizeView.setText(getString(R.string.total_size, FileSizeFormatter.formatFileSize(transferActivity, mTotalSize)));
        }
    }

    @Override
    public void onItemClick(int i, int j) {
        toggleItem(i, j);
    }

    /**
     * Changes nothing when the item already has the wanted state, so repeated calls never count an
     * item twice; the check box is updated either way. Adapters are not refreshed here, so callers
     * must call notifyAdapters.
     */
    public void setItemChecked(int i, int j, boolean isChecked) {
        synchronized (LOCK) {
            if (listItems.get(i).listItemInfos.get(j).isCheck != isChecked) {
                if (isChecked) {
                    addSelectUri(listItems.get(i).listItemInfos.get(j).filePath);
                    listItems.get(i).selectCounts++;
                } else {
                    removeSelectUri(listItems.get(i).listItemInfos.get(j).filePath);
                    listItems.get(i).selectCounts--;
                }
                listItems.get(i).listItemInfos.get(j).isCheck = isChecked;
            }
            updateCheckState();
        }
    }

    /**
     * Applies one state to every item of group i; a group of 4 with 1 checked, set to true, adds 3
     * paths and ends with selectCounts 4.
     */
    public void setGroupChecked(int i, boolean isCheck) {
        for (int j = 0; j < listItems.get(i).listItemInfos.size(); j++) {
            setItemChecked(i, j, isCheck);
        }
    }

    public void addSelectUri(String uri) {
        Logger.logDebug("onekey_transferDataTwoMenuFragment", "addSelectItem");
        selectedUris.add(uri);
    }

    public void refresh() {
        dismissProgressDialog();
        loadData();
    }

    /**
     * Flips one item and keeps the path set, group count and flag in step under the lock, then
     * redraws; the size text is not updated here.
     */
    public void toggleItem(int i, int j) {
        synchronized (LOCK) {
            ListItemInfo info = listItems.get(i).listItemInfos.get(j);
            boolean result = info.isCheck;
            if (!result) {
                addSelectUri(info.filePath);
                listItems.get(i).selectCounts++;
            } else {
                removeSelectUri(info.filePath);
                listItems.get(i).selectCounts--;
            }
            info.isCheck = !result;
            updateCheckState();
            notifyAdapters();
        }
    }

    public void removeSelectUri(String uri) {
        Logger.logDebug("onekey_transferDataTwoMenuFragment", "remove");
        selectedUris.remove(uri);
    }

    /**
     * Group-list view compares against all items; inside a group only the open group counts.
     */
    public void updateCheckState() {
        if (inListView) {
            updateAllCheckState();
        } else {
            updateSecondCheckState();
        }
    }

    public void updateSecondCheckState() {
        if (listItems.get(currentIndex).selectCounts == listItems.get(currentIndex).listItemInfos.size()) {
            selectCheckBox.setChecked(true);
        } else {
            selectCheckBox.setChecked(false);
        }
        Logger.logDebug("onekey_transferDataTwoMenuFragment", "second menu:selectCounts=" + listItems.get(currentIndex).selectCounts);
        Logger.logDebug("onekey_transferDataTwoMenuFragment", "second menu:all counts =" + listItems.get(currentIndex).listItemInfos.size());
    }

    @Override
    public void onGroupCheckClick(int pos) {
        Logger.logDebug("onekey_transferDataTwoMenuFragment", "onListViewClick " + pos);
        // A group with any selection is cleared, one with none is fully selected; 2 of 5 selected
        // gives false, so all 5 are cleared.
        setGroupChecked(pos, !(listItems.get(pos).selectCounts > 0));
        notifyAdapters();
        updateSizeText();
    }

    public void updateAllCheckState() {
        Logger.logDebug("onekey_transferDataTwoMenuFragment", "mSelectUri size =" + selectedUris.size() + "mallCounts " + totalCount);
        // Set sizes count distinct paths, so items sharing a path count once against totalCount.
        if (selectedUris.size() == totalCount) {
            allChecked = true;
        } else {
            allChecked = false;
        }
        selectCheckBox.setChecked(allChecked);
    }

    /**
     * Opens a group only from the group list; a second click while inside a group is ignored.
     */
    @Override
    public void onGroupClick(int pos) {
        transferActivity.setPending(false);
        if (inListView) {
            ImageLoaderUtils.clearMemory(transferActivity);
            sizeView.setVisibility(View.GONE);
            currentIndex = pos;
            if (menuType == 3) {
                Logger.logError("onekey_transferDataTwoMenuFragment", "if picture ");
                listView.setVisibility(View.GONE);
                // Type 3 swaps the list for the grid, refilled with the tapped group's items.
                gridAdapter.refreshData(listItems.get(pos).listItemInfos, pos);
                gridView.setVisibility(View.VISIBLE);
                gridView.setAdapter(gridAdapter);
                setTitle(listItems.get(pos).name);
            } else if (menuType == 4 || menuType == 5) {
                Logger.logError("onekey_transferDataTwoMenuFragment", "else in music or video");
                // Types 4 and 5 keep the same ListView and only swap its adapter to the detail
                // adapter.
                detailsAdapter.refreshData(pos, listItems.get(pos).listItemInfos);
                listView.setAdapter(detailsAdapter);
                setTitle(listItems.get(pos).name);
            }
            inListView = false;
            updateCheckState();
        }
    }

    /**
     * Returns -100 when it only stepped back from a group to the group list, meaning the back
     * press was handled here; at the group-list level it returns selectedCount. Type 8 returns
     * selectedCount at once even from inside a group, after inListView is already set to true, and
     * skips the check and size updates.
     */
    public int handleBackPress() {
        ImageLoaderUtils.clearMemory(transferActivity);
        int result = -100;
        if (!inListView) {
            inListView = true;
            sizeView.setVisibility(View.VISIBLE);
            if (menuType == 3) {
                listView.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
                listView.setAdapter(listAdapter);
                setTitleRes(R.string.picture);
            } else if (menuType == 4 || menuType == 5) {
                listView.setAdapter(listAdapter);
                notifyAdapters();
                if (menuType == 4) {
                    setTitleRes(R.string.music);
                }
                if (menuType == 5) {
                    setTitleRes(R.string.video);
                }
                Logger.logDebug("onekey_transferDataTwoMenuFragment", "onbackpress  not picture ");
            } else if (menuType == 8) {
                return selectedCount;
            }
            updateCheckState();
            updateSizeText();
        } else {
            result = selectedCount;
        }
        return result;
    }

    public void notifyAdapters() {
        Logger.logDebug("onekey_transferDataTwoMenuFragment", "misListView =" + inListView + "  mtype =" + menuType);
        if (inListView) {
            // At the group-list level only the list adapter is shown, and only for types 3, 4 and
            // 5.
            switch (menuType) {
                case 3:
                case 4:
                case 5:
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        } else {
            // Each adapter is created only for its own type in onCreateView, so the null checks
            // cover types that never made one.
            switch (menuType) {
                case 3:
                    if (gridAdapter != null) {
                        gridAdapter.notifyDataSetChanged();
                    }
                    break;
                case 4:
                case 5:
                case 8:
                    if (detailsAdapter != null) {
                        detailsAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails for any host that is not a TransferActivity; every other method relies on
        // this field.
        transferActivity = (TransferActivity) activity;
    }

    @Override
    public void onAttach(Context context) {
        Logger.logDebug("onekey_transferDataTwoMenuFragment", "onAttach");
        super.onAttach(context);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.logDebug("onekey_transferDataTwoMenuFragment", "oncreate");
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            restored = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.logDebug("onekey_transferDataTwoMenuFragment", "oncreateview ");

        // The status bar colour is set on the window directly from API 23 on, otherwise through
        // the activity's own method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getActivity().getWindow();
            window.setStatusBarColor(0xfffab319);
        } else {
            transferActivity.setStatusBarColor(0xfffab319);
        }
        if (getArguments() != null) {
            // Unboxing the argument values throws if the bundle lacks these keys.
            menuType = (int) getArguments().get("type");
            totalCount = (int) getArguments().get("count");
            Logger.logDebug("onekey_transferDataTwoMenuFragment", "type   mAllCounts  =" + menuType + "  " + totalCount);
        }
        View itemView = inflater.inflate(R.layout.fragment_data_two, null);
        // Every new view starts at the group-list level.
        inListView = true;
        initToolbar(itemView, transferActivity);
        setNavigationIconRes(R.drawable.ic_back_toolbar);
        gridView = (GridView) itemView.findViewById(R.id.gridView);
        gridView.setVisibility(View.GONE);
        titleView = (TextView) itemView.findViewById(R.id.titleView);
        // The title text and the toolbar navigation button both lead to the activity's back
        // handling.
        titleView.setOnClickListener(new TwoMenuBackClickListener(this));
        listView = (ListView) itemView.findViewById(R.id.listView);
        sizeView = (TextView) itemView.findViewById(R.id.sizeView);

        // setPending(true) is cleared again in onGroupClick when the user opens a group.
        switchToSelectMode();
        transferActivity.setPending(true);
        if (!restored) {
            loadData();
        } else {
            showProgressDialog(R.string.loading, transferActivity);
        }
        if (menuType == 3) {
            if (gridAdapter == null) {
                // The grid adapter starts with no data; onGroupClick fills it with a group's
                // items.
                gridAdapter = new GridItemAdapter(transferActivity, null, 0);
                gridAdapter.setListener(this);
                gridView.setAdapter(gridAdapter);
                setTitleRes(R.string.picture);
            }
        } else if (menuType == 4 || menuType == 5) {
            if (detailsAdapter == null) {
                // Created here but attached to the list only when a group is opened.
                detailsAdapter = new ListViewDetailsAdapter(transferActivity, null, menuType);
                detailsAdapter.setListener(this);
            }
            if (menuType == 4) {
                setTitleRes(R.string.music);
            }
            if (menuType == 5) {
                setTitleRes(R.string.video);
            }
        }
        toolbar.setNavigationOnClickListener(new TwoMenuBackClickListener(this));
        return itemView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.logDebug("onekey_transferDataTwoMenuFragment", "onDestroy ");
        if (transferActivity != null) {
            transferActivity = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ImageLoaderUtils.clearMemory(transferActivity);
        Logger.logDebug("onekey_transferDataTwoMenuFragment", "ondestroyview ");
        if (selectedUris != null) {
            // Stores the selection in the activity so loadData picks it up when the view is
            // created again; this must run before onDetach nulls transferActivity.
            transferActivity.setCategoryPaths(menuType, selectedUris);
        }
        dismissProgressDialog();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        transferActivity = null;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        ImageLoaderUtils.clearMemory(transferActivity);
        Logger.logDebug("onekey_transferDataTwoMenuFragment", "DataTwoMenuFragment onLowMemory clear ");
    }

    @Override
    public void onPause() {
        Logger.logDebug("onekey_transferDataTwoMenuFragment", "onPause ");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.logDebug("onekey_transferDataTwoMenuFragment", "onStart ");
    }

    @Override
    public void onStop() {
        Logger.logDebug("onekey_transferDataTwoMenuFragment", "onStop ");
        super.onStop();
    }
}
