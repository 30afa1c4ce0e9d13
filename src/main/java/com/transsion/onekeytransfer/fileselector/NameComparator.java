/*
 * Orders ListItemInfo entries by name with String.compareTo, which is case-sensitive, so "B.pdf"
 * sorts before "a.pdf". The loader uses it to sort the document list.
 */
package com.transsion.onekeytransfer.fileselector;

import com.transsion.onekeytransfer.widget.ListItemInfo;

import java.util.Comparator;

class NameComparator implements Comparator {

    final MediaFileLoader owner;

    NameComparator(MediaFileLoader owner) {
        this.owner = owner;
    }

    public int compareNames(ListItemInfo o1, ListItemInfo o2) {
        return o1.name.compareTo(o2.name);
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareNames((ListItemInfo) o1, (ListItemInfo) o2);
    }
}
