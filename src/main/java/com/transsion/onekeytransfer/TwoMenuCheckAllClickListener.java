/*
 * Handles the select-all box of DataTwoMenuFragment by checking or clearing everything at the
 * current level, then redraws the adapters and the size text.
 */
package com.transsion.onekeytransfer;

import android.view.View;

import com.transsion.onekeytransfer.backupandrestory.log.Logger;

class TwoMenuCheckAllClickListener implements View.OnClickListener {

    private final DataTwoMenuFragment fragment;

    TwoMenuCheckAllClickListener(DataTwoMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.inListView) {
            // Everything counts as selected when the path set holds exactly totalCount paths; then
            // all groups are cleared, otherwise all are selected.
            boolean result = fragment.selectedUris.size() == fragment.totalCount;
            Logger.logDebug("onekey_transferDataTwoMenuFragment", "mCheckBoxAll first item =" + result);
            for (int i = 0; i < fragment.listItems.size(); i++) {
                fragment.setGroupChecked(i, !result);
            }
            fragment.notifyAdapters();
        } else {
            // Inside a group the box follows only the open group: 3 of 5 selected gives false, so
            // all 5 become selected.
            boolean result = fragment.listItems.get(fragment.currentIndex).listItemInfos.size() ==
                    fragment.listItems.get(fragment.currentIndex).selectCounts;
            Logger.logDebug("onekey_transferDataTwoMenuFragment", "mCheckBoxAll second item =" + result);
            fragment.setGroupChecked(fragment.currentIndex, !result);
            fragment.notifyAdapters();
        }
        fragment.updateSizeText();
    }
}
