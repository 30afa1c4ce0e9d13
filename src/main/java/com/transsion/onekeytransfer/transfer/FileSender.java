/*
 * Wraps a FileSendTask built for one path and drives it from ResultListener callbacks: success
 * tells the TransferStateListener it is idle and starts the task on the AsyncTask thread pool,
 * while failure closes the task's streams and reports the transfer as sent. It also walks a list
 * of file types by index and totals their sizes.
 */
package com.transsion.onekeytransfer.transfer;

import android.os.AsyncTask;
import android.util.Log;

import com.transsion.onekeytransfer.bean.FileTypeInfo;

import java.io.IOException;
import java.util.List;

public class FileSender implements ResultListener {
    String path;
    List<FileTypeInfo> fileTypes;
    String target;
    /**
     * Cursor used by nextFileType; starts at 0 and only ever increases.
     */
    int nextIndex = 0;

    static String TAG = "FileSendImp";
    FileDeleteObserver tracker = null;
    TransferStateListener listener;
    FileSendTask task;

    public FileSender(TransferStateListener transferStateListener, String path, List<FileTypeInfo> list, String target) {
        this.listener = transferStateListener;
        this.path = path;
        this.fileTypes = list;
        this.target = target;
        Log.d(TAG, "FileSendImp: list: " + list.toString());

        task = new FileSendTask(this, path);

    }


    /**
     * Returns the entry at the cursor and then advances it, so with a three-item list the fourth
     * call asks List.get for index 3 and throws IndexOutOfBoundsException.
     */
    public FileTypeInfo nextFileType(List<FileTypeInfo> fileTypeInfos) {
        FileTypeInfo result = fileTypeInfos.get(nextIndex);
        nextIndex++;
        return result;
    }

        @Override
        public void onSuccess() {
            Log.d(TAG, "startSend: null");
            if (task != null) {
                Log.d(TAG, "startSend: ");
                if (listener != null) {
                    listener.onIdle();
                }
                // An AsyncTask can be executed only once, so a second onSuccess on the same sender
                // throws IllegalStateException.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        /**
         * Sums getSize over the list; an empty list gives 0.
         */
        public long totalSize(List<FileTypeInfo> fileTypes) {
            long size = 0;
            for (FileTypeInfo fileType : fileTypes) {
                size = size + fileType.getSize();
            }
            return size;
        }

        @Override
        public void onFailure() {

            if (task != null) {
                try {
                    // An IOException here is only printed, so the listener still receives onSent.
                    task.closeAll();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (listener != null){
                    listener.onSent();
                }
            }
        }
    }
