package com.transsion.onekeytransfer.util;

/**
 * Progress listener
 */

public interface ProgressListener {

    void onStart();

    /**
     * Progress value; its scale is set by the caller.
     */
    void onProgress(int progress);

    /**
     * Reports a status code.
     */
    void onStatusChanged(int status);
}
