/*
 * Runs one of the engine's two passes on a background thread. With countOnly it walks every
 * composer once. Types 0 to 2 are initialised and counted, type 8 yields ringtone and wallpaper
 * items, and type 11 starts a Wi-Fi read and blocks on the engine's LOCK until the data or the 20
 * second timeout arrives; the filled counts then go to onGetCount. Otherwise it runs each selected
 * composer, checks the cancelled flag between items, and calls onFinishBackup unless the run was
 * cancelled. Results go into the engine's shared fields rather than being returned.
 */
package com.transsion.onekeytransfer.backupandrestory.engine;

import com.transsion.onekeytransfer.backupandrestory.composer.Composer;
import com.transsion.onekeytransfer.backupandrestory.composer.SettingBackupComposer;
import com.transsion.onekeytransfer.backupandrestory.composer.WlanBackupComposer;
import com.transsion.onekeytransfer.backupandrestory.log.Logger;
import com.transsion.onekeytransfer.backupandrestory.log.StoragePaths;
import com.transsion.onekeytransfer.widget.ListItemInfo;

import java.io.File;

class BackupThread extends Thread {
    final BackupEngine engine;
    /**
     * True for the counting pass started by setupComposers, false for the writing pass started by
     * startBackup.
     */
    private boolean countOnly;
    public BackupThread(BackupEngine engine, boolean countOnly) {
        this.engine = engine;
        this.countOnly = countOnly;
    }

    @Override
    public void run() {
        if(countOnly){
            Logger.logDebug("onekey_transferBackupEngine", "run for mIsGetCount");
            for (Composer c : this.engine.composers) {
                if (c.getType() == 8) {
                    Logger.logDebug("onekey_transferBackupEngine", "is setting composer init");
                    // The folder is made before the setting composer is queried; File.mkdir
                    // creates only the last level of the path.
                    File onekeyFile = new File(StoragePaths.ONEKEY_DIR);
                    if(!onekeyFile.exists()){
                        onekeyFile.mkdir();
                    }
                    SettingBackupComposer settingComposer = (SettingBackupComposer) c;
                    ListItemInfo ringtoneInfo = settingComposer.getRingtoneInfo();
                    // Each info returned must be non-null, since its filePath is read next.
                    this.engine.itemInfos.put(9,ringtoneInfo);
                    // An item with no file is flagged 0 in its own slot and is not added to slot
                    // 8.
                    if(ringtoneInfo.filePath != null){
                        this.engine.counts[8]++;
                        this.engine.counts[9] =1;
                    }else {
                        this.engine.counts[9] =0;
                    }
                    ListItemInfo wallpaperInfo = settingComposer.getMainWallpaperInfo();
                    ListItemInfo lockInfo = settingComposer.getMagazineWallpaperInfo();

                    this.engine.itemInfos.put(10,wallpaperInfo);
                    this.engine.itemInfos.put(13,lockInfo);
                    // Slot 8 counts the lock wallpaper only when there is no main wallpaper. With
                    // both files present, slot 8 rises by 1 and slots 10 and 13 are both 1.
                    if(wallpaperInfo.filePath != null){
                        this.engine.counts[8]++;
                        this.engine.counts[10] =1;
                        if(lockInfo.filePath != null){
                            this.engine.counts[13] =1;
                        }else {
                            this.engine.counts[13] =0;
                        }
                    }else {
                        this.engine.counts[10] =0;
                        if(lockInfo.filePath != null){
                            this.engine.counts[8]++;
                            this.engine.counts[13] =1;
                        }else {
                            this.engine.counts[13] =0;
                        }
                    }
                } else if (c.getType() == 0 || c.getType() == 2 || c.getType() == 1) {
                    // A failing init is only logged, and the composer's count is still read below.
                    try {
                        c.init();
                    } catch (Exception e) {
                        Logger.logError("onekey_transferBackupEngine", "run: " + e.toString());
                    }
                    this.engine.counts[c.getType()] = c.getCount();
                } else if( c.getType() ==11){
                    ListItemInfo wlan = new ListItemInfo("wlan");
                    Logger.logDebug("onekey_transferBackupEngine", "WIFI_BACKUP_SUPPORT  :"+WlanBackupComposer.WIFI_SUPPORTED);
                    // When Wi-Fi backup is unsupported, the item is stored with no file and slot
                    // 11 is 0.
                    if(WlanBackupComposer.WIFI_SUPPORTED){
                        WlanBackupComposer wlanComposer = (WlanBackupComposer) c;
                        wlanComposer.setCallback(engine);
                        wlanComposer.init();
                        // Arms the timeout that BackupHandler turns into a wake-up with wlanDone
                        // false.
                        engine.handler.sendEmptyMessageDelayed(1,20000);
                        synchronized (BackupEngine.LOCK){
                            try {
                                Logger.logInfo("onekey_transferBackupEngine","wlangetinfo lock tst");
                                // Released by onDataReady or by the timeout; wlanDone tells which
                                // one fired, and data that came before this wait is not waited for.
                                if (!engine.wlanDone) {
                                    BackupEngine.LOCK.wait();
                                }
                             } catch (InterruptedException e) {
                                 e.printStackTrace();
                            }
                        }
                        Logger.logDebug("onekey_transferBackupEngine","wlangetinfo continue"+engine.wlanDone);
                        // After a timeout there is no data, so the item gets no file and stays
                        // unpicked, as when Wi-Fi backup is not supported.
                        if (engine.wlanDone) {
                            // The item size is a fixed 1024 * 512 = 524288 bytes, not measured
                            // from the file.
                            wlan.filePath = wlanComposer.getDirectory()+ File.separator+"wlan";
                            engine.counts[11] = 1;
                            wlan.isCheck = true;
                            wlan.fileSize = 1024*512;
                            // Slot 8 also counts the Wi-Fi item.
                            engine.counts[8]++;
                        }
                    }else {
                        engine.counts[11] = 0;
                    }
                    Logger.logDebug("onekey_transferBackupEngine","wlaninfo   filePath  "+wlan.filePath+"  file ischeck   "+wlan.isCheck);
                    this.engine.itemInfos.put(11,wlan);
                }
                Logger.logDebug("onekey_transferBackupEngine", "run: getcount:   " + this.engine.counts[c.getType()] + "    composer type ："+c.getType());
            }
            try {
                // An interrupted sleep is only logged, and the counts are still reported.
                sleep(200);
            } catch (InterruptedException e2) {
                e2.printStackTrace();
                Logger.logDebug("onekey_transferBackupEngine", "InterruptedException=" + e2.toString());
            }

            if (this.engine.listener!= null) {
                Logger.logDebug("onekey_transferBackupEngine", "mBackupGetCountListner onGetCount ");
                // The listener gets the engine's own array, not a copy, on this worker thread.
                this.engine.listener.onGetCount(this.engine.counts);
            }
            Logger.logDebug("onekey_transferBackupEngine", "run end");
        }else {
            BackupResult result;
            try {
                result = BackupResult.Fail;
                Logger.logDebug("onekey_transferBackupEngine", "BackupThread begin...mBackupComposerList.size" + this.engine.selectedComposers.size());
                // With nothing selected, the run goes straight to Success and onFinishBackup.
                if (this.engine.selectedComposers.size() > 0) {
                    // Totals are computed here, so percents cover only the selected composers of
                    // types 0 to 2.
                    this.engine.computeTotal();
                    for (Composer c : this.engine.selectedComposers) {
                        // An interrupt during this pause leaves the whole loop through the outer
                        // catch.
                        sleep(200);
                        Logger.logDebug("onekey_transferBackupEngine", "BackupThread->composer:" + c.getType() + " start...");
                        // Among the other types only type 11 is handled; a selected setting
                        // composer, or any other type, gets no calls in this pass.
                        if (c.getType() != 0 && c.getType() != 1 && c.getType() != 2) {
                            //wifi 备份
                            if( c.getType() ==11 ){

                                if(!c.isCancelled()){
                                    c.onStart();
                                    // The Wi-Fi composer writes in a single composeNext call, not
                                    // a loop.
                                    c.composeNext();
                                }
                                c.onEnd();
                            }
                        }else {
                            if(!c.isCancelled()){
                                c.onStart();
                                // The cancelled check stops the loop between items, but onEnd
                                // still runs on each composer.
                                while (!c.isAfterLast() && !this.engine.cancelled) {
                                    c.composeNext();
                                }
                            }
                            c.onEnd();

                        }
                        Logger.logDebug("onekey_transferBackupEngine", "BackupThread-> composer:" + c.getType() + " finish");
                    }
                }
                // The result is only logged. A listener learns of a cancel only because no
                // onFinishBackup arrives.
                if (this.engine.cancelled) {
                    result = BackupResult.Cancel;
                } else {
                    result = BackupResult.Success;
                }
                Logger.logDebug("onekey_transferBackupEngine", "BackupThread run all finish, result:" + result);
                if (this.engine.listener != null && !this.engine.cancelled) {
                    Logger.logDebug("onekey_transferBackupEngine", "test   onFinishBackup");
                    this.engine.listener.onFinishBackup();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logDebug("onekey_transferBackupEngine", "exception" + e.toString());
                // The run still ends with the listener's finish signal, so the caller does not
                // wait for it forever; the composers after the failed one write nothing.
                if (this.engine.listener != null && !this.engine.cancelled) {
                    this.engine.listener.onFinishBackup();
                }
            }
        }
    }
}
