/*
 * A ListView whose rows can be dragged sideways and then snap either fully open or back closed.
 * ACTION_DOWN picks the touched row and derives the travel limit rightLength from that row's end
 * padding. ACTION_MOVE decides, once per gesture, whether the drag is horizontal and in the
 * allowed direction, and if so scrolls the row itself. ACTION_UP hands off to scrollByDistanceX,
 * which settles the row through the Scroller, and computeScroll applies each Scroller step to the
 * same row. The fields mode, itemView, rightLength and isSlided are shared across all of these
 * calls.
 */
package com.transsion.onekeytransfer.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Scroller;

import com.transsion.onekeytransfer.R;
import com.transsion.onekeytransfer.backupandrestory.log.Logger;

public class ListSlideView extends ListView {
    private static final String TAG = "onekey_transferListSlideView";
    /**
     * MODE_RIGHT allows drags where the finger moves left (x falls), and MODE_LEFT allows drags
     * where x rises. MODE_FORBID hands every touch straight to ListView.
     */
    public static int MODE_FORBID = 0;
    public static int MODE_RIGHT = 1;
    public static int MODE_LEFT = 2;
    public static int MODE_MOVE = 3;
    //区分操作模式
    private int mode = MODE_FORBID;

    //用来控制手指滑动
    private Scroller scroller;
    /**
     * Adapter position of the row under the first touch, or INVALID_POSITION if no row was hit.
     */
    private int slidePosition;
    private int downY;
    private int downX;
    //可滑动的最大距离
    private int rightLength = 0;
    //本次操作的view
    private View itemView;
    //判断是否允许左右滑动
    private boolean canMove = false;
    private int mTouchSlop;

    /**
     * Set when a row is sent to its open position. While it is set, the next ACTION_DOWN closes
     * the row instead of starting a new drag.
     */
    private boolean isSlided = false;

    public ListSlideView(Context context) {
        this(context, null);
    }

    public ListSlideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        // Reads the same attribute that the three-argument constructor already read, so mode ends
        // with the same value.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SlideMode);
        mode = typedArray.getInt(R.styleable.SlideMode_mode_forbid, MODE_FORBID);
        typedArray.recycle();
    }

    public ListSlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SlideMode);
        mode = typedArray.getInt(R.styleable.SlideMode_mode_forbid, MODE_FORBID);
        scroller = new Scroller(context);
        // Distance in pixels a finger must travel before a move counts as a drag.
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        typedArray.recycle();
    }

    /*
     * 返回
     */
    private void scrollBack() {
        isSlided = false;
        // Both branches issue the same scroll, from the current scrollX back to 0, with a duration
        // equal to the distance. For example, scrollX 120 gives dx -120 and a duration of 240 ms
        // after startScroll doubles it. This needs itemView, which is set only by an ACTION_DOWN
        // that lands on a row.
        if (mode == MODE_RIGHT) {
            startScroll(itemView.getScrollX(), 0, -itemView.getScrollX(), 0,
                    Math.abs(itemView.getScrollX()));
        } else {
            startScroll(itemView.getScrollX(), 0, -itemView.getScrollX(), 0,
                    Math.abs(itemView.getScrollX()));
        }
        postInvalidate();
    }


    /**
     * 控制并调整滑动距离
     */
    private void scrollByDistanceX() {
        // Settles the row after release: it opens fully if it was dragged at least half of
        // rightLength, and returns to 0 otherwise. With rightLength 200, a scrollX of 100 opens
        // the row and 99 closes it; integer halving makes 201 need 100 as well.
        if (mode == MODE_FORBID) {
            return;
        }
        Logger.logDebug(TAG, "itemView.getScrollX():" + itemView.getScrollX() + "  this.mode" + mode);
        // 如果向左滑动距离大于半个之一，就让ListView继续向左
        if (mode == MODE_RIGHT) {
            if (itemView.getScrollX() > 0) {
                if (itemView.getScrollX() >= rightLength / 2) {
                    Logger.logDebug(TAG, "scrollByDistanceX scrollLeft");
                    scrollLeft();
                } else {
                    Logger.logDebug(TAG, "scrollByDistanceX scrollBack");
                    scrollBack();
                }
            } else {
                scrollBack();
            }
        } else if (mode == MODE_LEFT) {
            // Mirror of the branch above, measured with the negated scrollX.
            if (itemView.getScrollX() < 0) {
                if (-itemView.getScrollX() >= rightLength / 2) {
                    Logger.logDebug(TAG, "scrollByDistanceX scrollLeft");
                    scrollRight();
                } else {
                    Logger.logDebug(TAG, "scrollByDistanceX scrollBack");
                    scrollBack();
                }
            } else {
                scrollBack();
            }
        }
    }

    private void scrollLeft() {
        isSlided = true;
        // The scroll covers what remains to reach rightLength. With scrollX 130 and rightLength
        // 200, dx is 70.
        int offsetX = rightLength - itemView.getScrollX();
        startScroll(itemView.getScrollX(), 0, offsetX, 0, Math.abs(offsetX));
        postInvalidate();
    }


    private void scrollRight() {
        Logger.logDebug(TAG, "scrollRight");
        isSlided = true;
        // The target is -rightLength. With scrollX -130 and rightLength 200, the offset is -70.
        int offsetX = - itemView.getScrollX() - rightLength;
        startScroll(itemView.getScrollX(), 0, offsetX, 0, Math.abs(offsetX));
        postInvalidate();
    }

    /**
     * 绘制
     */
    @Override
    public void computeScroll() {
        // The framework calls this while drawing. As long as the Scroller animation runs, the row
        // moves to the current interpolated position and another frame is requested; the loop
        // stops once computeScrollOffset returns false.
        if (scroller.computeScrollOffset()) {
            itemView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    /**
     * Lets callers close an open row. It returns true and starts the closing animation if a row
     * was open, and returns false otherwise.
     */
    public boolean isSlidedAndUpdate() {
        if (isSlided) {
            isSlided = false;
            slideBack();
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        final int x = (int) ev.getX();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                Logger.logDebug(TAG, "onTouchEvent ACTION_DOWN");
                if (mode == MODE_FORBID) {
                    return super.onTouchEvent(ev);
                }
                // 滑动时不进行其他操作
                if (isSlided) {
                    // Returning false on ACTION_DOWN means the list receives nothing more from
                    // this gesture, so the tap only closes the row.
                    scrollBack();
                    return false;
                }
                // A touch that arrives while a settle animation is still running is dropped the
                // same way.
                if (!scroller.isFinished()) {
                    Logger.logDebug(TAG, "onTouchEvent scroller no Finished");
                    return false;
                }
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                slidePosition = pointToPosition(downX, downY);
                if (slidePosition == AdapterView.INVALID_POSITION) {
                    return super.onTouchEvent(ev);
                }
                // 获得本次操作的view
                itemView = getChildAt(slidePosition
                        - getFirstVisiblePosition());
                // Always true at this point, because MODE_FORBID already returned above.
                if (mode != MODE_FORBID) {
                    rightLength = 0 - itemView.getPaddingEnd();
                    Logger.logDebug(TAG, "rightLength:" + rightLength);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                //当手指拖动值大于mTouchSlop值时，认为应该进行滚动，拦截子控件的事件
                if (!canMove) {
                    // Moves that began with no row under the finger are left to the list.
                    if (slidePosition == AdapterView.INVALID_POSITION) {
                        break;
                    }
                    // This test repeats on every move until the drag qualifies: horizontal travel
                    // past the slop while vertical travel stays under it. Once canMove is true, it
                    // stays true until ACTION_UP.
                    if (Math.abs(ev.getX() - downX) > mTouchSlop && Math.abs(ev.getY() - downY)
                            < mTouchSlop) {
                        if (Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
                            int offsetX = downX - x;
                            Logger.logDebug(TAG, " offsetX:" + offsetX + "downX:" + downX);
                            if (offsetX > 0 && this.mode == MODE_RIGHT) {
                                Logger.logDebug(TAG, "this.mode == MODE_RIGHT && !isRtl()");
                                canMove = true;
                            } else if (offsetX < 0 && this.mode == MODE_LEFT) {
                                Logger.logDebug(TAG, "this.mode == MODE_LEFT && isRtl()");
                                canMove = true;
                            } else {
                                canMove = false;
                            }
                            //转成cancel事件
                            MotionEvent cancelEvent = MotionEvent.obtain(ev);
                            cancelEvent.setAction(MotionEvent.ACTION_CANCEL | (ev.getActionIndex()
                                    << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                            onTouchEvent(cancelEvent);
                            cancelEvent.recycle();
                        }
                    }
                }

                if (canMove) {
                    // 不让父容器处理
                    requestDisallowInterceptTouchEvent(true);
                    // While dragging, the row follows the finger directly and the event is
                    // consumed.
                    int offsetX = downX - x;
                    Logger.logDebug(TAG, "deltaX:" + offsetX + "lastX:" + x);
                    // The offset is capped at rightLength, or at -rightLength for MODE_LEFT,
                    // before scrolling.
                    if (offsetX > 0 && this.mode == MODE_RIGHT) {
                        if (offsetX > rightLength) {
                            offsetX = rightLength;
                        }
                        itemView.scrollTo(offsetX, 0);
                    } else if (offsetX < 0 && this.mode == MODE_LEFT) {
                        if (Math.abs(offsetX) > rightLength) {
                            offsetX = -rightLength;
                        }
                        itemView.scrollTo(offsetX, 0);
                    }

                    return true;
                }
            // ACTION_MOVE falls through to here when canMove is false. The check below then fails
            // and the code just breaks.
            case MotionEvent.ACTION_UP:
                if (canMove) {
                    // canMove is cleared so that the next gesture starts with the direction test
                    // again.
                    canMove = false;
                    scrollByDistanceX();
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 设置滑动模式
     */
    public void setMode(int mode) {
        this.mode = mode;
        Logger.logDebug(TAG, "setMode:" + mode);
    }

    /**
     * 设置返回
     */
    public void slideBack() {
        scrollBack();
    }

    /**
     * 设置滚动
     */
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {

        Logger.logDebug(TAG, "startX:" + startX + "  startY:" + startY + "  dx:" + dx + "  dy:" + dy
                + "  duration:" + duration);
        // 调用startScroll方法来设置一些滚动的参数，我们在computeScroll()方法中调用scrollTo来滚动item。
        scroller.startScroll(startX, startY, dx, dy, duration * 2);
        postInvalidate();// 刷新
    }

}
