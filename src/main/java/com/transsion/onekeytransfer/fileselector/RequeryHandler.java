/*
 * Runs on the low-priority looper thread and handles message 2, posted by MediaChangeObserver. It
 * refreshes every stored cursor and re-sends each token so the main thread rebuilds that token's
 * lists. Before refreshing, it copies each ItemStateManager state; afterwards it compares the
 * copies with the live states, and any difference schedules UiDoneHandler's refresh. The whole
 * pass runs under the cursors lock, so QueryHandler cannot swap cursors in the middle of it.
 */
package com.transsion.onekeytransfer.fileselector;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

class RequeryHandler extends Handler {

    final MediaFileLoader owner;

    public RequeryHandler(MediaFileLoader owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                synchronized (owner.cursors) {
                    Set<Integer> typeSet = owner.cursors.keySet();
                    // Snapshot the item states to detect changes after the requery.
                    CopyOnWriteArrayList<FileItemState> typeStates =
                            new CopyOnWriteArrayList<FileItemState>();
                    CopyOnWriteArrayList<FileItemState> newStates =
                            ItemStateManager.getInstance().getItemStates();
                    FileItemState typeStateSrc;
                    FileItemState typeStateDes;
                    // Copies are needed rather than references, because newStates holds the live
                    // objects that the later comparison checks.
                    for (FileItemState state : newStates) {
                        typeStateSrc = new FileItemState();
                        typeStateSrc.expanded = state.expanded;
                        typeStateSrc.selectable = state.selectable;
                        typeStateSrc.checked = state.checked;
                        typeStateSrc.totalSize = state.totalSize;
                        typeStateSrc.checkedCount = state.checkedCount;
                        typeStateSrc.type = state.type;
                        typeStateSrc.totalCount = state.totalCount;
                        typeStateSrc.checkedSize = state.checkedSize;
                        typeStateSrc.loaded = state.loaded;
                        typeStateSrc.visible = state.visible;
                        typeStates.add(typeStateSrc);
                    }
                    for (Integer token : typeSet) {
                        Cursor cursor = owner.cursors.get(token);
                        // When requery fails, the cursor is closed and the token's query is
                        // rebuilt and run synchronously. A null result skips the token without
                        // sending its message.
                        if (!cursor.requery()) {
                            cursor.close();
                            QueryParams params = owner.buildQuery(token);
                            cursor = owner.context.getApplicationContext().getContentResolver().query(
                                    params.uri,
                                    params.projection,
                                    params.selection,
                                    params.selectionArgs, params.sortOrder);
                            if (null == cursor) {
                                continue;
                            }
                            // The replacement cursor is registered with the shared observer, so
                            // later content changes schedule another requery.
                            cursor.registerContentObserver(owner.observer);
                            owner.cursors.put(token, cursor);
                        }
                        // Sent for refreshed and replaced cursors alike; handleLoadResult then
                        // recounts and rebuilds that token on the main thread.
                        owner.loadHandler.sendEmptyMessage(token);
                    }
                    int len = typeStates.size();
                    boolean same = true;
                    // Compares field by field in list order, and the first difference ends the
                    // loop.
                    for (int i = 0; i < len; ++i) {
                        typeStateSrc = typeStates.get(i);
                        typeStateDes = newStates.get(i);
                        if ((typeStateSrc.expanded != typeStateDes.expanded) ||
                                (typeStateSrc.selectable != typeStateDes.selectable) ||
                                (typeStateSrc.checked != typeStateDes.checked) ||
                                (typeStateSrc.totalSize != typeStateDes.totalSize) ||
                                (typeStateSrc.checkedCount != typeStateDes.checkedCount) ||
                                (typeStateSrc.type != typeStateDes.type) ||
                                (typeStateSrc.totalCount != typeStateDes.totalCount) ||
                                (typeStateSrc.checkedSize != typeStateDes.checkedSize) ||
                                (typeStateSrc.loaded != typeStateDes.loaded) ||
                                (typeStateSrc.visible != typeStateDes.visible)
                               ) {
                            same = false;
                            break;
                        }
                    }
                    typeStates.clear();
                    if (!same) {
                        // Any pending refresh is removed first, so a burst of changes yields one
                        // onDataChanged 1000 ms after the last one.
                        if (owner.uiHandler.hasMessages(1)) {
                            owner.uiHandler.removeMessages(1);
                        }
                        owner.uiHandler.sendEmptyMessageDelayed(1, 1000);
                    }
                }
                break;
            default:
                break;
        }
    }
}
