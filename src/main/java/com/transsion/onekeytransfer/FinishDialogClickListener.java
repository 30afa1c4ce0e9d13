/*
 * Dialog click callback that closes the FeatureInstallActivity it was given.
 */
package com.transsion.onekeytransfer;

import com.transsion.onekeytransfer.view.BottomDialogBuilder;

class FinishDialogClickListener implements BottomDialogBuilder.OnClickListener {

    private final FeatureInstallActivity activity;

    FinishDialogClickListener(FeatureInstallActivity activity) {
        this.activity=activity;
    }

    @Override
    public void onClick() {
        activity.finish();
    }
}
