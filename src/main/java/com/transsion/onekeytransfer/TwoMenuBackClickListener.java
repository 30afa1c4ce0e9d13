package com.transsion.onekeytransfer;

import android.view.View;

/**
 * Title-text and toolbar navigation click handler that sends the user back through the activity's
 * back handling.
 */
class TwoMenuBackClickListener implements View.OnClickListener {

    private final DataTwoMenuFragment fragment;

    TwoMenuBackClickListener(DataTwoMenuFragment fragment) {
        this.fragment =fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.transferActivity.onBackPressed();
    }
}
