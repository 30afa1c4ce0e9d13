/*
 * Declares the callbacks of a transfer's lifecycle: start, loaded type list, ready file, per-type
 * start, progress and finish, overall progress, completion, error code, coded status message,
 * pause and reset.
 */
package com.transsion.onekeytransfer.transfer;

import com.transsion.onekeytransfer.bean.FileTypeInfo;

import java.io.File;
import java.util.List;

public interface TransferCallback {
     void onStart();
     void onFileTypesLoaded(List<FileTypeInfo> types);
     void onFileReady(File file);
     void onTypeStarted(int type);
     void onProgress(int progress);
     void onTypeFinished(int type);
     void onOverallProgress(int progress);
     void onComplete();
     void onErrorCode(int code);
     void onStatus(int code, String message);
     void onPause();
     void onReset();
}
