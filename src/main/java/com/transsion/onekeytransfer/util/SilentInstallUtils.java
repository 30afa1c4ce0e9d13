/*
 * Installs an APK by calling, through reflection, an installPackage(Uri, IPackageInstallObserver,
 * int, String) method looked up on the package manager's runtime class. The constructor looks the
 * method up once. installFromPath and installFromFile check the target and then pass it to
 * installFromUri, which invokes the method. Outcomes go to the public callback field:
 * onUnavailable when the lookup failed, or onInstallResult with the package name from
 * InstallObserver when an install finishes. A missing file, a directory or a failed invocation
 * gives a null name and -1 instead.
 */
package com.transsion.onekeytransfer.util;

import android.content.Context;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 静默安装工具
 */

public class SilentInstallUtils {

    private IPackageInstallObserver observer;
    private PackageManager packageManager;

    public SilentInstallCallback callback;
    private Method installMethod;
    private Context context;

    public SilentInstallUtils(Context context, SilentInstallCallback callback) {
        this.context = context;
        this.callback = callback;
        initInstaller();
    }

    private void initInstaller() {
        observer = new InstallObserver(this);
        packageManager = context.getApplicationContext().getPackageManager();
        Class[] cArg = new Class[4];
        cArg[0] = Uri.class;
        cArg[1] = IPackageInstallObserver.class;
        cArg[2] = Integer.TYPE;
        cArg[3] = String.class;
        try {
            // getMethod finds only public methods with exactly these parameter types. When none
            // exists the field stays null, and every later install reports onUnavailable.
            installMethod = packageManager.getClass().getMethod("installPackage", cArg);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            installMethod = null;
        }

    }

    public Method getInstallMethod() {
        return installMethod;
    }

    public void installFromUri(Uri packageUri) {
        // Reflection failures report a null package name and -1, the same result as a missing
        // file, so a caller cannot tell these cases apart from the callback alone.
        if (installMethod != null) {
            try {
                // install flags: replace existing | allow downgrade
                installMethod.invoke(packageManager, packageUri, observer, 130, "test");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                Log.d("SlienceInstallUtils", "installPackage: " + e.toString());
                if (callback != null) {
                    callback.onInstallResult(null, -1);
                }
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                Log.d("SlienceInstallUtils", "installPackage: " + e.toString());
                if (callback != null) {
                    callback.onInstallResult(null, -1);
                }
            }
        } else {
            if (callback != null) {
                callback.onUnavailable();
            }
        }
    }

    /**
     * A missing file is reported as a failed result and is never passed to the installer.
     */
    public void installFromFile(File file) {
        if (file.exists()) {
            installFromUri(Uri.fromFile(file));
        } else {
            if (callback != null) {
                callback.onInstallResult(null, -1);
            }
        }
    }

    /**
     * Only directories are rejected here; a path that does not exist is caught by the existence
     * check in installFromFile.
     */
    public void installFromPath(String apkFilePath) {
        File file = new File(apkFilePath);
        if (file.isDirectory()) {
            if (callback != null) {
                callback.onInstallResult(null, -1);
            }
        } else {
            installFromFile(file);
        }
    }

}
