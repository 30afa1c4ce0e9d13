/*
 * Receives the asynchronous MediaStore results for tokens 0 to 3. It stores each cursor in the
 * loader's map and then notifies the main thread through loadHandler.
 */
package com.transsion.onekeytransfer.fileselector;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

import com.transsion.onekeytransfer.backupandrestory.log.Logger;

public class QueryHandler extends AsyncQueryHandler {
    final MediaFileLoader owner;

    QueryHandler(MediaFileLoader owner, ContentResolver contentResolver) {
        super(contentResolver);
        this.owner = owner;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        // A null cursor still posts its token, so handleLoadResult records 0 and the round of five
        // can complete.
        if (null == cursor) {
            Logger.logDebug("onekey_transferLoadingWorker", "token: " + token + " Cursor: " + cursor);
            owner.loadHandler.sendEmptyMessage(token);
        } else {
            // The lock keeps RequeryHandler from iterating the map while this token's cursor is
            // swapped.
            synchronized (owner.cursors) {
                Cursor oldCursor = null;
                try {
                    oldCursor = owner.cursors.get(token);
                    if (null != oldCursor) {
                        // The previous cursor for this token is replaced below.
                        oldCursor.close();
                    }
                } catch (NullPointerException e) {
                }
                owner.cursors.put(token, cursor);
                Logger.logDebug("onekey_transferLoadingWorker", "token: " + token + " Cursor: " + cursor);
                owner.loadHandler.sendEmptyMessage(token);
            }
        }
    }
}
