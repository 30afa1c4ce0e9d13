/*
 * Shows one category of transferable items, chosen by the "type" argument, as a checkable list
 * where the user can toggle single rows or all rows and see the total selected size. Type 8 builds
 * its rows from activity.backupManager.itemInfos, while types 6 and 7 take them from
 * activity.fileLoader. The items list is shared by the adapter, the size text, the check-all box
 * and the click handlers, so each change is followed by a redraw, a check-all update and a size
 * update. A fragment recreated from saved state does not load in onCreateView; it shows a progress
 * dialog until reload() runs. When the view is destroyed, the checked rows of types 6 and 7 are
 * handed back to the activity.
 */
package com.transsion.onekeytransfer;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.transsion.onekeytransfer.listener.GroupClickListener;
import com.transsion.onekeytransfer.backupandrestory.log.Logger;
import com.transsion.onekeytransfer.bean.FileInfo;
import com.transsion.onekeytransfer.util.FileSizeFormatter;
import com.transsion.onekeytransfer.util.ImageLoaderUtils;
import com.transsion.onekeytransfer.util.LogUtils;
import com.transsion.onekeytransfer.util.ReflectHelper;
import com.transsion.onekeytransfer.widget.ListItemInfo;
import com.transsion.onekeytransfer.widget.adapter.ListViewDetailsAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class DataMenuFragment extends BaseTransferFragment implements
        GroupClickListener {

    private ListView listView;
    private GridView gridView;
    private ListViewDetailsAdapter adapter;

    private static final Object LOCK = new Object();
    private int dataType;
    private TextView sizeText;
    private TextView titleView;

    /**
     * Set in onAttach and cleared in onDetach. It is package-visible because both click listeners
     * reach it through this fragment.
     */
    TransferActivity activity;
    /**
     * Rows of the current category, changed in place by every toggle. It stays null until one of
     * the load methods runs.
     */
    private ArrayList<ListItemInfo> items;
    private boolean loaded = false;
    private int[] counts = new int[14];
    /**
     * True when onCreate received saved state, in which case onCreateView defers loading to
     * reload().
     */
    private boolean restored;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity is not a TransferActivity.
        this.activity = (TransferActivity) activity;
    }

    @Override
    public void onAttach(Context context) {
        Logger.logDebug("onekey_transferDataOneMenuFragment", "onAttach");
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.logDebug("onekey_transferDataOneMenuFragment", "oncreate");
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            LogUtils.logDebug("onekey_transferDataOneMenuFragment", "onRestart");
            restored = true;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Logger.logDebug("onekey_transferDataOneMenuFragment", "oncreateview ");
        // From Android M the colour is set on the window directly; older versions go through the
        // activity's own helper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getActivity().getWindow().setStatusBarColor(-347367);
        } else {
            activity.setStatusBarColor(-347367);
        }

        // Without arguments dataType stays 0, and then none of the load branches below run.
        if (getArguments() != null) {
            dataType = (Integer) getArguments().get("type");

        }

        View additionView = inflater.inflate(2131361826, null);

        initToolbar(additionView, activity);
        setNavigationIconRes(2131427343);
        listView = (ListView) additionView.findViewById(R.id.listview);
        gridView = (GridView) additionView.findViewById(R.id.gridview);

        sizeText = (TextView) additionView.findViewById(R.id.selected_size);
        gridView.setVisibility(View.GONE);
        switchToSelectMode();

        activity.setPending(true);

        // Type 8 needs backupManager.itemInfos, and types 6 and 7 need fileLoader; if the source
        // is missing nothing is loaded and items stays null. A restored fragment only shows the
        // progress dialog here, and reload() later dismisses it and loads the rows.
        if (dataType == 8 && activity.backupManager.itemInfos != null) {
            if (!restored) {
                loadWallpapers();
            } else {
                showProgressDialog(2131558478, activity);
            }

        }
        if (dataType == 7 && activity.fileLoader != null) {
            if (!restored) {
                loadMusic();
            } else {
                showProgressDialog(2131558478, activity);
            }

        }
        if (dataType == 6 && activity.fileLoader != null) {
            if (!restored) {
                loadDocuments();

            } else {
                showProgressDialog(2131558478, activity);
            }

        }

        titleView = (TextView) additionView.findViewById(R.id.title);
        // A tap on the title behaves like the back button.
        titleView.setOnClickListener(new BackButtonListener(this));

        return additionView;
    }

    /**
     * The size text is computed before the adapter exists, because it only reads items. The
     * fragment registers as the adapter's listener, so row taps arrive in onItemClick.
     */
    private void loadDocuments() {
        setTitleRes(2131558436);

        items = activity.fileLoader.getListItems(6);
        updateSizeText();
        ListViewDetailsAdapter adapter = new ListViewDetailsAdapter(activity, items,
                6);
        adapter.setListener(DataMenuFragment.this);
        listView.setAdapter(adapter);
        this.adapter = adapter;
        Logger.logDebug("onekey_transferDataOneMenuFragment",
                "Documents : " + items.size());
        bindCheckAll();
    }

    private void loadMusic() {
        setTitleRes(2131558424);
        items = activity.fileLoader.getListItems(7);
        updateSizeText();
        ListViewDetailsAdapter adapter = new ListViewDetailsAdapter(activity, items,
                7);
        adapter.setListener(this);
        listView.setAdapter(adapter);
        this.adapter = adapter;
        bindCheckAll();
    }

    /**
     * Must run after items is set, because updateCheckAllBox reads it to put the box in step with
     * the current rows.
     */
    private void bindCheckAll() {
        updateCheckAllBox();
        selectCheckBox.setOnClickListener(new CheckAllClickListener(this));
    }

    /**
     * Builds the category 8 list in a fixed order: entry 9 first, if it has a size and a path,
     * then one merged wallpaper row, then entry 11. setAllChecked finds the wallpaper row by its
     * name.
     */
    private ArrayList<ListItemInfo> buildMixedList(HashMap<Integer, ListItemInfo> backupType) {
        ArrayList<ListItemInfo> rv = new ArrayList<ListItemInfo>();
        ListItemInfo item;
        item = backupType.get(9);
        if (item != null && item.fileSize > 0 && item.filePath != null) {
            // Entries 9 and 11 are the map's own objects, so toggling their rows changes
            // backupManager.itemInfos directly, without any copying.
            rv.add(backupType.get(9));
        }
        // Wallpaper and magazine wallpaper are shown as one combined entry
        item = new ListItemInfo("wallpaper");

        // Entries 10 and 13 are both read here, so the map is expected to hold them. For example,
        // sizes of 3000 and 2000 give a merged row of 5000.
        item.fileSize += backupType.get(10).fileSize;
        item.fileSize += backupType.get(13).fileSize;

        if (item.fileSize > 0) {
            // A non-null path makes the merged row selectable for setAllChecked and isAllChecked.
            // It starts checked if either source entry is checked.
            item.filePath = "wallpaper";
            item.isCheck = backupType.get(10).isCheck
                    || backupType.get(13).isCheck;
            rv.add(item);

        }
        if (backupType.get(11) != null) {
            // Entry 11 is listed only when this system property reads "1".
            if (ReflectHelper.getSystemProperty("ro.xcloud_wifi_support").equals("1")) {
                rv.add(backupType.get(11));
            }
        }

        return rv;
    }

    /**
     * Row order and the merged wallpaper row come from buildMixedList.
     */
    private void loadWallpapers() {
        setTitleRes(2131558531);

        items = buildMixedList(activity.backupManager.itemInfos);
        adapter = new ListViewDetailsAdapter(activity, items, 8);
        adapter.setListener(DataMenuFragment.this);
        listView.setAdapter(adapter);
        bindCheckAll();
    }

    /**
     * Sums fileSize over the checked rows; for example, 1048576 + 524288 gives 1572864, which is
     * passed to the formatter. A zero sum hides the text. A non-zero sum is shown only for types
     * other than 8, so for type 8 the text keeps whatever visibility it had.
     */
    final void updateSizeText() {
        long size = 0;
        for (ListItemInfo item : items) {
            if (item.isCheck) {
                size += item.fileSize;
            }
        }

        if (size == 0) {
            sizeText.setVisibility(View.GONE);
        } else if (dataType != 8) {
            sizeText.setVisibility(View.VISIBLE);
            sizeText.setText(getString(2131558470,
                    FileSizeFormatter.formatFileSize(activity, size)));
        }
    }

    @Override
    public void onGroupClick(int category) {

    }

    /**
     * Flips the row at the given position. For type 8, the merged wallpaper row copies its new
     * state to entries 10 and 13, but only to those with a path, so an entry without a file keeps
     * its state.
     */
    @Override
    public void onItemClick(int category, int postion) {
        if (dataType == 8) {
            if ("wallpaper".equals(items.get(postion).name)) {
                boolean checked = !items.get(postion).isCheck;
                items.get(postion).isCheck = checked;
                if (activity.backupManager.itemInfos.get(10).filePath != null) {
                    Logger.logDebug("onekey_transferDataOneMenuFragment", "WALLPAPAER");
                    activity.backupManager.itemInfos.get(10).isCheck = checked;
                }
                if (activity.backupManager.itemInfos.get(13).filePath != null) {
                    Logger.logDebug("onekey_transferDataOneMenuFragment", "MAGZINE_WALLPAPER");
                    activity.backupManager.itemInfos.get(13).isCheck = checked;
                }

                Logger.logDebug("onekey_transferDataOneMenuFragment",
                        "WALLPAPAER  " + activity.backupManager.itemInfos.get(10).isCheck);
                Logger.logDebug("onekey_transferDataOneMenuFragment",
                        "MAGZINE_WALLPAPER  "
                                + activity.backupManager.itemInfos.get(13).isCheck);
            } else {
                items.get(postion).isCheck = !items.get(postion).isCheck;
            }
        } else {
            items.get(postion).isCheck = !items.get(postion).isCheck;
        }

        // Runs after the toggle so the list, the check-all box and the size text all reflect the
        // new state.
        adapter.notifyDataSetChanged();
        updateCheckAllBox();
        updateSizeText();

    }

    @Override
    public void onGroupCheckClick(int category) {

    }

    /**
     * Rows with a null filePath are skipped; isAllChecked ignores them too, so they never block
     * the "all checked" state. For type 8, the wallpaper row also passes the state on to entries
     * 10 and 13, as in onItemClick.
     */
    public void setAllChecked(boolean check) {
        if (items.size() != 0) {

            if (dataType != 8) {
                for (ListItemInfo item : items) {
                    if (item.filePath != null) {
                        item.isCheck = check;
                    }
                }
            } else {
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).filePath != null) {
                        // The merged wallpaper row passes its state on to entries 10 and 13.
                        if ("wallpaper".equals(items.get(i).name)) {
                            items.get(i).isCheck = check;
                            if (activity.backupManager.itemInfos.get(10).filePath != null) {
                                Logger.logDebug("onekey_transferDataOneMenuFragment", "WALLPAPAER");
                                activity.backupManager.itemInfos.get(10).isCheck = check;
                            }
                            if (activity.backupManager.itemInfos.get(13).filePath != null) {
                                Logger.logDebug("onekey_transferDataOneMenuFragment", "MAGZINE_WALLPAPER");
                                activity.backupManager.itemInfos
                                        .get(13).isCheck = check;
                            }
                            Logger.logDebug("onekey_transferDataOneMenuFragment",
                                    "WALLPAPAER  "
                                            + activity.backupManager.itemInfos
                                                    .get(10).isCheck);
                            Logger.logDebug(
                                    "onekey_transferDataOneMenuFragment",
                                    "MAGZINE_WALLPAPER  "
                                            + activity.backupManager.itemInfos
                                                    .get(13).isCheck);
                        } else if (i == 0 && items.get(i).fileSize > 0) {
                            items.get(i).isCheck = check;
                        } else {
                            items.get(i).isCheck = check;
                        }
                    }
                }
            }
        }

        // The adapter is null until a load method has run.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Dismisses any progress dialog, then loads rows for the current type, which is how a restored
     * fragment finally fills its list. Other types only dismiss the dialog.
     */
    public void reload() {
        dismissProgressDialog();
        if (dataType == 8) {
            loadWallpapers();

        }
        if (dataType == 7) {
            loadMusic();

        }
        if (dataType == 6) {

            loadDocuments();
        }
    }

    /**
     * Hands the selection to the activity as the view goes away. Type 7 passes FileInfo objects
     * built from path, size and name, and type 6 passes a set of paths under its type. Type 8
     * needs no hand-off, because its toggles already changed the backupManager entries.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismissProgressDialog();
        if (dataType == 7 && items != null) {
            HashSet<FileInfo> fileInfos = new HashSet<FileInfo>();
            for (ListItemInfo item : items) {
                if (item.isCheck) {
                    FileInfo fileInfo = new FileInfo(item.filePath, item.fileSize, 7,
                            item.name);
                    fileInfos.add(fileInfo);
                }
            }
            activity.setFileInfos(fileInfos);
        }

        if (dataType == 6 && items != null) {
            // Being a set, it keeps one copy of any path that appears in more than one checked
            // row.
            HashSet<String> categoryPath = new HashSet<String>();
            for (ListItemInfo item : items) {
                if (item.isCheck) {
                    categoryPath.add(item.filePath);
                }
            }

            activity.setCategoryPaths(dataType, categoryPath);
        }
    }

    /**
     * Returns true for an empty list, and also when every row that has a filePath is checked. For
     * example, a checked row next to an unchecked row with a null path still counts as all
     * checked.
     */
    public boolean isAllChecked() {
        if (items.size() != 0) {

            for (ListItemInfo item : items) {
                Logger.logDebug("onekey_transferDataOneMenuFragment", "list size  " + items.size()
                        + "   name:" + item.name);

                if (item.filePath != null) {

                    if (!item.isCheck) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Shows the check-all box as checked exactly when isAllChecked holds for the current rows.
     */
    public void updateCheckAllBox() {
        if (isAllChecked()) {
            selectCheckBox.setChecked(true);
        } else {
            selectCheckBox.setChecked(false);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Any code that reads activity after this point sees null until the fragment is attached
        // again.
        activity = null;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Clears the image loader's memory cache to free space.
        ImageLoaderUtils.clearMemory(activity);
        Logger.logDebug("onekey_transferDataOneMenuFragment",
                "DataTwoMenuFragment onLowMemory clear ");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.logDebug("onekey_transferDataOneMenuFragment", "Dataone onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.logDebug("onekey_transferDataOneMenuFragment", "Dataone onstop");
    }

    /**
     * Stores the type under "type", which onCreateView reads back. Arguments are kept when the
     * fragment is recreated, so the type survives a restore.
     */
    public static DataMenuFragment newInstance(int type) {
        Logger.logDebug("onekey_transferDataOneMenuFragment", "DataTwoMenuFragment newInstance");
        DataMenuFragment fragment = new DataMenuFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

}
