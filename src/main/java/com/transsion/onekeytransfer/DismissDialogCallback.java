/*
 * Dialog click callback that just dismisses the dialog it is given. The stored activity is never
 * read.
 */
package com.transsion.onekeytransfer;

import android.app.Dialog;

import com.transsion.onekeytransfer.view.DialogBuilder;

class DismissDialogCallback implements DialogBuilder.OnClickCallback {
    final BaseActivity activity;

    DismissDialogCallback(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(Dialog dialog) {
        dialog.dismiss();
    }
}
