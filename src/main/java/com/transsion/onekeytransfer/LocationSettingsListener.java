/*
 * Bottom-dialog callback that opens the system location-source settings with request code 101, so
 * the activity's onActivityResult gets 101 when that screen returns.
 */
package com.transsion.onekeytransfer;

import android.content.Intent;
import android.provider.Settings;

import com.transsion.onekeytransfer.view.BottomDialogBuilder;

class LocationSettingsListener implements BottomDialogBuilder.OnClickListener {


    final MainActivity activity;

    LocationSettingsListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onClick() {
        activity.startActivityForResult(
                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                101);
    }
}
