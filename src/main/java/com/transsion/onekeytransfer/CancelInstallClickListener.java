/*
 * Bottom-dialog click handler that passes the click straight to activity.cancelInstall, so the
 * cancel logic stays on the receive screen.
 */
package com.transsion.onekeytransfer;

import com.transsion.onekeytransfer.view.BottomDialogBuilder;

class CancelInstallClickListener implements BottomDialogBuilder.OnClickListener {
    final ReciveDataActivity activity;

    CancelInstallClickListener(ReciveDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        activity.cancelInstall();
    }
}
