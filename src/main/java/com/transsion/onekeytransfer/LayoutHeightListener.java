/*
 * Stores the header view's height in activity.scrollOffset on every global layout pass, so the
 * value tracks later size changes.
 */
package com.transsion.onekeytransfer;

import android.view.ViewTreeObserver;

class LayoutHeightListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ReciveDataActivity activity;

    LayoutHeightListener(ReciveDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        activity.scrollOffset = activity.headerView.getHeight();
    }
}
