/*
 * View click handler that turns any click into a back press on the TransferDataFragment's
 * activity, so that activity's back handling decides what happens.
 */
package com.transsion.onekeytransfer;

import android.view.View;

class BackToMainClickListener implements View.OnClickListener {

    private final TransferDataFragment fragment;

    BackToMainClickListener(TransferDataFragment fragment) {
        this.fragment=fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.activity.onBackPressed();
    }
}
