/*
 * Bottom-dialog click callback tied to a TransferDataFragment whose onClick does nothing.
 */
package com.transsion.onekeytransfer;

import com.transsion.onekeytransfer.view.BottomDialogBuilder;

class NoOpDialogClickListener implements BottomDialogBuilder.OnClickListener {

    private final TransferDataFragment fragment;

    NoOpDialogClickListener(TransferDataFragment fragment) {
        this.fragment=fragment;
    }

    @Override
    public void onClick() {
    }
}
