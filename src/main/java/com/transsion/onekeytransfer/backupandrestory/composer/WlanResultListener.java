/*
 * Callback that receives the boolean restore outcome forwarded by onRestoreResult.
 */
package com.transsion.onekeytransfer.backupandrestory.composer;

public interface WlanResultListener {
    void onWlanResult(boolean result);
}
