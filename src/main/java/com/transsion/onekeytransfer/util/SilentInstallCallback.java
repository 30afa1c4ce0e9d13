package com.transsion.onekeytransfer.util;

interface SilentInstallCallback {
    void onUnavailable();

    void onInstallResult(final String apkFilePath, final int returnCode);
}
