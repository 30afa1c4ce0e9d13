package com.transsion.onekeytransfer.backupandrestory.composer;

import android.content.Context;

import com.transsion.onekeytransfer.backupandrestory.listener.EngineListener;
import com.transsion.onekeytransfer.backupandrestory.log.Logger;

/**
 * 针对各个内容的备份/恢复处理过程的抽象基类
 */
public abstract class Composer {
    /**
     * The cancelled flag is read and written only through the synchronized accessors, so a flag set
     * from another thread is seen by the composing loop.
     */
    protected boolean cancelled = false;
    /**
     * Counts only entries whose compose step reported success, so it can be lower than the total
     * from getCount.
     */
    protected int entryCount;
    private String label;
    private String fileName;
    protected Context mContext;
    protected EngineListener reporter;
    protected String directory;

    /**
     * The context is used by subclasses for content resolver queries and inserts.
     */
    public Composer(Context context) {
        mContext = context;
    }

    /**
     * @param engineReporter
     * @Title: setReporter
     * @Description:传入上层的reporter
     */
    public void setReporter(EngineListener engineReporter) {
        reporter = engineReporter;
    }

    public void setFileName(String filename) {
        fileName = filename;
    }

    /**
     * @param cancelled
     * @Title: setCancelled
     * @Description: setCancelled
     */
    public synchronized void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public abstract int getType();

    public abstract int getCount();

    /**
     * @Title: setLabel
     * @Description: setLabel
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * @Title: onStart
     * @Description: on start
     */
    public void onStart() {
        Logger.logDebug("onekey_transfer/Composer", "onstart");
    }

    /**
     * @Title: onEnd
     * @Description: onEnd
     */
    public void onEnd() {
        // Dropping the reporter means progress and error callbacks stop after the end step;
        // subclasses that override this must call it to get the same effect.
        if (reporter != null) {
            Logger.logDebug("onekey_transfer/Composer", "onend  set mreporter=null");
            reporter = null;
        }
    }


    /**
     * @Title: init
     * @Description: 初始化remote数据,返回初始化成功与否
     */
    public abstract boolean init();


    public void setDirectory(String directory) {
        this.directory = directory;
    }

    /**
     * @Title: getDirectory
     * @Description: getDirectory
     */
    public String getDirectory() {
        return directory;
    }

    /**
     * @Title: composeNext
     * @Description: composeNext
     */
    public abstract boolean composeNext();

    public abstract boolean isAfterLast();

    /**
     * @Title: isCancelled
     * @Description: isCancelled
     */
    public synchronized boolean isCancelled() {
        return cancelled;
    }
}
