/*
 * Callback interface that hands one integer count to whoever implements it.
 */
package com.transsion.onekeytransfer.reciver;

public interface CountListener {
    void onCount(int count);
}
