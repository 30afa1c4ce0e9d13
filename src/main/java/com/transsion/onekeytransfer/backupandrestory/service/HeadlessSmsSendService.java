/*
 * Does nothing: the constructor is empty and onBind returns null, so binding clients get no
 * interface.
 */
package com.transsion.onekeytransfer.backupandrestory.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HeadlessSmsSendService extends Service {

    public HeadlessSmsSendService(){
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
