/*
 * Reaches platform methods and fields by name through reflection: user manager lookup, storage
 * volume queries, system properties, Wi-Fi hotspot state, layout direction, and a MediaStore audio
 * column constant. Each helper looks up the member on every call, invokes it, and on failure
 * prints the stack trace and returns a fallback of null, false, 0 or a caller default. The helpers
 * share no state and can be called in any order. Because a fallback looks the same as a genuine
 * false or null result, callers cannot tell failure from a real answer.
 */
package com.transsion.onekeytransfer.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.UserManager;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectHelper {
    /**
     * Invokes get(Context) with the passed userManager as receiver and overwrites it with the
     * result, or with null if any step fails.
     */
    public static UserManager getUserManager(UserManager userManager, Context context){
        try {
            Method method = UserManager.class.getMethod("get",Context.class);
            userManager = (UserManager) method.invoke(userManager,context);
        } catch (Exception e){
            e.printStackTrace();
            userManager = null;
        }
        return userManager;
    }
    /**
     * Returns the state string for the volume at the given path, or null if the method cannot be
     * found or called.
     */
    public static String getVolumeState(StorageManager storageManager, String mStorageVolumePath){
        String mVolumeSate = null;
        try {
            Method method = StorageManager.class.getMethod("getVolumeState",String.class);
            mVolumeSate = (String)method.invoke(storageManager,mStorageVolumePath);
        } catch (Exception e){
            e.printStackTrace();
        }
        return mVolumeSate;
    }
    /**
     * Returns the volume's path string, or null on any reflection failure.
     */
    public static String getVolumePath(StorageVolume storageVolume){
        String mVolumePath = null;
        try {
            Method method = StorageVolume.class.getMethod("getPath");
            mVolumePath = (String)method.invoke(storageVolume);
        } catch (Exception e){
            e.printStackTrace();
        }
        return mVolumePath;
    }
    /**
     * Calls the static SystemProperties.get(String), so the Class passed as receiver is ignored.
     * Only the four reflective checked exceptions are caught; others, such as a failed cast,
     * propagate to the caller. Returns null on failure.
     */
    @SuppressLint("PrivateApi")
    public static String getSystemProperty(String key){

        String ret = null;

        try{
            @SuppressLint("PrivateApi") Class systemProperties=Class.forName("android.os.SystemProperties");
            Method getStringMethod=systemProperties.getMethod("get",
                    String.class);
            ret=(String) getStringMethod.invoke(systemProperties,key);

        } catch(ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e){
            e.printStackTrace();
            LogUtils.logError(ApkUtils.TAG, "getSystemProperties Exception " + e.getMessage());
        }
        return ret;

    }
    /**
     * Returns false on failure, which looks the same as the hotspot being off.
     */
    public static boolean isWifiApEnabled (WifiManager wifiManager){
        boolean mSoftApActivation = false;
        try {
            Method method = WifiManager.class.getMethod("isWifiApEnabled");
            mSoftApActivation = (boolean)method.invoke(wifiManager);
        } catch (Exception e){
            e.printStackTrace();
        }
        return mSoftApActivation;
    }
    /**
     * Returns the invoked method's boolean result, or false if the method cannot be found or
     * called.
     */
    public static boolean setWifiApEnabled(WifiManager wifiManager,WifiConfiguration config, boolean enabled) {
        boolean mSoftApActivation = false;
        try {
            Method method = WifiManager.class.getMethod("setWifiApEnabled",WifiConfiguration.class, boolean.class);
            mSoftApActivation = (boolean)method.invoke(wifiManager, config,enabled);
        } catch (Exception e){
            e.printStackTrace();
        }
        return mSoftApActivation;
    }
    public static boolean isLayoutRtl(View view) {
        boolean isLayoutRtl = false;
        try {
            Method method = View.class.getMethod("isLayoutRtl");
            isLayoutRtl = (boolean)method.invoke(view);
        } catch (Exception e){
            e.printStackTrace();
        }
        return isLayoutRtl;
    }
    /**
     * Passes def through to getBoolean, so a missing property and a failed reflective call both
     * yield def. As with getSystemProperty, only the four reflective exceptions are caught.
     */
    @SuppressLint("PrivateApi")
    public static boolean getSystemBoolean(String key, boolean def){

        // When reflection fails this returns def as well.
        boolean ret = def;

        try{
            @SuppressLint("PrivateApi") Class systemProperties=Class.forName("android.os.SystemProperties");
            Method getBooleanMethod=systemProperties.getMethod("getBoolean",
                    String.class, boolean.class);
            ret=(boolean) getBooleanMethod.invoke(systemProperties,key,def);

        } catch(ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e){
            e.printStackTrace();
            LogUtils.logError(ApkUtils.TAG, "getSystemProperties Exception " + e.getMessage());
        }
        return ret;

    }
    /**
     * Returns null on failure, so callers must check before iterating the array.
     */
    public static StorageVolume[] getVolumeList(StorageManager storageManager) {
        StorageVolume[] volumeList = null;
        try {
            Method method = StorageManager.class.getMethod("getVolumeList");
            volumeList = (StorageVolume[])method.invoke(storageManager);
        } catch (Exception e){
            e.printStackTrace();
        }
        return volumeList;
    }
    /**
     * Reads a static String constant, chosen by field name, from the nested
     * MediaStore.Audio.AudioColumns class. Returns null if the field is absent, inaccessible or
     * not a String; the log line reads the field once before the cast.
     */
    public static String getAudioColumnValue(String columnName) {
        Field field = null;
        Class<?> clz = null;
        String values = null;
        try {
            clz = Class.forName("android.provider.MediaStore$Audio$AudioColumns");
            field = clz.getDeclaredField(columnName);
            LogUtils.logDebug(ApkUtils.TAG, "IsAudioPropertyExist: field = " + field + field.get(clz));
            values = (String) field.get(clz);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logDebug(ApkUtils.TAG, "Exception  :" + e.toString());
        }
        return values;
    }
    /**
     * Returns false if the method cannot be found or called.
     */
    public static boolean isRemovable(StorageVolume storageVolume) {
        boolean isRemovable = false;
        try {
            Method method = StorageVolume.class.getMethod("isRemovable");
            isRemovable = (boolean)method.invoke(storageVolume);
        } catch (Exception e){
            e.printStackTrace();
        }
        return isRemovable;
    }
    public static long getMaxFileSize(StorageVolume storageVolume) {
        long MaxFileSize = 0L;
        try {
            Method method = StorageVolume.class.getMethod("getMaxFileSize");
            // The result is unboxed from Long; a failed or null result leaves the value at 0.
            MaxFileSize = (Long) method.invoke(storageVolume);
        } catch (Exception e){
            e.printStackTrace();
        }
        return MaxFileSize;
    }
}
