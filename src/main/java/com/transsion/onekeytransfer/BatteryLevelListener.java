/*
 * Receives a battery level as a count and stores it under the key "battery" in the default shared
 * preferences, keyed through the TransferDataFragment's activity context.
 */
package com.transsion.onekeytransfer;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.transsion.onekeytransfer.backupandrestory.log.Logger;
import com.transsion.onekeytransfer.reciver.CountListener;

class BatteryLevelListener implements CountListener {

    private final TransferDataFragment fragment;

    BatteryLevelListener(TransferDataFragment fragment) {
        this.fragment=fragment;
    }

    @Override
    public void onCount(int count) {
        // Without an attached activity there is no context to open the preferences with, so the
        // value is only logged and dropped.
        if (fragment.activity == null) {
            Logger.logDebug("onekey_transferDataShowFragment", count + " battery levelcnm   activity " + fragment.activity);
            return;
        }
        Logger.logDebug("onekey_transferDataShowFragment", count + " battery level");
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(fragment.activity.getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("battery", count);
        // apply() writes in the background, but the in-memory preferences already hold the new
        // value, so the read-back below logs it.
        editor.apply();
        Logger.logDebug("onekey_transferDataShowFragment", settings.getInt("battery", 0) + " battery level");
    }
}
