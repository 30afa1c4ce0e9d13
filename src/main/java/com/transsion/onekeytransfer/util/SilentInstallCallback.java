/*
 * Lists the two outcomes SilentInstallUtils reports: no install method was found, or an install
 * result.
 */
package com.transsion.onekeytransfer.util;

interface SilentInstallCallback {
    void onUnavailable();

    void onInstallResult(final String packageName, final int returnCode);
}
