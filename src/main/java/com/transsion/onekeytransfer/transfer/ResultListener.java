/*
 * Declares a two-way outcome callback: one method for success, one for failure.
 */
package com.transsion.onekeytransfer.transfer;

public interface ResultListener {
    void onSuccess();
    void onFailure();
}
