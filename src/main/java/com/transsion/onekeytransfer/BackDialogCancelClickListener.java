/*
 * Bottom-dialog click callback tied to a FeatureInstallActivity; its onClick does nothing, so the
 * click starts no action of its own.
 */
package com.transsion.onekeytransfer;

import com.transsion.onekeytransfer.view.BottomDialogBuilder;

class BackDialogCancelClickListener implements BottomDialogBuilder.OnClickListener {

    private final FeatureInstallActivity activity;

    BackDialogCancelClickListener(FeatureInstallActivity activity) {
        this.activity=activity;
    }

    @Override
    public void onClick() {

    }
}
