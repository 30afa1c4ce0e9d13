/*
 * Receives the outcome of a file write: the file on success, the exception on failure, or the file
 * on cancel.
 */
package com.transsion.onekeytransfer.util;

import java.io.File;

public interface FileWriteCallback {
    void onSuccess(File file);
    void onError(Exception e);
    void onCancel(File file);
}
