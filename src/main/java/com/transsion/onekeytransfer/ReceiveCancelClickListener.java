/*
 * Cancel handler on the receiving side: it tells the transfer source, if one exists, to
 * disconnect, then stops the activity's Wi-Fi sharing in every case.
 */
package com.transsion.onekeytransfer;

import com.transsion.onekeytransfer.view.BottomDialogBuilder;

class ReceiveCancelClickListener implements BottomDialogBuilder.OnClickListener {
    final ReciveDataActivity activity;

    ReceiveCancelClickListener(ReciveDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        if (activity.transferSource != null) {
            activity.transferSource.onDisconnect();
        }
        activity.stopWifiSharing();
    }
}
