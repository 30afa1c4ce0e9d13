/*
 * Queries installed apps off the main thread and stores them in the loader. It then posts token 4
 * so handleLoadResult processes them on the main thread.
 */
package com.transsion.onekeytransfer.fileselector;

import com.transsion.onekeytransfer.util.ApkUtils;

class ScanThread extends Thread {
    final MediaFileLoader owner;
    ScanThread(MediaFileLoader owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        super.run();
        owner.appInfos = ApkUtils.queryInstalledApps(owner.context);
        owner.loadHandler.sendEmptyMessage(4);
    }
}
