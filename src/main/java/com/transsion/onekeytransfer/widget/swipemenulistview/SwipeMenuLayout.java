package com.transsion.onekeytransfer.widget.swipemenulistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * One row of a {@link SwipeMenuListView}: the adapter's own view at full width, and the menu laid
 * out just past its right edge (direction 1) or just before its left edge (direction -1). The row
 * opens by scrolling sideways by the menu width, so the menu is hit and drawn where it shows.
 */
class SwipeMenuLayout extends ViewGroup {

    private final View mContentView;
    private final LinearLayout mMenuView;
    private final SwipeMenu mMenu;
    private int mMenuWidth;
    /**
     * Adapter position and swipe direction of the last bind.
     */
    private int mPosition;
    /**
     * Starts at 1 to match the list's default, so a first bind with 1 needs no extra layout.
     */
    private int mDirection = 1;

    SwipeMenuLayout(View contentView, SwipeMenu menu, final SwipeMenuListView listView) {
        super(listView.getContext());
        mContentView = contentView;
        mMenu = menu;
        // The menu views use the menu's context, which the adapter takes from the list.
        mMenuView = new LinearLayout(menu.getContext());
        List<SwipeMenuItem> items = menu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            SwipeMenuItem item = items.get(i);
            ImageView itemView = new ImageView(menu.getContext());
            // Resolved once here, so a later change to the item does not reach this row.
            itemView.setBackgroundColor(getResources().getColor(item.getBackground()));
            itemView.setImageResource(item.getIcon());
            itemView.setScaleType(ImageView.ScaleType.CENTER);
            // A final copy of i for the listener, so each view reports its own place in the menu.
            final int index = i;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listView.onMenuItemClick(SwipeMenuLayout.this, index);
                }
            });
            mMenuView.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(),
                    LayoutParams.MATCH_PARENT));
            // The sum of the item widths is how far the row scrolls to open. For example, two
            // items of 120 px give 240.
            mMenuWidth += item.getWidth();
        }
        // A view inflated without a parent has no layout params; it then fills the width and
        // wraps its height, as a plain list row would.
        LayoutParams params = contentView.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        addView(contentView, params);
        addView(mMenuView);
    }

    View getContentView() {
        return mContentView;
    }

    SwipeMenu getMenu() {
        return mMenu;
    }

    int getMenuWidth() {
        return mMenuWidth;
    }

    int getPosition() {
        return mPosition;
    }

    void bind(int position, int direction) {
        mPosition = position;
        // Only a change of direction moves the menu, so a new layout is requested only then.
        if (mDirection != direction) {
            mDirection = direction;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        mContentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                getChildMeasureSpec(heightMeasureSpec, 0, mContentView.getLayoutParams().height));
        // The row is as tall as its content, and the menu is forced to this same height.
        int height = mContentView.getMeasuredHeight();
        mMenuView.measure(MeasureSpec.makeMeasureSpec(mMenuWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        mContentView.layout(0, 0, width, height);
        // With width 1080 and menu 240, the menu spans 1080 to 1320 (direction 1) or -240 to 0
        // (direction -1). Either way it lies outside the row until the row is scrolled.
        int menuLeft = mDirection > 0 ? width : -mMenuWidth;
        mMenuView.layout(menuLeft, 0, menuLeft + mMenuWidth, height);
    }
}
