/*
 * A Gson type token for List<WlanData>. Subclassing TypeToken keeps the generic element type,
 * which WlanBackupComposer needs to parse the backup JSON.
 */
package com.transsion.onekeytransfer.backupandrestory.composer;

import com.google.gson.reflect.TypeToken;
import com.transsion.onekeytransfer.backupandrestory.model.WlanData;

import java.util.List;

class WlanListType extends TypeToken<List<WlanData>> {
    final WlanBackupComposer composer;

    WlanListType(WlanBackupComposer wlanBackupComposer) {
        composer = wlanBackupComposer;
    }
}
