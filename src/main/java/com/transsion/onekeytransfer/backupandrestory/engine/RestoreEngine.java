/*
 * Restores data from one folder, one type per request. Each startComposer call for type 0, 1, 2 or
 * 8 creates the matching composer on dataPath, keeps it for cancel and starts its own
 * RestoreThread, so several types can run at once; any other type is ignored. The type 8 thread
 * reads the ringtone, wallpaper, lock wallpaper and Wi-Fi paths held here, so they must be set
 * before startComposer(8). The end of a Wi-Fi restore reaches that thread through onWlanResult or
 * through RestoreHandler's timeout. Both set wlanDone under the static LOCK.
 */
package com.transsion.onekeytransfer.backupandrestory.engine;

import android.content.Context;
import android.os.Handler;

import com.transsion.onekeytransfer.backupandrestory.listener.EngineListener;
import com.transsion.onekeytransfer.backupandrestory.listener.RestoreListener;
import com.transsion.onekeytransfer.backupandrestory.composer.CallLogRestoreComposer;
import com.transsion.onekeytransfer.backupandrestory.composer.Composer;
import com.transsion.onekeytransfer.backupandrestory.composer.ContactRestoreComposer;
import com.transsion.onekeytransfer.backupandrestory.composer.SettingRestoreComposer;
import com.transsion.onekeytransfer.backupandrestory.composer.SmsRestoreComposer;
import com.transsion.onekeytransfer.backupandrestory.composer.WlanResultListener;
import com.transsion.onekeytransfer.backupandrestory.log.Logger;

import java.util.ArrayList;
import java.util.Iterator;

public class RestoreEngine implements EngineListener, WlanResultListener {
    /**
     * Static and separate from BackupEngine's lock; RestoreHandler and every RestoreThread share
     * it.
     */
    final static Object LOCK = new Object();
    /**
     * Only the type 8 thread reads these four paths, and a null path skips that item.
     */
    String ringtonePath;
    String wallpaperPath;
    String lockWallpaperPath;
    String wlanPath;
    /**
     * Set by the type 8 thread. When true, that thread waits for wlanDone before it reports.
     */
    boolean wlanSelected;
    boolean wlanDone;
    private ArrayList<Composer> composers = new ArrayList<>();
    boolean cancelled;
    RestoreListener listener;
    Handler handler = new RestoreHandler(this);
    private String dataPath;
    Context context;

    public RestoreEngine(Context context, String restorePath) {
        this.context = context.getApplicationContext();
        this.dataPath = restorePath;
    }

    public void cancel() {
        Logger.logError("onekey_transfer/RestoreEngine", "cancel");
        // The flag is set before the composers are marked, so running threads stop between items
        // even while the list is being walked.
        cancelled = true;
        if (composers != null) {
            Iterator<Composer> iter = composers.iterator();
            while (iter.hasNext()) {
                iter.next().setCancelled(true);
            }
        }
    }

    @Override
    public void onError(int type, int errorCode) {
        Logger.logDebug("onekey_transfer/RestoreEngine", "type  " + type + "errorcode " + errorCode);
        // Type 8 errors are not forwarded, and other types end as failed. The listener must be
        // set, as it is used without a null check.
        if (type != 8) {
            listener.onComposerDone(type, false);
        }
    }

    @Override
    public void onItemProgress(int type) {
    }

    @Override
    public void onPercent(int type, int per) {
        Logger.logDebug("onekey_transfer/RestoreEngine", "type   percent   " + type + "    " + per);
        if (listener != null) {
            listener.onPercent(type, per);
        }
    }

    public void setListener(RestoreListener listener) {
        this.listener = listener;
    }

    public void setRingtonePath(String path) {
        Logger.logDebug("onekey_transfer/RestoreEngine", "setting path");
        ringtonePath = path;
    }

    /**
     * Any result, true or false, releases the waiting type 8 thread; the value is only logged.
     */
    @Override
    public void onWlanResult(boolean result) {
        Logger.logDebug("onekey_transfer/RestoreEngine", "onfinishedwlan result" + result);
        synchronized (LOCK) {
            wlanDone = true;
            LOCK.notify();
        }
    }

    public void startComposer(int type) {
        Composer composer;
        switch (type) {
            case 0:
                composer = new ContactRestoreComposer(this.context, dataPath, this);
                if (composers != null) {
                    composers.add(composer);
                }
                new RestoreThread(this, composer).start();
                break;
            case 1:
                composer = new CallLogRestoreComposer(this.context, dataPath, this);
                if (composers != null) {
                    composers.add(composer);
                }
                new RestoreThread(this, composer).start();
                break;
            case 2:
                composer = new SmsRestoreComposer(this.context, dataPath, this);
                if (composers != null) {
                    composers.add(composer);
                }
                new RestoreThread(this, composer).start();
                break;
            case 8:
                composer = new SettingRestoreComposer(this.context, dataPath, this);
                if (composers != null) {
                    composers.add(composer);
                }
                new RestoreThread(this, composer).start();
                break;
        }
    }

    public void setWallpaperPath(String wallpaperPath) {
        this.wallpaperPath = wallpaperPath;
    }

    public void setLockWallpaperPath(String lockWallpaperPath) {
        this.lockWallpaperPath = lockWallpaperPath;
    }

    public void setWlanPath(String path){
        this.wlanPath = path;
    }
}
