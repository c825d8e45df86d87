/*
 * Exercises three ViewPager subclasses in a Robolectric activity: CycleSlipViewPager's claim on
 * touch gestures, ScrollEnableViewPager's scroll switch, and CeilViewPager's height cap and drag
 * direction. setUp installs a FrameLayout parent that logs every
 * requestDisallowInterceptTouchEvent call into disallowed; this log is how the tests see what a
 * pager asks of its parent. show fills each pager with a three-page adapter, attaches it and idles
 * the main looper. Layout has then run before any assertion reads width, height or scroll, and
 * touch feeds hand-made events straight into the pager.
 */
package com.dradenix.viewpager;

import android.app.Activity;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dradenix.tool.AppDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ViewPagersTest {

    private Activity activity;
    /** What the pager asked its parent about intercepting, in order. */
    private final List<Boolean> disallowed = new ArrayList<>();
    private FrameLayout parent;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        AppDelegate.init(activity.getApplicationContext(), false);
        // The anonymous subclass records the flag and still calls super, so the parent's real
        // disallow handling keeps working while being logged.
        parent = new FrameLayout(activity) {
            @Override
            public void requestDisallowInterceptTouchEvent(boolean disallow) {
                disallowed.add(disallow);
                super.requestDisallowInterceptTouchEvent(disallow);
            }
        };
        activity.setContentView(parent);
    }

    /** Puts the pager, holding three plain pages, into the screen. */
    private <T extends ViewPager> T show(T pager) {
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page is the View object itself, so identity comparison is enough for the
                // pager to match a page to its key.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        parent.addView(pager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Without draining the looper the layout pass would not have run yet, and getWidth,
        // getHeight and getScrollX would all read 0.
        ShadowLooper.idleMainLooper();
        return pager;
    }

    private static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same uptime, and meta state is 0; dispatching directly
        // reaches the pager's own touch handling without an input pipeline.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void cycleSlipPagerKeepsTheGestureFromItsParentUnlessToldNot() {
        CycleSlipViewPager pager = show(new CycleSlipViewPager(activity, null));
        touch(pager, MotionEvent.ACTION_DOWN, 100, 100);
        // The first entry must be TRUE: on ACTION_DOWN the pager asks its parent not to intercept.
        assertEquals(Boolean.TRUE, disallowed.get(0));
        touch(pager, MotionEvent.ACTION_UP, 100, 100);

        disallowed.clear();
        pager.setDisIntercept(true);
        touch(pager, MotionEvent.ACTION_DOWN, 100, 100);
        // After setDisIntercept(true), the same DOWN produces no TRUE request, so the parent stays
        // free to take the gesture.
        assertFalse(disallowed.contains(Boolean.TRUE));
    }

    @Test
    public void scrollEnablePagerStaysPutWhileScrollingIsOff() {
        ScrollEnableViewPager pager = show(new ScrollEnableViewPager(activity, null));
        pager.setCanScroll(false);
        pager.setCurrentItem(2, false);
        // With scrolling off, even a jump to page 2 leaves scrollX at 0, so the pager stays on
        // page 0.
        assertEquals(0, pager.getScrollX());

        pager.setCanScroll(true);
        pager.setCurrentItem(1, false);
        // Page 1 lies one pager width to the right, so scrollX equals getWidth once scrolling is
        // back on.
        assertEquals(pager.getWidth(), pager.getScrollX());
    }

    @Test
    public void ceilPagerTellsAHorizontalDragAndStaysAboveTheReducedHeight() {
        CeilViewPager pager = new CeilViewPager(activity, null);
        pager.setReduceHeight(100);
        show(pager);
        Rect frame = new Rect();
        pager.getRootView().getWindowVisibleDisplayFrame(frame);
        // Height is the visible frame's bottom minus the reduce height set before show; for
        // example, a frame bottom of 800 gives 700.
        assertEquals(frame.bottom - 100, pager.getHeight());

        // sideways counts once the sideways move passes 0.4 of the vertical one
        touch(pager, MotionEvent.ACTION_DOWN, 100, 100);
        // Measured from the DOWN point, dx is 20 and dy is 40, and 20 is more than 0.4 × 40 = 16,
        // so the drag counts as horizontal.
        touch(pager, MotionEvent.ACTION_MOVE, 120, 140);
        assertTrue(pager.isHorizontalDrag());
        // Here dx is 10 against the same limit of 16, so the flag clears, and the pager's last
        // request to its parent is FALSE, letting the parent intercept.
        touch(pager, MotionEvent.ACTION_MOVE, 110, 140);
        assertFalse(pager.isHorizontalDrag());
        assertEquals(Boolean.FALSE, disallowed.get(disallowed.size() - 1));
        touch(pager, MotionEvent.ACTION_MOVE, 130, 140);
        // This move is sideways again (dx 30 > 16), yet the UP that follows still leaves the flag
        // false.
        touch(pager, MotionEvent.ACTION_UP, 130, 140);
        assertFalse(pager.isHorizontalDrag());
    }
}
