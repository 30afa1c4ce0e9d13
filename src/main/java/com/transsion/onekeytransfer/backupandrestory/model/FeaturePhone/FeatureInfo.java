/*
 * Mutable record with all-public fields, which callers set directly or through one of four
 * constructors. Each constructor fills a different subset, and any field it skips keeps the Java
 * default of null or 0.
 */
package com.transsion.onekeytransfer.backupandrestory.model.FeaturePhone;

import android.graphics.drawable.Drawable;
import android.net.Uri;

/**
 * This holds one transfer item.
 */
public class FeatureInfo {
    public String name;
    public String fileSiez;
    public int count;
    public String filePath;
    public int type;
    public Drawable drawable;
    public int id;
    public String packageName;
    public String appIconPath;
    public int installType;
    /**
     * No constructor sets uri or progress, so they stay null and 0 until assigned directly.
     */
    public Uri uri;
    public int progress;


    public FeatureInfo() {

    }

    /**
     * Sets packageName but not id, so id stays 0.
     */
    public FeatureInfo(String name, int type, int installType, int count, String fileSiez, String filePath, Drawable drawable, String appIconPath, String packageName) {
        this.name = name;
        this.filePath = filePath;
        this.count = count;
        this.type = type;
        this.installType = installType;
        this.fileSiez = fileSiez;
        this.drawable = drawable;
        this.appIconPath = appIconPath;
        this.packageName = packageName;
    }

    /**
     * Sets id but not packageName, so packageName stays null.
     */
    public FeatureInfo(String name, int type, int installType, int count, String fileSiez, String filePath, Drawable drawable, int id, String appIconPath) {
        this.name = name;
        this.filePath = filePath;
        this.count = count;
        this.type = type;
        this.installType = installType;
        this.fileSiez = fileSiez;
        this.drawable = drawable;
        this.id = id;
        this.appIconPath = appIconPath;
    }

    /**
     * Takes fileSiez before count, the reverse of the two constructors above. Because one is a
     * String and the other an int, swapped arguments fail to compile instead of mixing silently.
     */
    public FeatureInfo(String name, int type, int installType, String fileSiez, int count, String filePath) {
        this.name = name;
        this.type = type;
        this.installType = installType;
        this.fileSiez = fileSiez;
        this.count = count;
        this.filePath = filePath;
    }

    /**
     * Same order as the previous constructor, but takes id in place of filePath, so filePath stays
     * null.
     */
    public FeatureInfo(String name, int type, int installType, String fileSiez, int count, int id) {
        this.name = name;
        this.type = type;
        this.installType = installType;
        this.fileSiez = fileSiez;
        this.count = count;
        this.id = id;
    }
}
