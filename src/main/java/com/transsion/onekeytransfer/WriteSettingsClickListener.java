/*
 * Bottom-dialog option that holds the main activity it was built with and, on click, delegates
 * entirely to that activity's requestWriteSettings method.
 */
package com.transsion.onekeytransfer;

import com.transsion.onekeytransfer.view.BottomDialogBuilder;

/**
 * Opens the screen that grants the write-settings permission.
 */
class WriteSettingsClickListener implements BottomDialogBuilder.OnClickListener {


    final MainActivity activity;

    WriteSettingsClickListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onClick() {
        activity.requestWriteSettings();
    }
}
