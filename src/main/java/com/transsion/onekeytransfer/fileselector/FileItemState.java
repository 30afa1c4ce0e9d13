package com.transsion.onekeytransfer.fileselector;

/**
 * Selection state of one file category, as RequeryHandler snapshots and compares it.
 */
public class FileItemState {
    /**
     * The class has only public fields and no copy method, so a snapshot has to copy each field by
     * hand.
     */
    public int type;
    public boolean expanded;
    public boolean selectable;
    public boolean checked;
    public boolean loaded;
    public boolean visible;
    public int totalCount;
    public int checkedCount;
    public long totalSize;
    public long checkedSize;
}
