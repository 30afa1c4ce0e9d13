/*
 * Dialog click callback that dismisses the activity's mSettingsDialog, not the dialog passed in,
 * and then finishes the QR-code screen.
 */
package com.transsion.onekeytransfer;

import android.app.Dialog;

import com.transsion.onekeytransfer.view.DialogBuilder;

class DialogCancelCallback implements DialogBuilder.OnClickCallback {
    final QRCodeActivity activity;

    DialogCancelCallback(QRCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(Dialog dialog) {
        activity.mSettingsDialog.dismiss();
        activity.finish();
    }
}
