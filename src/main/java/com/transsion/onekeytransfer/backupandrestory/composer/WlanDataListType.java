/*
 * Gson type token for List<WlanData>, letting restoreWlan deserialize a JSON array while keeping
 * the element type.
 */
package com.transsion.onekeytransfer.backupandrestory.composer;

import com.google.gson.reflect.TypeToken;
import com.transsion.onekeytransfer.backupandrestory.model.WlanData;

import java.util.List;

class WlanDataListType extends TypeToken<List<WlanData>> {
    WlanDataListType(SettingRestoreComposer outer) {
        this.composer = outer;
    }

    final SettingRestoreComposer composer;
}
