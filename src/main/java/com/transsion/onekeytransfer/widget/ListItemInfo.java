/*
 * Holds one entry of a transfer list: a file with its URI, a file with an icon, or just a package
 * name. Each constructor fills a different subset, so the other fields keep their null, zero or
 * false defaults. No constructor sets isCheck or extentionName; the adapters read extentionName
 * directly.
 */
package com.transsion.onekeytransfer.widget;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public class ListItemInfo {
    public Uri uri;
    public long id;
    public String name;
    public String filePath;
    public long fileSize;
    public boolean isCheck;
    public String extentionName;
    public Drawable drawable;

    public ListItemInfo(long id, String filePath, long fileSize, String name, Uri uri) {
        this.id = id;
        this.fileSize = fileSize;
        this.filePath = filePath;
        this.name = name;
        this.uri = uri;
    }

    public ListItemInfo(long fileSize, String filePath, Drawable d, String name) {
        this.fileSize = fileSize;
        this.filePath = filePath;
        this.drawable = d;
        this.name = name;
    }

    public ListItemInfo(String pkgName) {
        this.name = pkgName;
    }
}
