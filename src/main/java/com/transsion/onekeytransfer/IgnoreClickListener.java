/*
 * Bottom-dialog click callback that holds the main activity; its onClick is empty, so choosing it
 * runs no code here.
 */
package com.transsion.onekeytransfer;

import com.transsion.onekeytransfer.view.BottomDialogBuilder;

class IgnoreClickListener implements BottomDialogBuilder.OnClickListener {


    final MainActivity activity;

    IgnoreClickListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onClick() {
    }
}
