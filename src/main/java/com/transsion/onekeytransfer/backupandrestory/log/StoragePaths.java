/*
 * Fixed paths on primary external storage, built once when the class loads: a bluetooth folder, a
 * temp file inside it, and an onekey_transfer folder.
 */
package com.transsion.onekeytransfer.backupandrestory.log;

import android.os.Environment;

import java.io.File;

public class StoragePaths {

    public final static String BLUETOOTH_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "bluetooth";

    public static final String TEMP_FILE = BLUETOOTH_DIR + File.separator + "one_key_transfer_file.temp";

    public static final String ONEKEY_DIR = Environment.getExternalStorageDirectory() +
            File.separator + "onekey_transfer";
}
