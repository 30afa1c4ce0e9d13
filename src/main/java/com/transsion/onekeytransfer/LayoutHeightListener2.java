package com.transsion.onekeytransfer;

import android.view.ViewTreeObserver;

/**
 * Records the header height on every layout pass so the list offset follows it.
 */
class LayoutHeightListener2 implements ViewTreeObserver.OnGlobalLayoutListener {
    final TransferFragment fragment;

    LayoutHeightListener2(TransferFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        fragment.listOffset = fragment.headerView.getHeight();
    }
}
