/*
 * Static logging calls taking a tag and a message; their bodies are empty, so calling them has no
 * effect.
 */
package com.transsion.onekeytransfer.backupandrestory.log;

public class Logger {

    public static void logInfo(String TAG, String msg) {
    }

    public static void logDebug(String TAG, String msg) {
    }

    public static void logError(String TAG, String msg) {
    }
}
