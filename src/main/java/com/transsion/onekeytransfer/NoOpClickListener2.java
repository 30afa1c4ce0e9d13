package com.transsion.onekeytransfer;

import com.transsion.onekeytransfer.view.BottomDialogBuilder;

/**
 * Dialog button that only closes the dialog with no further action.
 */
class NoOpClickListener2 implements BottomDialogBuilder.OnClickListener {
    final TransferFragment fragment;

    NoOpClickListener2(TransferFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick() {}
}
