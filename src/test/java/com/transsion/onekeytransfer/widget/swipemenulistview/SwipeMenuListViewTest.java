/*
 * Drives SwipeMenuListView with synthetic touch events inside a Robolectric activity. The list has
 * three rows, and each row's menu is one 200-pixel delete item; a click listener records the
 * tapped row's position. A leftward drag is expected to scroll the row by the menu width. A tap in
 * the uncovered area should report the row and close it. With sliding turned off, the same drag
 * should leave the row closed.
 */
package com.transsion.onekeytransfer.widget.swipemenulistview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SwipeMenuListViewTest {

    private static final int MENU_WIDTH = 200;

    private SwipeMenuListView listView;
    private final List<Integer> clicked = new ArrayList<Integer>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        listView = new SwipeMenuListView(activity);
        listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[] {"a", "b", "c"}));
        listView.setSwipeDirection(1);
        listView.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem item = new SwipeMenuItem(menu.getContext());
                item.setBackground(android.R.color.holo_red_dark);
                item.setWidth(MENU_WIDTH);
                item.setIcon(android.R.drawable.ic_delete);
                menu.addMenuItem(item);
            }
        });
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                clicked.add(position);
                // The test expects the row to be closed again after this handler returns false.
                return false;
            }
        });
        activity.setContentView(listView);
        // Idling the main looper runs layout, so rows exist for getChildAt and have real
        // positions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void swipedRowOpensAndMenuTapReportsItsPosition() {
        // The list is not scrolled, so child 1 is the row at position 1, "b".
        View row = listView.getChildAt(1);
        swipeLeft(row);
        assertEquals(MENU_WIDTH, row.getScrollX());

        // the menu now shows at the right end of the row
        touch(MotionEvent.ACTION_DOWN, listView.getWidth() - MENU_WIDTH / 2, middleOf(row));
        touch(MotionEvent.ACTION_UP, listView.getWidth() - MENU_WIDTH / 2, middleOf(row));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, clicked.size());
        assertEquals(1, (int) clicked.get(0));
        assertEquals(0, row.getScrollX());
    }

    @Test
    public void rowStaysClosedWhileSlidingIsOff() {
        listView.setCanSlide(false);
        View row = listView.getChildAt(1);
        swipeLeft(row);
        assertEquals(0, row.getScrollX());
    }

    private void swipeLeft(View row) {
        // Starts 20 pixels from the right edge and drags 300 pixels left, further than MENU_WIDTH,
        // so an opened row settles at a scroll of exactly 200.
        int x = listView.getWidth() - 20;
        touch(MotionEvent.ACTION_DOWN, x, middleOf(row));
        touch(MotionEvent.ACTION_MOVE, x - 60, middleOf(row));
        touch(MotionEvent.ACTION_MOVE, x - 150, middleOf(row));
        touch(MotionEvent.ACTION_MOVE, x - 300, middleOf(row));
        touch(MotionEvent.ACTION_UP, x - 300, middleOf(row));
    }

    private static int middleOf(View row) {
        // Row top and bottom are relative to the list, which is the frame the list's touch events
        // use.
        return (row.getTop() + row.getBottom()) / 2;
    }

    private void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same and metaState is 0; the event is recycled once it
        // has been dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        listView.dispatchTouchEvent(event);
        event.recycle();
    }
}
