/*
 * Lazily creates one shared instance that holds a list of category selection states and the
 * Context last passed to init.
 */
package com.transsion.onekeytransfer.fileselector;

import android.content.Context;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide holder of the file categories' selection states.
 */
public class ItemStateManager {
    private static ItemStateManager instance;
    /**
     * getItemStates hands out this list itself, so every caller sees the others' changes;
     * copy-on-write lets callers iterate while it is modified.
     */
    private final CopyOnWriteArrayList<FileItemState> itemStates = new CopyOnWriteArrayList<FileItemState>();
    private Context context;

    private ItemStateManager() {
    }

    public static synchronized ItemStateManager getInstance() {
        if (instance == null) {
            instance = new ItemStateManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    public CopyOnWriteArrayList<FileItemState> getItemStates() {
        return itemStates;
    }
}
