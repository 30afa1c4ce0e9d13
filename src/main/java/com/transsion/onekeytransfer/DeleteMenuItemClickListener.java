/*
 * Handles swipe-menu clicks in FeatureInstallActivity's list by asking the activity to delete the
 * entry at the swiped position.
 */
package com.transsion.onekeytransfer;

import com.transsion.onekeytransfer.backupandrestory.log.Logger;
import com.transsion.onekeytransfer.widget.swipemenulistview.SwipeMenu;
import com.transsion.onekeytransfer.widget.swipemenulistview.SwipeMenuListView;

class DeleteMenuItemClickListener implements SwipeMenuListView.OnMenuItemClickListener {

    private final FeatureInstallActivity activity;

    DeleteMenuItemClickListener(FeatureInstallActivity activity) {
        this.activity=activity;
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        Logger.logDebug("onekey_transferFeatureInstallActivity", "onMenuItemClick 0");
        // Index 0 is the only item DeleteMenuCreator adds; any other index does nothing.
        switch (index) {
            case 0:
                Logger.logDebug("onekey_transferFeatureInstallActivity", "onMenuItemClick 1");
                activity.delete(position);
                break;
        }
        // Returning false is passed back to the swipe list view for every click, including a
        // delete.
        return false;
    }
}
