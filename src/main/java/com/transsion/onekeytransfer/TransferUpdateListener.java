/*
 * Load callback that stores new per-type counts on the transfer activity and, holding countLock,
 * marks that a start was requested; if countsReceived is already set, it also sets readyToStart
 * and refreshes the fragment menus. Data-changed events are ignored.
 */
package com.transsion.onekeytransfer;

import com.transsion.onekeytransfer.backupandrestory.log.Logger;
import com.transsion.onekeytransfer.fileselector.LoadCallback;
import com.transsion.onekeytransfer.util.LogUtils;

class TransferUpdateListener implements LoadCallback {
    final TransferActivity activity;

    TransferUpdateListener(TransferActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDataChanged() {}

    @Override
    public void onCountsChanged(int[] typeCounts) {
        // Indexes 0-2 are read for this log, so the array must hold at least three counts.
        Logger.logDebug("onekey_transferTransferActivity", "EndUpdateAllUI     " + typeCounts[0] + "  " + typeCounts[1] + "    :" + typeCounts[2]);
        activity.counts = typeCounts;
        synchronized (TransferActivity.countLock) {
            activity.setTypeCounts(typeCounts);
            activity.startRequested = true;
            if (activity.countsReceived) {
                Logger.logDebug("onekey_transferTransferActivity", "set mIsFinishLoaded true ");
                activity.readyToStart = true;
                LogUtils.logDebug("DataShowFragment", "set mIsFinishLoaded true");
                LogUtils.logDebug("DataShowFragment", "init LoadWorker finish" + String.valueOf(activity.dataShowFragment));
                activity.refreshFragmentMenus();
            }
        }
    }
}
