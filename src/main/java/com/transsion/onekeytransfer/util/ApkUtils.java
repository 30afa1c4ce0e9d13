/*
 * Helpers for APK files and installed apps: extract an archive's icon to a PNG under a temp folder
 * on external storage, read an archive's package name, list launchable user apps for the sending
 * page, compare an archive's version with a list of package infos, and produce a Transfer.apk
 * copy. The copy comes from the app's assets when present, otherwise from the app's own installed
 * APK. Two static lock objects serialize app queries and stream copies across threads.
 */
package com.transsion.onekeytransfer.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;

import com.transsion.onekeytransfer.backupandrestory.log.Logger;
import com.transsion.onekeytransfer.widget.ListItemInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ApkUtils {

    /**
     * Held for all of queryInstalledApps, so concurrent callers build their lists one after
     * another.
     */
    static final Object appQueryLock = new Object();
    /**
     * Held by copyStream for the whole copy, so two copies through it never overlap, even when
     * they target different files.
     */
    static final Object assetCopyLock = new Object();
    static String TAG = "ApkUtils";

    /**
     * extract icon for apk file
     *
     * @param file apk file to extract icon
     * @return icon file path.
     */
    public static String extractIconToFile(Context context, File file) {
        // Icons go into the hidden .drawable folder under OneKeyTransferTemp at the root of
        // external storage, named after the APK with the extension replaced, so "Game.apk" becomes
        // "Game.PNG".
        String tempDir = Environment.getExternalStorageDirectory().getPath() + File.separator + "OneKeyTransferTemp";
        String iconName = FileTypeUtils.getFileNameWithoutExtension(file.getName()) + ".PNG";
        File iconFile = new File(tempDir + File.separator + ".drawable", iconName);
        FileOutputStream fos = null;
        Bitmap bm = null;
        try {
            // An earlier icon of the same name is deleted and an empty file recreated, so a stale
            // image is never kept; when the archive cannot be parsed the file stays empty.
            if (!iconFile.exists()) {
                iconFile.getParentFile().mkdirs();
                iconFile.createNewFile();
            } else {
                iconFile.delete();
                iconFile.createNewFile();
            }

            fos = new FileOutputStream(iconFile);
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageArchiveInfo(file.getAbsolutePath(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                ApplicationInfo appInfo = pi.applicationInfo;
                // loadIcon resolves resources through these paths, so pointing them at the archive
                // lets it read the icon of an APK that is not installed.
                appInfo.sourceDir = file.getAbsolutePath();
                appInfo.publicSourceDir = file.getAbsolutePath();
                Drawable drawable = appInfo.loadIcon(pm);
                // A BitmapDrawable gives its bitmap; any other drawable (adaptive or vector) is
                // drawn onto a new bitmap of its own size.
                if (drawable instanceof BitmapDrawable) {
                    bm = ((BitmapDrawable) drawable).getBitmap();
                } else {
                    bm = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    drawable.setBounds(0, 0, bm.getWidth(), bm.getHeight());
                    drawable.draw(new Canvas(bm));
                }
                // PNG is lossless, so the quality value 50 has no effect on the output.
                bm.compress(Bitmap.CompressFormat.PNG, 50, fos);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The bitmap is only needed for the compress call, so it is recycled once the stream
            // is closed.
            if (bm != null && !bm.isRecycled()) {
                bm.recycle();
            }
            // the icon path is returned even when extraction failed
            return iconFile.getAbsolutePath();
        }
    }

    /**
     * Get package name for specified apk file path.
     *
     * @param fileName APK file path
     * @return package name
     */
    public static String getApkPackageName(Context context, String fileName) {
        // Stays null unless the path is non-empty, the file exists and the archive parses, so
        // callers must handle null.
        String packageName = null;
        if (!TextUtils.isEmpty(fileName)) {
            if (new File(fileName).exists()) {
                PackageManager pm = context.getApplicationContext().getPackageManager();
                // Returns null for a null or empty path, a missing file, or an archive that cannot
                // be parsed.
                PackageInfo packageInfo = pm.getPackageArchiveInfo(fileName, PackageManager.GET_ACTIVITIES);
                if (packageInfo != null) {
                    packageName = packageInfo.packageName;
                    Logger.logDebug(TAG, "getPackageName:" + packageName);
                }
            }
        }
        return packageName;
    }

    /**
     * Query all the installed apk's  information. return the information list
     * use by the sending page.
     *
     * @return ArrayList<ListItemInfo>
     */
    public static ArrayList<ListItemInfo> queryInstalledApps(Context context) {
        synchronized (appQueryLock) {
            LogUtils.logDebug(TAG, "query installed app start -----");
            // appList holds the result; installAppNames holds every name already used, including
            // added suffixes, for the duplicate check.
            ArrayList<ListItemInfo> appList = new ArrayList<ListItemInfo>();
            ArrayList<String> installAppNames = new ArrayList<String>();

            int count = 0;
            final PackageManager pm = context.getPackageManager();
            // Get all the installed apps
            final List<ApplicationInfo> packages = pm.getInstalledApplications(0);

            for (final ApplicationInfo appInfo : packages) {
                // current only select user installed App
                if (pm.getLaunchIntentForPackage(appInfo.packageName) != null && !isPreinstalledSystemApp(appInfo)) {
                    String appName = appInfo.loadLabel(pm).toString();
                    // if apk's name equals the AppName don't scan it
                    if (!appName.equals(context.getApplicationInfo().loadLabel(pm))) {
                        // sameName check
                        for (String savedName : installAppNames) {
                            if (appName.equals(savedName)) {
                                LogUtils.logDebug(TAG, "come in same name");
                                int sameNameCount = 0;
                                // A saved name like "Foo-2" yields count 3 while "Foo" yields 0,
                                // so three "Foo" apps give "Foo", "Foo-0" and "Foo-0-1".
                                int index = savedName.lastIndexOf("-");
                                if (index != -1) {
                                    try {
                                        // A suffix that is not a number leaves the count at 0
                                        // through the empty catch, so a saved "Foo-Bar" turns a
                                        // second "Foo-Bar" into "Foo-Bar-0".
                                        sameNameCount = Integer.parseInt(savedName.substring(index + 1)) + 1;
                                    } catch (Exception e) {

                                    }
                                }
                                appName = appName + "-" + sameNameCount;
                            }
                        }
                        // The suffixed name is what gets remembered, so a third app of the same
                        // label compares with the second's suffixed name too.
                        String calcName = appName;
                        // The shown name gains ".apk", while the path and size come from the
                        // installed sourceDir file; File.length gives 0 if that file cannot be
                        // read.
                        appName = appName + ".apk";
                        long size = new File(appInfo.sourceDir)
                                .length();
                        Drawable appIcon = appInfo.loadIcon(pm);

                        appList.add(new ListItemInfo(size,
                                appInfo.sourceDir, appIcon, appName));
                        installAppNames.add(calcName);
                        count++;
                        LogUtils.logDebug(TAG, "name: " + appName + "\nsize: "
                                + size + "  count: "
                                + count);
                    }
                }
            }

            // sort
            Collections.sort(appList, new ListItemNameComparator());
            return appList;
        }
    }

    /**
     * Copy the internal APK to the standard path
     */
    private static void copyStream(byte[] buffer, File src, File destFile) {
        // The caller's buffer sets the chunk size; the destination is created or truncated by
        // FileOutputStream, and any failure is only printed, so the caller cannot tell a partial
        // copy from a full one.
        synchronized (assetCopyLock) {
            FileInputStream fi = null;
            FileOutputStream fo = null;
            int bytesRead = 0;
            try {
                fi = new FileInputStream(src);
                fo = new FileOutputStream(destFile);
                while ((bytesRead = fi.read(buffer)) != -1) {
                    fo.write(buffer, 0, bytesRead);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fi != null) {
                        fi.close();
                    }
                    if (fo != null) {
                        fo.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * judge the current version is not newer than the newer version
     */
    public static boolean hasNoNewerInstalledVersion(Context context, String fileName, List<PackageInfo> packageInfoList) {
        boolean result = true;
        // Compares the archive's versionCode with every entry of the same package and stops at the
        // first higher one; an archive at 5 against an entry at 7 gives false, against 5 gives
        // true, and an empty list gives true.
        PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(fileName, PackageManager.GET_ACTIVITIES);
        String packageName = packageInfo.packageName;
        int versionCode = packageInfo.versionCode;
        for (PackageInfo pf : packageInfoList) {
            if (packageName.equals(pf.packageName)) {
                if (versionCode < pf.versionCode) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * judge whether app belongs to system preloaded:
     * (this check will return false for user installed apps overwriting preloaded ones)
     */
    public static boolean isPreinstalledSystemApp(ApplicationInfo appInfo) {
        // A system app that has received an update carries both flags and so counts as not
        // preinstalled, which lets queryInstalledApps list it.
        return (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0 &&
                (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public static boolean hasTransferApkInAssets(Context context) {
        boolean result = false;
        try {
            AssetManager assets = context.getAssets();
            // Only the top level of the assets is listed, and the match is on a substring of each
            // name.
            String[] files = assets.list("");
            for (String file : files) {
                LogUtils.logDebug(TAG, "Assets file: " + file);
                if (file.contains("Transfer.apk")) {
                    result = true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            // other errors are ignored
        }
        return result;
    }

    public static File extractTransferApk(Context context) {
        // The receiver copy lives in the hidden .reciver folder under the same temp root as the
        // icons; any earlier copy is deleted and an empty file created, and a failed create
        // returns null.
        String tempDir = Environment.getExternalStorageDirectory().getPath() + "/" + "OneKeyTransferTemp";
        String reciverDir = tempDir + "/" + ".reciver";
        String fileName = "Transfer.apk";
        File reciverFile = new File(reciverDir, fileName);
        if (!reciverFile.exists()) {
            reciverFile.getParentFile().mkdirs();
        }

        if (reciverFile.exists()) {
            reciverFile.delete();
        }
        try {
            reciverFile.createNewFile();
        } catch (IOException e2) {
            e2.printStackTrace();
            return null;
        }
        // A bundled Transfer.apk asset wins; otherwise this app's own APK is copied instead.
        if (hasTransferApkInAssets(context)) {
            InputStream in = null;
            FileOutputStream fos = null;
            byte[] buffer = new byte[10 * 1024];
            int len = 0;
            try {
                in = context.getAssets().open("Transfer.apk");
                fos = new FileOutputStream(reciverFile);
                while ((len = in.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
                // On a read or write failure the method returns null and the partly written file
                // stays on disk.
                reciverFile = null;
            } catch (IOException e) {
                e.printStackTrace();
                reciverFile = null;
            } finally {
                if (fos != null) {
                    try {
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // null is returned when copying failed
                return reciverFile;
            }
        } else {
            try {
                // sourceDir of this app's own package is its installed APK; copyStream swallows
                // copy errors and a NameNotFoundException is only printed, so this branch returns
                // the file even when nothing was copied into it.
                ApplicationInfo applicationInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo;
                String apkPath = applicationInfo.sourceDir;
                File selfFile = new File(apkPath);
                LogUtils.logDebug(TAG, "not get source form assets");
                ApkUtils.copyStream(new byte[10 * 1024], selfFile, reciverFile);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return reciverFile;
    }
}
