/*
 * Receives install results from the package manager and passes each one to the owning
 * SilentInstallUtils callback, if that callback is set.
 */
package com.transsion.onekeytransfer.util;

import android.content.pm.IPackageInstallObserver;

class InstallObserver extends IPackageInstallObserver.Stub {

    final SilentInstallUtils owner;

    InstallObserver(SilentInstallUtils owner) {
        this.owner = owner;
    }

    @Override
    public void packageInstalled(String packageName, int returnCode) {
        if (owner.callback != null)
            owner.callback.onInstallResult(packageName, returnCode);
    }

}
