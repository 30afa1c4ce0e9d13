/*
 * Reports the result of an APK install to the activity's uiHandler as a message: completion posts
 * code 77 and an error posts 78, both with 7 as the payload, so the two differ only by code; a
 * cancel is just logged.
 */
package com.transsion.onekeytransfer;

import android.os.Message;

import com.transsion.onekeytransfer.util.InstallCallback;
import com.transsion.onekeytransfer.util.LogUtils;

class ApkInstallCallback implements InstallCallback {
    final ReciveDataActivity activity;

    ApkInstallCallback(ReciveDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete() {
        Message msg = Message.obtain();
        msg.what = 77;
        msg.obj = 7;
        activity.uiHandler.sendMessage(msg);
    }

    @Override
    public void onError(){
        Message msg = Message.obtain();
        msg.what = 78;
        msg.obj = 7;
        activity.uiHandler.sendMessage(msg);
    }

    @Override
    public void onCancel() {
        LogUtils.logDebug("FileReciverImp", "oncancle");
    }
}
