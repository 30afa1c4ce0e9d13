/*
 * Bottom-dialog click listener whose onClick is empty. The stored activity is never used.
 */
package com.transsion.onekeytransfer;

import com.transsion.onekeytransfer.view.BottomDialogBuilder;

class NoOpClickListener implements BottomDialogBuilder.OnClickListener {
    final ReciveDataActivity activity;

    NoOpClickListener(ReciveDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
    }
}
