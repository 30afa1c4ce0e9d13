/*
 * Receives the app name produced when an installed package's record is updated.
 */
package com.transsion.onekeytransfer.reciver;

public interface PackageStatusListener {
    public void onStatusChanged(String appName);
}
