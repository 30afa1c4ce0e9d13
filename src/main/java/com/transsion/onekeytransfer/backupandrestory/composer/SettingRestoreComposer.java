/*
 * Restores device settings from backup files, each through a public method given a file path:
 * Wi-Fi networks, ringtone, home wallpaper and lock-screen wallpaper. init registers this object
 * as the application's callback and onEnd clears it. onRestoreResult forwards its boolean to the
 * listener set through setWlanListener. Ringtone restore first looks the file up in the external
 * audio media store; when it is not found, a MediaScanThread is started and its listener calls
 * applyRingtoneUri later, so the ringtone can be applied after setRingtone has returned. Several
 * branches depend on the product brand property and the SDK level.
 */
package com.transsion.onekeytransfer.backupandrestory.composer;

import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.transsion.onekeytransfer.TransferApplication;
import com.transsion.onekeytransfer.backupandrestory.model.WlanData;
import com.transsion.onekeytransfer.backupandrestory.listener.EngineListener;
import com.transsion.onekeytransfer.backupandrestory.log.Logger;
import com.transsion.onekeytransfer.util.ReflectHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class SettingRestoreComposer extends Composer
        implements com.transsion.onekeytransfer.backupandrestory.receiver.WlanResultListener {
    /**
     * Package-private so MediaScanThread and ScanCompletedListener log under the same tag.
     */
    final static String TAG = "onekey_transferSettingRestoreComposer";
    /**
     * Both flags are read once when the class loads and are true only when the property text is
     * exactly "1".
     */
    public static final boolean isXcloudWifiSupport = ReflectHelper.getSystemProperty("ro.xcloud_wifi_support").equals("1");
    private final static boolean isRlkXthemeAdvancedSupport = ReflectHelper.getSystemProperty("ro.rlk_xtheme_advanced_support").equals("1");

    /**
     * Stays null until setWlanListener is called, and while null, onRestoreResult drops results.
     */
    private WlanResultListener wlanListener;

    /**
     * Stores the backup path in the inherited directory field; the restore methods below each take
     * their own path argument instead of reading it.
     */
    public SettingRestoreComposer(Context context, String path, EngineListener reporter) {
        super(context);
        setReporter(reporter);
        directory = path;
    }

    /**
     * composeNext always reports success and isAfterLast never reports the end, so the actual
     * restoring happens only in the public restore methods.
     */
    @Override
    public boolean composeNext() {
        return true;
    }

    @Override
    public boolean isAfterLast() {
        return false;
    }

    /**
     * Must be paired with onEnd, which sets the application callback back to null.
     */
    @Override
    public boolean init() {
        TransferApplication.getInstance().setCallback(this);
        return true;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public int getType() {
        return 8;
    }

    /**
     * Runs the base cleanup first, then clears the callback registered in init.
     */
    @Override
    public void onEnd() {
        super.onEnd();
        Logger.logDebug(TAG, "onEnd()");
        TransferApplication.getInstance().setCallback(null);
    }

    /**
     * Backup results are ignored because this composer only restores.
     */
    @Override
    public void onBackupResult(String result) {

    }

    @Override
    public void onRestoreResult(boolean result) {
        Logger.logDebug(TAG, "onRestoreWlanResult result :" + result);
        if (wlanListener != null) {
            wlanListener.onWlanResult(result);
        }
    }

    public void setWlanListener(WlanResultListener listener) {
        this.wlanListener = listener;
    }

    /**
     * Reads the whole file as JSON, parses it into a WlanData list and broadcasts it. It returns
     * false for an empty file and for any exception, such as a missing file or bad JSON.
     */
    public boolean restoreWlan(String path) {
        Logger.logDebug(TAG, "setWlan");
        boolean result = false;
        Intent intent = new Intent("android.net.wifi.RESTORE");
        File file;
        try {
            file = new File(path);
            StringBuffer buffer = new StringBuffer();
            // Each line gets "\n" appended, so a file holding "[...]" with no final newline
            // becomes "[...]\n", and Gson ignores that trailing whitespace.
            BufferedReader buffer_read = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String line = buffer_read.readLine();
            while (line != null) {
                buffer.append(line + "\n");
                line = buffer_read.readLine();
            }
            buffer_read.close();
            Logger.logDebug(TAG, "data length: " + buffer.length());
            if (!TextUtils.isEmpty(buffer)) {
                // A named TypeToken subclass keeps List<WlanData> as the target type at runtime.
                ArrayList<WlanData> wlanDatas = new Gson().fromJson(buffer.toString(), new WlanDataListType(this).getType());
                Logger.logDebug(TAG, "implementComposeOneEntity: " + wlanDatas.size());
                // The extra carries the list's toString output, so its text format is whatever
                // WlanData.toString gives, not the original JSON.
                intent.putExtra("RESTORE_RECOVER_DATA", wlanDatas.toString());
                mContext.sendBroadcast(intent);
                // True means only that the broadcast went out; no outcome is awaited here.
                result = true;
            }

        } catch (Exception e) {
            Logger.logDebug(TAG, "Exception:" + e.toString());
            e.printStackTrace();
        }
        Logger.logDebug(TAG, "setwlan  result" + result);
        return result;
    }

    /**
     * Always returns true, whether the ringtone is applied now, later from a scan callback, or not
     * at all; type is only logged.
     */
    public boolean setRingtone(String path, int type) {
        Logger.logDebug(TAG, "setRingtone  " + path + "type  " + type);

        // An unindexed file yields null and is scanned first, so applyRingtoneUri then runs from
        // the scanner callback, not on this thread.
        Uri uri = findMusicUri(new File(path));
        if (uri == null) {
            scanAudioFile(path);
        } else {
            applyRingtoneUri(uri);
        }
        return true;
    }

    /**
     * Finds the media-store row whose DATA column equals the file's absolute path by scanning
     * every external audio row in order. It returns the first match as a content uri, or null.
     */
    private Uri findMusicUri(File musicFile) {
        Logger.logDebug(TAG, "getMusicID");
        if (musicFile == null) {
            Logger.logDebug(TAG, "getMusicID  musicFile==null");
            return null;
        }
        ContentResolver cr = mContext.getContentResolver();
        String str = musicFile.getAbsolutePath();
        String[] columns = new String[]{
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA
        };
        Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
        int id = -1;
        // A null cursor or an empty result leaves id at -1, which gives a null return.
        if (str != null && cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                String filename = cursor.getString(1);
                // Case is ignored: "/sdcard/Tone.mp3" matches a row holding "/SDCARD/tone.MP3".
                if (filename.equalsIgnoreCase(str)) {
                    id = (int) cursor.getLong(0);
                    break;
                }
            } while (cursor.moveToNext());
        }

        if (cursor != null)
            cursor.close();
        Logger.logDebug(TAG, "getMusicID  musicFile id" + id);
        // For example, id 42 becomes the external audio uri with "/42" appended.
        if (id != -1) {
            return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
        } else {
            return null;
        }
    }

    /**
     * Marks the media row as a ringtone, then makes it the default ringtone. It runs either on the
     * setRingtone caller's thread or on the thread the scanner callback uses.
     */
    public void applyRingtoneUri(Uri uri) {
        ContentResolver cr = mContext.getContentResolver();
        try {
            ContentValues values = new ContentValues(1);
            values.put(MediaStore.Audio.Media.IS_RINGTONE, "1");
            cr.update(uri, values, null, null);
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
            Logger.logDebug(TAG, "ex " + e.toString());

        }

        // Brand is compared case-insensitively against two values. Only for those brands above
        // Android M is a second ringtone type set as well.
        if (ReflectHelper.getSystemProperty("ro.product.brand").equalsIgnoreCase("Infinix") || ReflectHelper.getSystemProperty("ro.product.brand").equalsIgnoreCase("tecno")) {
            // This branch and the other-brand branch have the same effect: only TYPE_RINGTONE is
            // set.
            if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.M) {
                Logger.logDebug(TAG, " <= android M");
                RingtoneManager.setActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_RINGTONE,
                        uri);
            } else {
                Logger.logDebug(TAG, " android N");
                RingtoneManager.setActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_RINGTONE,
                        uri);
                RingtoneManager.setActualDefaultRingtoneUri(mContext, 32,
                        uri);

            }
        } else {
            RingtoneManager.setActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_RINGTONE,
                    uri);
            Logger.logDebug(TAG, "other brand ");
        }

    }

    /**
     * Sets the home wallpaper from the image file and returns whether the stream was applied and
     * closed without error.
     */
    public boolean restoreWallpaper(String path) {

        Logger.logDebug(TAG, "setwallpaer");
        WallpaperManager wallmanager = WallpaperManager.getInstance(mContext);
        FileInputStream inp = null;
        boolean result = false;
        try {
            inp = new FileInputStream(path);
            // Any failure here leaves result false, and the stream is still closed in finally.
            wallmanager.setStream(inp);

            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
            Logger.logDebug(TAG, "exception " + e.toString());
        } finally {
            // If opening failed, inp is null and control reaches the log below with false.
            // Otherwise the return inside ends the method, and the final log runs only when close
            // throws.
            if (inp != null) {
                try {
                    inp.close();
                    // the stream closed cleanly, so the result stands
                    return result;
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.logDebug(TAG, "ioexcep" + e.toString());
                    result = false;
                }
            }
        }
        Logger.logDebug(TAG, "setWallpaper   result" + result);
        return result;
    }

    /**
     * Sets the lock-screen image from the file, either through WallpaperManager or by copying it
     * to a fixed system path, depending on brand and SDK.
     */
    public boolean restoreLockWallpaper(String path) {
        FileInputStream inp = null;
        FileOutputStream out = null;
        boolean result = true;

        Logger.logDebug(TAG, "setlockWall");
        // Other brands skip the whole block and return the initial true without writing anything.
        if (ReflectHelper.getSystemProperty("ro.product.brand").equalsIgnoreCase("Infinix") || ReflectHelper.getSystemProperty("ro.product.brand").equalsIgnoreCase("TECNO")) {
            try {

                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M) {
                    inp = new FileInputStream(path);
                    // Above Android M, FLAG_LOCK targets only the lock screen; the null crop hint
                    // uses the whole image and true allows it to be backed up.
                    WallpaperManager.getInstance(mContext).setStream(inp, null, true, WallpaperManager.FLAG_LOCK);

                    Logger.logDebug(TAG, "android N set ls lockwallpaper success");
                } else {
                    // Up to Android M the image is copied byte for byte to a fixed file instead.
                    // The path depends on brand, the advanced-support flag and whether the SDK is
                    // below Lollipop.
                    inp = new FileInputStream(path);

                    if (ReflectHelper.getSystemProperty("ro.product.brand").equalsIgnoreCase("Infinix")) {
                        Logger.logDebug(TAG, "XTHEME_ADVANCED_SUPPORT  " + isRlkXthemeAdvancedSupport);
                        if (isRlkXthemeAdvancedSupport) {
                            out = new FileOutputStream("/data/data/com.android.systemui/files/lock_wallpaper.png");
                        } else {
                            out = new FileOutputStream("/data/data/com.reallytek.gallery/files/lock_wallpaper.png");
                        }
                    } else if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                        out = new FileOutputStream("/data/data/com.reallytek.gallery/files/lock_wallpaper.png");

                    } else {
                        out = new FileOutputStream("/data/local/wallpaper/keyguard_wallpaper.png");
                    }

                    // Copies in chunks of up to 1 MiB (1,048,576 bytes), writing only the n bytes
                    // read, so a 1.5 MiB file could go out as 1 MiB and then 0.5 MiB.
                    byte[] b = new byte[1024 * 1024];
                    int n = 0;
                    while ((n = inp.read(b)) != -1) {
                        out.write(b, 0, n);
                    }
                    Logger.logDebug(TAG, "android M set ls lockwallpaper success");
                }
            } catch (FileNotFoundException e) {
                result = false;
                e.printStackTrace();
                Logger.logDebug(TAG, "FileNotFoundException set ls lockwallpaper fail");
            } catch (IOException e) {
                result = false;
                e.printStackTrace();
                Logger.logDebug(TAG, "IOException set ls lockwallpaper fail");
            } catch (Exception e) {
                result = false;
                e.printStackTrace();
                Logger.logDebug(TAG, " Exception set ls lockwallpaper fail");
            } finally {
                // Output is closed before input; if both close cleanly, the return below ends the
                // method with the result set above.
                try {

                    if (out != null) out.close();
                    if (inp != null) inp.close();
                    // both streams closed cleanly, so the result stands
                    Logger.logDebug(TAG, "setLockWallpaper   result" + result);
                    return result;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Reached only when a close threw, which turns the result false even after a
            // successful copy.
            result = false;
            Logger.logDebug(TAG, "setLockWallpaper   result" + result);

        }
        return result;
    }

    /**
     * A null path is ignored; any other call starts a new scan thread and returns at once without
     * waiting for it.
     */
    public void scanAudioFile(String apth) {
        if (apth != null) {
            new MediaScanThread(this, apth).start();
        }
    }

}
