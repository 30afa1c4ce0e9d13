/*
 * Writes file type and file lists to a file in the background as JSON lines using fastjson, then
 * reports to a FileWriteCallback. The first line is the whole fileTypes list as one JSON array,
 * and each later line is one FileInfo object. AsyncTask calls onPostExecute after a normal finish
 * and onCancelled instead when the task was cancelled, which decides between onSuccess and
 * onCancel.
 */
package com.transsion.onekeytransfer.util;

import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.transsion.onekeytransfer.bean.FileInfo;
import com.transsion.onekeytransfer.bean.FileTypeInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;

public class JsonWriteTask extends AsyncTask<Void,Void,Void> {

    File outputFile;
    PrintWriter writer;
    FileWriteCallback callback;
    /**
     * Set from onCancelled, after the write loop has ended; the loop polls isCancelled() to stop
     * early.
     */
    boolean cancelled = false;
    ArrayList<FileTypeInfo> fileTypes;
    ArrayList<FileInfo> files;
    /**
     * The lists are stored as given and read later on the worker thread, so they should not change
     * until the task ends.
     */
    public JsonWriteTask(ArrayList<FileTypeInfo> fileTypes, ArrayList<FileInfo> files, File mInfoFile, FileWriteCallback callback) {
        this.fileTypes = fileTypes;
        this.files = files;
        this.outputFile = mInfoFile;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            writer = new PrintWriter(new FileOutputStream(outputFile));
            writer.println(JSON.toJSONString(fileTypes));
            for(FileInfo info: files) {
                writer.println(JSON.toJSONString(info));
                // Cancellation is checked after each write, so the entry in progress is still
                // written, and the writer is then flushed and closed, leaving a partial file.
                if(isCancelled()) {
                    break;
                }
            }
            writer.flush();
            writer.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Runs on the worker thread, while onSuccess and onCancel run on the main thread.
            if(callback != null) {
                callback.onError(e);
            }
        }
        return null;
    }

    
    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    	LogUtils.logDebug("TransferFragment", "onCancle : " + cancelled);
        // After an error onPostExecute still runs; writer stays null when the file could not be
        // opened, so onSuccess does not follow onError.
        if(callback != null && !cancelled && writer != null) {
            callback.onSuccess(outputFile);
        }
    }

    
    @Override
    protected void onCancelled() {
        super.onCancelled();
        cancelled = true;
        if(callback != null) {
            callback.onCancel(outputFile);
        }
    }
}
