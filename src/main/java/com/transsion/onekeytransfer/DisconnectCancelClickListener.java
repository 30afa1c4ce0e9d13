/*
 * Click handler for the dismissive choice of a bottom dialog; its onClick does nothing, so the
 * fragment's transfer state is left untouched.
 */
package com.transsion.onekeytransfer;

import com.transsion.onekeytransfer.view.BottomDialogBuilder;

class DisconnectCancelClickListener implements BottomDialogBuilder.OnClickListener {
    final TransferFragment fragment;

    DisconnectCancelClickListener(TransferFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick() {}
}
