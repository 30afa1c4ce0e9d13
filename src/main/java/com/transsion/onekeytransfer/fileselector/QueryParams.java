/*
 * Holds the arguments of one MediaStore query as filled in by buildQuery.
 */
package com.transsion.onekeytransfer.fileselector;

import android.net.Uri;
import android.provider.MediaStore;

class QueryParams {
    Uri uri;
    String[] projection;
    String selection;
    String[] selectionArgs;
    final MediaFileLoader owner;
    String sortOrder;

    QueryParams(MediaFileLoader owner) {
        this.owner = owner;
        // Sorts newest DATE_MODIFIED first, with the higher _ID breaking ties.
        sortOrder = MediaStore.MediaColumns.DATE_MODIFIED + " DESC, " +
                MediaStore.MediaColumns._ID + " DESC ";
    }
}
