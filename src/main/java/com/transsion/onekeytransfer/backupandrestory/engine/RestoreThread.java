/*
 * Runs one restore type on its own thread. After a successful init, types 0 to 2 compose item by
 * item until done or cancelled, then report onComposerDone(type, true). Type 8 applies each
 * setting whose path the engine holds; if Wi-Fi is restored, it blocks on LOCK until wlanDone
 * before reporting. A thrown exception reports the type as failed unless the run was cancelled.
 */
package com.transsion.onekeytransfer.backupandrestory.engine;

import android.os.Message;

import com.transsion.onekeytransfer.backupandrestory.composer.Composer;
import com.transsion.onekeytransfer.backupandrestory.composer.SettingRestoreComposer;
import com.transsion.onekeytransfer.backupandrestory.log.Logger;

/**
 * Restores a single composer's data; onEnd runs even when init returns false.
 */
public class RestoreThread extends Thread {
    final RestoreEngine engine;
    private Composer composer;

    RestoreThread(RestoreEngine engine, Composer composer) {
        this.engine = engine;
        this.composer = composer;
    }

    @Override
    public void run() {
        // Thread.run does nothing for a thread made without a Runnable, so this call has no
        // effect.
        super.run();
        Logger.logDebug("onekey_transfer/RestoreEngine", "RestoreThread composer: type" + this.composer.getType() + " start..");
        try {
            // When init returns false, no onComposerDone is sent for this type.
            if (this.composer.init()) {
                this.composer.onStart();
                if (this.composer.getType() == 0 || this.composer.getType() == 1 || this.composer.getType() == 2) {
                    while (!this.composer.isAfterLast() && !this.engine.cancelled) {
                        this.composer.composeNext();
                    }
                    // A cancelled run sends no completion for the type.
                    if (this.engine.listener != null && !this.engine.cancelled) {
                        Logger.logDebug("onekey_transfer/RestoreEngine", "mRestoreDoneListner!= null");
                        this.engine.listener.onComposerDone(this.composer.getType(), true);
                    }
                }
                // Skipped entirely when cancelled, so no setting is applied and nothing is
                // reported.
                if (this.composer.getType() == 8 && !this.engine.cancelled) {
                    SettingRestoreComposer settingComposer = (SettingRestoreComposer) this.composer;
                    settingComposer.setWlanListener(this.engine);
                    if (this.engine.ringtonePath != null) {
                        Logger.logDebug("onekey_transfer/RestoreEngine", "test  setRingtone");
                        // The boolean results of these three steps do not change what is reported.
                        if (settingComposer.setRingtone(this.engine.ringtonePath,9)) {
                        }
                    }
                    if (this.engine.wallpaperPath != null) {
                        Logger.logDebug("onekey_transfer/RestoreEngine", "test  setWallpaper");
                        if (settingComposer.restoreWallpaper(this.engine.wallpaperPath)) {
                        }
                    }
                    if (this.engine.lockWallpaperPath != null) {
                        Logger.logDebug("onekey_transfer/RestoreEngine", "test  setlockWallpaper");
                        if (settingComposer.restoreLockWallpaper(this.engine.lockWallpaperPath)) {
                        }
                    }
                    if(this.engine.wlanPath != null){
                        // Without support, Wi-Fi is not restored, message 12 shows a toast on the
                        // handler's thread, and the type reports at once.
                        if(!SettingRestoreComposer.isXcloudWifiSupport){
                            this.engine.wlanSelected = false;
                            Message msg = this.engine.handler.obtainMessage();
                            msg.what = 12;
                            this.engine.handler.sendMessage(msg);
                        }else{
                            this.engine.wlanSelected = true;
                            Logger.logDebug("onekey_transfer/RestoreEngine","test  setwlan");
                            settingComposer.restoreWlan(this.engine.wlanPath);
                            // Arms a 20 second timeout, so the wait below ends even if no result
                            // comes.
                            engine.handler.sendEmptyMessageDelayed(11,20000);
                        }
                    }
                    if (this.engine.listener != null && !this.engine.cancelled) {
                        Logger.logDebug("onekey_transfer/RestoreEngine", "mRestoreDoneListner!=null");
                        if (engine.wlanSelected) {
                            if (this.engine.listener != null) {
                                synchronized (RestoreEngine.LOCK){
                                    // The result and the timeout both set wlanDone, so a result
                                    // that came before this wait is not waited for again.
                                    while (!this.engine.wlanDone) {
                                        // An interrupt here goes to the outer catch, and the type
                                        // is reported as failed.
                                        RestoreEngine.LOCK.wait();
                                    }
                                }
                                if(!this.engine.wlanDone){
                                }
                                // Reports success whether wlanDone came from a result or from the
                                // timeout.
                                this.engine.listener.onComposerDone(this.composer.getType(), true);
                            }
                        } else {
                            Logger.logDebug("onekey_transfer/RestoreEngine", "no select wlan restore");
                            if (this.engine.listener != null) {
                                this.engine.listener.onComposerDone(this.composer.getType(), true);
                            }
                        }
                    }
                }
            }
            Logger.logDebug("onekey_transfer/RestoreEngine", "type  " + this.composer.getType() + "   finish ");
            try {
                // An interrupted pause is only logged, and onEnd still runs.
                sleep(200);
            } catch (InterruptedException e2) {
                e2.printStackTrace();
                Logger.logDebug("onekey_transfer/RestoreEngine", "type " + this.composer.getType() + "  thread  exception" + e2.toString());
            }
            this.composer.onEnd();
            // Clears the Wi-Fi listener given to the setting composer above.
            if (this.composer instanceof SettingRestoreComposer) {
                ((SettingRestoreComposer) this.composer).setWlanListener(null);
            }
            Logger.logDebug("onekey_transfer/RestoreEngine", "type  " + this.composer.getType() + "  test onend ");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logDebug("onekey_transfer/RestoreEngine", "thread  exception" + e.toString());
            // The type ends as failed and its composer is still ended, as on the normal path.
            if (this.engine.listener != null && !this.engine.cancelled) {
                this.engine.listener.onComposerDone(this.composer.getType(), false);
            }
            this.composer.onEnd();
        }
    }
}
