/*
 * Builds the swipe menu for FeatureInstallActivity's list: exactly one delete item with a colour
 * background, a delete icon and a width of 64 dp.
 */
package com.transsion.onekeytransfer;

import com.transsion.onekeytransfer.widget.swipemenulistview.SwipeMenu;
import com.transsion.onekeytransfer.widget.swipemenulistview.SwipeMenuCreator;
import com.transsion.onekeytransfer.widget.swipemenulistview.SwipeMenuItem;

class DeleteMenuCreator implements SwipeMenuCreator {

    private final FeatureInstallActivity activity;

    DeleteMenuCreator(FeatureInstallActivity activity) {
        this.activity=activity;
    }

    @Override
    public void create(SwipeMenu menu) {
        SwipeMenuItem deleteItem = new SwipeMenuItem(activity.getApplicationContext());
        deleteItem.setBackground(R.color.file_category_color_apps);
        // The width is converted to pixels through the activity, so the item keeps the same
        // physical size at any screen density.
        deleteItem.setWidth(activity.dpToPx(64));
        deleteItem.setIcon(R.drawable.ic_delete);
        menu.addMenuItem(deleteItem);
    }
}
