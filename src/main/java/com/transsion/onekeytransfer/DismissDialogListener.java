/*
 * Dialog click callback for the main activity that dismisses the activity's alertDialog field, not
 * the Dialog instance passed to onClick.
 */
package com.transsion.onekeytransfer;

import android.app.Dialog;

import com.transsion.onekeytransfer.view.DialogBuilder;

class DismissDialogListener implements DialogBuilder.OnClickCallback {


    final MainActivity activity;

    DismissDialogListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onClick(Dialog dialog) {

        activity.alertDialog.dismiss();

    }
}
