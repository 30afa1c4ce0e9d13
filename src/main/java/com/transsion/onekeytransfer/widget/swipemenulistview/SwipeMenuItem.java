package com.transsion.onekeytransfer.widget.swipemenulistview;

import android.content.Context;

/**
 * One action of a row's menu: a colour resource behind a drawable resource, in a box of the given
 * width in pixels. The box is as tall as the row.
 */
public class SwipeMenuItem {

    private int mBackground;
    private int mIcon;
    /**
     * Zero until set. A zero-width item takes no space and adds nothing to the row's menu width.
     */
    private int mWidth;

    /**
     * The item is drawn with the list's context; the given one is not kept.
     */
    public SwipeMenuItem(Context context) {
    }

    public int getBackground() {
        return mBackground;
    }

    /**
     * A colour resource id, resolved with getColor when the row is built, not a colour value.
     */
    public void setBackground(int colorRes) {
        mBackground = colorRes;
    }

    public int getIcon() {
        return mIcon;
    }

    public void setIcon(int drawableRes) {
        mIcon = drawableRes;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }
}
