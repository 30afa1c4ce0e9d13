package com.transsion.onekeytransfer;

import com.transsion.onekeytransfer.view.BottomDialogBuilder;

/**
 * A button with no action; the dialog handles closing itself.
 */
class WriteSettingsCancelClickListener implements BottomDialogBuilder.OnClickListener {


    final MainActivity activity;

    WriteSettingsCancelClickListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onClick() {
    }
}
