package com.transsion.onekeytransfer;

import com.transsion.onekeytransfer.view.BottomDialogBuilder;

/**
 * Despite its name, this requests the write-settings permission.
 */
class ClearListListener implements BottomDialogBuilder.OnClickListener {


    final MainActivity activity;

    ClearListListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onClick() {
        activity.requestWriteSettings();
    }
}
