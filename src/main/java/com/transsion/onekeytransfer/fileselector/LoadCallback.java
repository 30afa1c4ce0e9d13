/*
 * Receives notice that the loaded lists changed, and the item counts for each token.
 */
package com.transsion.onekeytransfer.fileselector;

public interface LoadCallback {
    void onDataChanged();
    void onCountsChanged(int[] counts);
}
