/*
 * Orders ListItemInfo entries by name with String.compareTo, which is case-sensitive and puts
 * uppercase before lowercase, so "Zoo" sorts before "apple"; names must not be null.
 */
package com.transsion.onekeytransfer.util;

import com.transsion.onekeytransfer.widget.ListItemInfo;

import java.util.Comparator;

final class ListItemNameComparator implements Comparator<ListItemInfo> {

    @Override
    public int compare(ListItemInfo first, ListItemInfo second) {

        return compareByName(first, second);

    }

    public int compareByName(ListItemInfo first, ListItemInfo second) {
        return first.name.compareTo(second.name);
    }
}
