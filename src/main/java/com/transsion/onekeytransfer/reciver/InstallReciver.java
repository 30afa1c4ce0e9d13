/*
 * Counts install-result broadcasts and fires a completion callback when the number of results
 * equals an expected total. A commit broadcast sets install type 1 on the record named after the
 * package file, then deletes the file from disk and from MediaStore. A fail broadcast is only
 * counted. Both paths feed one counter, and the completion check runs inside onReceive after every
 * broadcast.
 */
package com.transsion.onekeytransfer.reciver;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.transsion.onekeytransfer.db.RecordDatabaseManager;
import com.transsion.onekeytransfer.fileselector.util.StorageSwapUtil;
import com.transsion.onekeytransfer.util.FileTypeUtils;
import com.transsion.onekeytransfer.util.LogUtils;

import java.io.File;

public class InstallReciver extends BroadcastReceiver {
    private static final String TAG = "ApkUtils";

    int expectedCount;
    ActionCallback finishCallback;
    int resultCount;

	/**
	 * Removes the MediaStore file row whose _data column equals fullPath, and does nothing for a
	 * null or empty path. A full database or disk is logged instead of thrown. On swapped-storage
	 * devices, an UnsupportedOperationException from the delete is logged as well.
	 */
	public void deleteFromMediaStore(Context context, String fullPath) {
		if (TextUtils.isEmpty(fullPath)) {
			return;
		}
		// Uri 转换
		Uri uri = MediaStore.Files.getContentUri("external");
		// MediaStore 删除
		String[] selectionArgs = new String[] { fullPath };
		ContentResolver resolver = context.getContentResolver();
		try {
			if (!StorageSwapUtil.isSdcardSwap()) {

				resolver.delete(uri, "_data=?", selectionArgs);
			} else {
				try {
					resolver.delete(uri, "_data=?", selectionArgs);
				} catch (UnsupportedOperationException e) {
					LogUtils.logError(TAG, "Error, database is closed!!!");
				}
			}
		} catch (SQLiteFullException e) {
			LogUtils.logError(TAG, "Error, database or disk is full!!!" + e);
		}
	}

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Commit and fail both add one to resultCount, but only the commit branch reads
        // packageLocation and touches the database.
        if ("com.transsion.transfer.ACTION_INSTALL_COMMIT".equals(action)) {
            resultCount++;
            String packageLocation = intent.getStringExtra("packageLocation");
            LogUtils.logDebug(TAG, "Success" + packageLocation);
            LogUtils.logDebug(TAG, "Success num: "+ resultCount);
            File file = new File(packageLocation);
            // The database is opened and closed around this single update, so no connection is
            // held between broadcasts.
            RecordDatabaseManager mRecordDatabaseManager = new RecordDatabaseManager(context);
            mRecordDatabaseManager.openDatabase();
            mRecordDatabaseManager.updateInstallTypeByName(FileTypeUtils.getFileNameWithoutExtension(file.getName()),1);
            mRecordDatabaseManager.closeDatabase();
            // The disk file is removed before its MediaStore row, and both use the same original
            // path string.
            if (file.exists()) {
				file.delete();
                deleteFromMediaStore(context, packageLocation);
			}
        } else if ("com.transsion.transfer.ACTION_INSTALL_FAIL".equals(action)) {
            resultCount++;
            LogUtils.logDebug(TAG, "Fail  num: "+resultCount);
        }
        // Runs for every broadcast, including unmatched actions. The test is equality, so with
        // expectedCount 3 the callback fires on the third commit or fail.
        if (resultCount == expectedCount && finishCallback != null) {
            finishCallback.onTrigger();
        }

    }
}
