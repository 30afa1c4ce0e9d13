/*
 * Receives selection changes keyed by file path, including clearing the whole selection.
 */
package com.transsion.onekeytransfer.fileselector;

public interface PathCallback {
    void onItemSelected(String path);

    void onItemDeselected(String path);

    void onItemRemoved(String path);

    void onSelectionCleared();
}
