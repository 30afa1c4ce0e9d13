package com.transsion.onekeytransfer;

import android.view.View;

/**
 * Toolbar navigation handler with the same back behaviour as the title click.
 */
class TwoMenuNavigationClickListener implements View.OnClickListener {

    private final DataTwoMenuFragment fragment;

    TwoMenuNavigationClickListener(DataTwoMenuFragment fragment) {
        this.fragment=fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.transferActivity.onBackPressed();
    }
}
