/*
 * Bottom-dialog click callback that keeps a reference to the main activity but whose onClick body
 * is empty.
 */
package com.transsion.onekeytransfer;

import com.transsion.onekeytransfer.view.BottomDialogBuilder;

class SkipClickListener implements BottomDialogBuilder.OnClickListener {


    final MainActivity activity;

    SkipClickListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onClick() {
    }
}
