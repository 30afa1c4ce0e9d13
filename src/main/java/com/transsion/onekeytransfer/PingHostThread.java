/*
 * Starts checking after a 3 s delay, then runs one single-packet ping per round through the system
 * ping binary. A reply waits 5 s before the next round; no reply triggers an immediate retry with
 * a 3 s deadline, and only when that also fails is onDisconnect called on the activity's
 * transferSource and the loop ended. Any exception, including an interrupt during a sleep, prints
 * its stack trace and ends the thread.
 */
package com.transsion.onekeytransfer;

import android.util.Log;

import com.transsion.onekeytransfer.util.LogUtils;

/**
 * Keeps pinging the peer; once it stops answering, the transfer source is stopped.
 */
class PingHostThread extends Thread {
    final ReciveDataActivity activity;
    String ipAddress;

    public PingHostThread(ReciveDataActivity activity, String ipAddress) {
        this.activity = activity;
        this.ipAddress = ipAddress;
    }

    @Override
    public void run() {
        super.run();
        try {
            sleep(3000);
            while (true) {
                Runtime runtime = Runtime.getRuntime();
                Process process = runtime.exec("/system/bin/ping -c 1  " + ipAddress);
                int exitCode = process.waitFor();
                // Each ping process is destroyed once waited on, so rounds leave no processes
                // behind.
                process.destroy();
                Log.d(ReciveDataActivity.TAG, "run:  ipaddress:" + ipAddress);
                LogUtils.logDebug(ReciveDataActivity.TAG, "Ping status: " + exitCode);
                if (exitCode != 0) {
                    Process process2 = runtime.exec("/system/bin/ping -c 1 -w 3  " + ipAddress);
                    int exitCode2 = process2.waitFor();
                    process2.destroy();
                    LogUtils.logDebug(ReciveDataActivity.TAG, "Ping1 status: " + exitCode2 + "  ipaddress:" + ipAddress);
                    if (exitCode2 != 0) {
                        activity.transferSource.onDisconnect();
                        break;
                    }
                } else {
                    sleep(5000);
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }
}
