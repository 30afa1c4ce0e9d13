package com.transsion.onekeytransfer;

import android.app.Dialog;
import android.content.Intent;

import com.transsion.onekeytransfer.view.DialogBuilder;

/**
 * Settings button of the hotspot dialog: listens for the hotspot and opens the hotspot settings;
 * onActivityResult checks the hotspot when the user comes back (request 101).
 */
class OpenSettingsClickListener implements DialogBuilder.OnClickCallback {
    final QRCodeActivity activity;

    OpenSettingsClickListener(QRCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(Dialog dialog) {
        // Registered before leaving for settings, so a hotspot change made there is caught while
        // this screen is in the background.
        activity.registerWifiApReceiver();
        activity.mWaitingForSettings = true;
        // The hotspot settings action is hidden in the public SDK.
        activity.startActivityForResult(new Intent("android.settings.TETHER_SETTINGS"), 101);
    }
}
