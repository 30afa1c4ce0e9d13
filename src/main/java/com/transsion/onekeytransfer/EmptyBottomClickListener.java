/*
 * Bottom-dialog click listener with an empty onClick, for buttons that need a listener but no
 * action. The stored activity is unused.
 */
package com.transsion.onekeytransfer;

import com.transsion.onekeytransfer.view.BottomDialogBuilder;

class EmptyBottomClickListener implements BottomDialogBuilder.OnClickListener {
    final ReciveDataActivity activity;

    EmptyBottomClickListener(ReciveDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
    }
}
