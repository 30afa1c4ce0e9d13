package com.transsion.onekeytransfer.widget.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * A list view whose rows can be swiped sideways to show a menu built by the
 * {@link SwipeMenuCreator}. At most one row stays open; touching another row closes it.
 * <p>
 * The adapter given to {@link #setAdapter} is wrapped, so each row is a {@link SwipeMenuLayout}
 * holding the adapter's own view. The wrapped adapter gets its own view back as convertView, and
 * {@link #getAdapter} returns the wrapper, a {@link WrapperListAdapter}.
 */
public class SwipeMenuListView extends ListView {

    /**
     * 1: the row slides left and the menu shows at its right end; -1: the mirror of that.
     */
    private int mDirection = 1;
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private boolean mCanSlide = true;
    /**
     * How far in pixels a finger must move before the move counts as a swipe.
     */
    private final int mTouchSlop;

    private float mDownX;
    private float mDownY;
    /**
     * The touched row's scroll at touch-down; a non-zero value means the row was already open.
     */
    private int mDownScrollX;
    private boolean mSwiping;
    // the row under the finger, and the row left open
    private SwipeMenuLayout mTouchView;
    private SwipeMenuLayout mOpenView;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeDirection(int direction) {
        mDirection = direction;
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    /**
     * While false, rows cannot be swiped; a row already open stays open.
     */
    public void setCanSlide(boolean canSlide) {
        mCanSlide = canSlide;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // null is passed on unwrapped, so clearing the adapter still works.
        super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // Taking over a sideways move cancels the touch for the row's own views.
                if (startSwipe(ev)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Also seen by onInterceptTouchEvent; doing it twice changes nothing.
                touchDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // mSwiping may already be set by onInterceptTouchEvent. Here startSwipe also
                // covers touches that no child took.
                if (mSwiping || startSwipe(ev)) {
                    // The row follows the finger, between closed (0) and fully open.
                    int open = mDirection * mTouchView.getMenuWidth();
                    // Moving the finger left adds to scrollX. An open row at 240 dragged right by
                    // 100 px gives 140.
                    int scrollX = mDownScrollX + (int) (mDownX - ev.getX());
                    // With open = -240 the range is -240 to 0; with open = 240 it is 0 to 240.
                    scrollX = Math.max(Math.min(scrollX, Math.max(0, open)), Math.min(0, open));
                    mTouchView.scrollTo(scrollX, 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    mSwiping = false;
                    // Released past half the menu width it opens, otherwise it closes.
                    if (Math.abs(mTouchView.getScrollX()) * 2 > mTouchView.getMenuWidth()) {
                        mTouchView.scrollTo(mDirection * mTouchView.getMenuWidth(), 0);
                        // Only this row is recorded as open, and touchDown closes it once another
                        // row is touched.
                        mOpenView = mTouchView;
                    } else {
                        close(mTouchView);
                    }
                    // The release is consumed, so the list does not take the swipe for a click on
                    // the row.
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void touchDown(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mSwiping = false;
        // Off any row, pointToPosition gives -1. getChildAt then returns null, and the touch has
        // no row.
        View child = getChildAt(pointToPosition((int) mDownX, (int) mDownY)
                - getFirstVisiblePosition());
        // Headers, footers and other children that are not wrapped give no row to swipe.
        mTouchView = child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
        mDownScrollX = mTouchView == null ? 0 : mTouchView.getScrollX();
        // Touching the open row itself leaves it open, so it can be swiped shut or its menu
        // tapped.
        if (mOpenView != null && mOpenView != mTouchView) {
            close(mOpenView);
        }
    }

    /**
     * A swipe starts on a row with a menu once the finger has moved sideways more than the touch
     * slop and more than it moved up or down; on a closed row only in the opening direction.
     */
    private boolean startSwipe(MotionEvent ev) {
        float dx = mDownX - ev.getX();
        if (!mSwiping && mCanSlide && mTouchView != null && mTouchView.getMenuWidth() > 0
                && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)
                && (mDownScrollX != 0 || dx * mDirection > 0)) {
            mSwiping = true;
            // Keeps any parent from intercepting the rest of this gesture.
            requestDisallowInterceptTouchEvent(true);
            // The list drops its own press, tap and long-press handling for this gesture.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            // The cancel goes straight to ListView, bypassing this class, so it does not end the
            // swipe just begun.
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        return mSwiping;
    }

    private void close(SwipeMenuLayout row) {
        row.scrollTo(0, 0);
        // Closing a row other than the open one leaves the open-row record unchanged.
        if (mOpenView == row) {
            mOpenView = null;
        }
    }

    /**
     * A tap on a menu item; the row closes unless the listener returns true.
     */
    void onMenuItemClick(SwipeMenuLayout row, int index) {
        if (mOnMenuItemClickListener == null
                || !mOnMenuItemClickListener.onMenuItemClick(row.getPosition(), row.getMenu(), index)) {
            close(row);
        }
    }

    public interface OnMenuItemClickListener {
        /**
         * position is the row's adapter position, index the item's place in the menu.
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * Hands every call to the caller's adapter, except that each row view is wrapped in a
     * {@link SwipeMenuLayout}. A rebound row is shown closed.
     */
    private class SwipeMenuAdapter implements WrapperListAdapter {

        private final ListAdapter mAdapter;

        SwipeMenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenuLayout row = (SwipeMenuLayout) convertView;
            // The wrapped adapter is handed its own earlier view, never the SwipeMenuLayout.
            View content = mAdapter.getView(position, row == null ? null : row.getContentView(),
                    parent);
            // If the adapter returns a different view, a new row is built so that content and row
            // stay paired. The menu creator runs again for that row.
            if (row == null || row.getContentView() != content) {
                SwipeMenu menu = new SwipeMenu(getContext());
                if (mMenuCreator != null) {
                    mMenuCreator.create(menu);
                }
                row = new SwipeMenuLayout(content, menu, SwipeMenuListView.this);
            }
            // Takes the list's current direction, so setSwipeDirection reaches recycled rows on
            // their next bind.
            row.bind(position, mDirection);
            // A recycled row may have been left open at another position, so it is shown closed.
            // If it was mOpenView, that record is cleared.
            close(row);
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            // Each view type has its own recycle pool, so every convertView comes back as a
            // SwipeMenuLayout of the same type.
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
