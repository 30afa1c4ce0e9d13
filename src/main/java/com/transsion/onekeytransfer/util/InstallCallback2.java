package com.transsion.onekeytransfer.util;

interface InstallCallback2 {
    void onUnavailable();

    void onInstallResult(final String apkFilePath, final int returnCode);
}
