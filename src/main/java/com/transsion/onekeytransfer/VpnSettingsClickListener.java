/*
 * Dialog click callback that ignores the clicked dialog and calls openVpnSettings on the main
 * activity, passing the activity itself as the argument.
 */
package com.transsion.onekeytransfer;

import android.app.Dialog;

import com.transsion.onekeytransfer.view.DialogBuilder;

class VpnSettingsClickListener implements DialogBuilder.OnClickCallback {
    final MainActivity activity;

    VpnSettingsClickListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onClick(Dialog dialog) {
        activity.openVpnSettings(activity);
    }
}
