/*
 * Turns each battery-changed broadcast into a whole percentage and passes it to the listener given
 * at construction.
 */
package com.transsion.onekeytransfer.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Hands the battery level, in percent, to its listener on each ACTION_BATTERY_CHANGED.
 */
public class PowerReciver extends BroadcastReceiver {
    private CountListener listener;

    public PowerReciver(CountListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // Integer division truncates: level 45 on scale 50 gives 4500 / 50 = 90, and level 1
            // on scale 3 gives 33.
            listener.onCount(level * 100 / scale);
        }
    }
}
