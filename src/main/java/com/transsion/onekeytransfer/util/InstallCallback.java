/*
 * Lets callers hear whether an install run completed, failed or was cancelled.
 */
package com.transsion.onekeytransfer.util;

public interface InstallCallback {
    void onComplete();
    void onError();
    void onCancel();
}
