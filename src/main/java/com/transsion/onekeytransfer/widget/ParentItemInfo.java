/*
 * Groups the ListItemInfo entries under one name, along with the path used for the group
 * thumbnail, a selected count and an all-checked flag. The constructor only creates the empty
 * list.
 */
package com.transsion.onekeytransfer.widget;

import java.util.ArrayList;

public class ParentItemInfo {
    public String name;
    public String firstItemPath;
    public int selectCounts;
    public ArrayList<ListItemInfo> listItemInfos;
    public boolean isAllChecked;

    public ParentItemInfo(String name, String path) {
        listItemInfos = new ArrayList<ListItemInfo>();
        this.name = name;
        this.firstItemPath = path;
    }

}
