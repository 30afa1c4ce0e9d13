package com.transsion.onekeytransfer.widget.swipemenulistview;

/**
 * Fills the menu of each new row of a {@link SwipeMenuListView}. Called once per row view, so
 * every row gets its own menu items.
 */
public interface SwipeMenuCreator {

    /**
     * An empty menu gives a row that never swipes, because its menu width is 0.
     */
    void create(SwipeMenu menu);
}
