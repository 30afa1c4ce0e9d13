/*
 * Declares two no-argument callbacks: one for connecting, one for disconnecting.
 */
package com.transsion.onekeytransfer.transfer;

public interface ConnectionListener {

     void onConnect();
     void onDisconnect();
}
