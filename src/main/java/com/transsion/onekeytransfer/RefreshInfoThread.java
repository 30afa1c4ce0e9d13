/*
 * Background thread that re-runs the activity's database query and then posts code 9 so the
 * handler calls refreshView.
 */
package com.transsion.onekeytransfer;

import android.os.Message;

public class RefreshInfoThread extends Thread {

    private final FeatureInstallActivity activity;

    public RefreshInfoThread(FeatureInstallActivity activity) {
        this.activity=activity;
    }

    @Override
    public void run() {
        activity.queryInDataBase();
        Message msg = activity.handler.obtainMessage();
        msg.what = 9;
        msg.sendToTarget();
    }
}
