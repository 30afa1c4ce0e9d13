/*
 * Runs a backup in two passes over five composers. setupComposers builds the list and starts a
 * counting BackupThread, which fills counts and itemInfos and hands counts to the listener.
 * startBackup then turns the caller's per-slot counts into a selection and starts a second
 * BackupThread that writes the data, with progress arriving through onItemProgress. The threads,
 * BackupHandler and the Wi-Fi composer's callback share this object's fields and the static LOCK;
 * LOCK holds the counting pass until Wi-Fi data is ready or a 20 second timeout fires. The backup
 * path must be set before setupComposers, because each composer takes it when it is added.
 */
package com.transsion.onekeytransfer.backupandrestory.engine;

import android.content.Context;
import android.os.Handler;

import com.transsion.onekeytransfer.backupandrestory.listener.BackupListener;
import com.transsion.onekeytransfer.backupandrestory.listener.EngineListener;
import com.transsion.onekeytransfer.backupandrestory.composer.CallLogBackupComposer;
import com.transsion.onekeytransfer.backupandrestory.composer.Composer;
import com.transsion.onekeytransfer.backupandrestory.composer.ContactBackupComposer;
import com.transsion.onekeytransfer.backupandrestory.composer.SettingBackupComposer;
import com.transsion.onekeytransfer.backupandrestory.composer.SmsComposer;
import com.transsion.onekeytransfer.backupandrestory.composer.WlanBackupComposer;
import com.transsion.onekeytransfer.backupandrestory.composer.WlanDataCallback;
import com.transsion.onekeytransfer.backupandrestory.log.Logger;
import com.transsion.onekeytransfer.widget.ListItemInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class BackupEngine implements EngineListener, WlanDataCallback {
    /**
     * Static, so every BackupEngine instance, BackupHandler and BackupThread synchronize on the
     * same monitor.
     */
    final static Object LOCK = new Object();
    ArrayList<Composer> composers = new ArrayList<>();
    ArrayList<Composer> selectedComposers = new ArrayList<>();
    /**
     * Indexed by slot. Slots 0 to 2 and 11 hold the counts for those composer types, and 9, 10 and
     * 13 flag ringtone, wallpaper and lock wallpaper. Slot 8 sums the setting and Wi-Fi items
     * found; the counting pass does not write the other slots.
     */
    int[] counts = new int[14];
    boolean cancelled;
    BackupListener listener;
    /**
     * True once Wi-Fi data has arrived; the timeout in BackupHandler clears it.
     */
    boolean wlanDone;
    /**
     * Keyed by the same slots as counts: 9, 10, 11 and 13.
     */
    public HashMap<Integer,ListItemInfo> itemInfos = new HashMap<>();
    private int totalCount;
    private int processedCount;
    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * creates the engine, and that thread must have one.
     */
    Handler handler = new BackupHandler(this);
    private String backupPath;
    private Context context;

    public BackupEngine(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Null composers are skipped. Each other composer takes backupPath now, so a later
     * setBackupPath does not reach composers already added.
     */
    private void addComposer(Composer composer) {
        if (composer != null) {
            composer.setDirectory(backupPath);
            this.composers.add(composer);
        }
    }

    @Override
    public void onDataReady() {
        // WlanBackupComposer calls this once its data is ready. The flag is set under the lock, so
        // the counting thread sees it when it wakes.
        synchronized (LOCK) {
            Logger.logInfo("onekey_transferBackupEngine", "onFinishBackupWlan  wlanbackup lock notify");
            LOCK.notify();
            this.wlanDone = true;
        }
    }

    @Override
    public void onError(int type, int errorCode) {
    }

    @Override
    public void onItemProgress(int type) {
        this.processedCount++;
        // Reports only on every hundredth item, and only once computeTotal has set a positive
        // total. With 1200 items the listener hears 8, 16 and so on up to 100 at items 100, 200
        // through 1200. The listener must be set, since there is no null check.
        if (this.processedCount % 100 == 0 && this.totalCount > 0) {
            this.listener.onPercent(this.processedCount * 100 / this.totalCount);
            Logger.logDebug("onekey_transferBackupEngine", "type   percent   " + type + "   " + ((this.processedCount * 100) / this.totalCount));
        }
    }

    @Override
    public void onPercent(int type, int per) {
    }

    public final void setListener(BackupListener listener) {
        this.listener = listener;
    }

    public void setBackupPath(String path) {
        this.backupPath = path;
    }

    /**
     * Copies slots 0, 1, 2, 7 and 11, in that order, into five slots that match the composer order
     * in setupComposers. For example, an input with 3, 0 and 5 in slots 0 to 2, 1 in slot 7 and 0
     * in slot 11 gives {3,0,5,1,0}. Slots that a shorter input lacks stay 0.
     */
    public int[] filterCounts(int[] mCounts) {
        int[] tmpCounts = new int[5];
        int j = 0;
        for (int i = 0; i < mCounts.length; i++) {
            if (i <= 2) {
                tmpCounts[j] = mCounts[i];
                Logger.logDebug("onekey_transferBackupEngine", "backup " + tmpCounts[j]);
                j++;
            } else if (i == 7) {
                tmpCounts[j] = mCounts[i];
                j++;
            } else if (i == 11) {
                tmpCounts[j] = mCounts[i];
                j++;
            }
        }
        return tmpCounts;
    }

    /**
     * Setting cancelled to true makes the backup loop skip onStart for composers not yet begun;
     * nothing happens when no composers exist.
     */
    public final void cancel() {
        if (this.composers != null && this.composers.size() > 0) {
            for (Composer c : this.composers) {
                c.setCancelled(true);
            }
            this.cancelled = true;
        }
    }

    /**
     * Adds the composer at position i when filtered slot i is positive, so slot 7 picks the fourth
     * composer and slot 11 the fifth; the example {3,0,5,1,0} picks positions 0, 2 and 3.
     * setupComposers must run first or get(i) fails. The list is appended to and not cleared, and
     * the result is always true.
     */
    public boolean selectComposers(int[] allSelectedCounts) {
        int[] mCounts = filterCounts(allSelectedCounts);
        for (int i = 0; i < mCounts.length; i++) {
            if (mCounts[i] > 0) {
                Logger.logDebug("onekey_transferBackupEngine", "setBackupList   getModuleType:" + this.composers.get(i).getType());
                this.selectedComposers.add(this.composers.get(i));
            }
        }
        return true;
    }

    public void setupComposers() {
        if (this.composers != null) {
            this.composers.clear();
            Logger.logDebug("onekey_transferBackupEngine", "clear composer");
        }
        Logger.logDebug("onekey_transferBackupEngine", "setupComposer begin...");
        // The order of these five calls fixes the positions that selectComposers relies on.
        addComposer(new ContactBackupComposer(this.context, this));
        addComposer(new CallLogBackupComposer(this.context, this));
        addComposer(new SmsComposer(this.context, this));
        addComposer(new SettingBackupComposer(this.context, this));
        addComposer(new WlanBackupComposer(this.context,this));
        new BackupThread(this,true).start();//获取总量
    }

    public void startBackup(int[] counts) {
        if (selectComposers(counts)) {
            new BackupThread(this,false).start();//执行备份

        }
    }

    /**
     * Only types 0, 1 and 2 add to the total used for percents; other types add nothing.
     */
    public void computeTotal() {
        this.totalCount = 0;
        if (this.selectedComposers.size() > 0) {
            for (Composer c : this.selectedComposers) {
                if (c.getType() == 0 || c.getType() == 2 || c.getType() == 1) {
                    this.totalCount += c.getCount();
                }
            }
        }
        Logger.logDebug("onekey_transferBackupEngine", "getGenenral " + this.totalCount);
    }
    public void destroy() {
        Logger.logDebug("onekey_transferBackupEngine", "destroy");
        // Detaches the engine as the Wi-Fi callback, then ends each composer, including ones that
        // never started.
        for (int i = 0; i < this.composers.size(); i++) {
            if(this.composers.get(i) instanceof WlanBackupComposer){
                Logger.logDebug("onekey_transferBackupEngine", "set callback null");
                ((WlanBackupComposer) this.composers.get(i)).setCallback(null);
            }
            this.composers.get(i).onEnd();
            Logger.logDebug("onekey_transferBackupEngine", "composer " + i + "     destroy composer");
        }
    }
}
