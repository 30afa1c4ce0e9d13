/*
 * Toggles all selectable rows of a DataMenuFragment at once: a click unchecks them if all are
 * already checked and checks them otherwise.
 */
package com.transsion.onekeytransfer;

import android.view.View;

import com.transsion.onekeytransfer.backupandrestory.log.Logger;

class CheckAllClickListener implements View.OnClickListener {

    final DataMenuFragment fragment;

    CheckAllClickListener(DataMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        boolean isAllChecked = fragment.isAllChecked();

        // The size text is refreshed only after the check states change, so it sums the new
        // selection.
        fragment.setAllChecked(!isAllChecked);
        fragment.updateSizeText();
        Logger.logDebug("onekey_transferDataOneMenuFragment",
                "mCheckBoxAll check   =" + !isAllChecked);

    }

}
