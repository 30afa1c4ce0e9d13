/*
 * Layout listener that copies the header view's height into the fragment's listOffset after each
 * layout pass, so the offset follows any change in header size.
 */
package com.transsion.onekeytransfer;

import android.view.ViewTreeObserver;

class FragmentLayoutHeightListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final TransferFragment fragment;

    FragmentLayoutHeightListener(TransferFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        fragment.listOffset = fragment.headerView.getHeight();
    }
}
