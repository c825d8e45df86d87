/*
 * Drives a LazyScrollView through two touch gestures and records which listener callbacks fire,
 * and in what order. The view holds a 3000-pixel-tall child so it can scroll. The helper touch
 * sends one synthetic event at point (10, 10), with down time and event time both set to now. The
 * first gesture ends at the bottom and the second at the top; the main looper's clock is advanced
 * to run the view's delayed checks.
 */
package com.dradenix.scrollview;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LazyScrollViewTest {

    private LazyScrollView scroll;

    private void touch(int action) {
        // The pointer never moves, so the moves carry no distance; the scrolling itself comes from
        // scrollTo.
        long now = SystemClock.uptimeMillis();
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    /** As the app store's tabs use it: lifting the finger at the bottom asks for the next page. */
    @Test
    public void aGestureStartsOnceAndReportsTheBottomOrTheTopWhereItEnds() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        scroll = new LazyScrollView(activity, null);
        final List<String> events = new ArrayList<>();
        scroll.setOnScrollListener(new LazyScrollView.OnScrollListener() {
            public void onAutoScroll(int l, int t, int oldl, int oldt) { }
            public void onSizeChanged() { }
            public void onTop() { events.add("top"); }
            public void onBottom() { events.add("bottom"); }
            public void onScroll(MotionEvent ev) { }
            public void onScrollEndDelay() { events.add("end delay"); }
            public void onScrollEnd() { events.add("end"); }
            public void onScrollStart() { events.add("start"); }
            public void onDown(MotionEvent ev) { events.add("down"); }
        });
        View content = new View(activity);
        content.setMinimumHeight(3000);
        scroll.addView(content);
        activity.setContentView(scroll);
        shadowOf(Looper.getMainLooper()).idle();
        scroll.getView();

        touch(MotionEvent.ACTION_DOWN);
        touch(MotionEvent.ACTION_MOVE);
        touch(MotionEvent.ACTION_MOVE);
        // 3000 minus the view's height is the largest offset, which is the bottom.
        scroll.scrollTo(0, 3000 - scroll.getHeight());
        touch(MotionEvent.ACTION_UP);
        // 300 ms of looper time runs the polls that the lift starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // the lift checks the edges, then each poll until the offset holds tells the bottom again
        assertEquals("[down, start, bottom, bottom, bottom, end]", events.toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // The end-delay callback comes only after a further 1500 ms of looper time.
        assertEquals("end delay", events.get(events.size() - 1));

        // once the end has been told, the next gesture starts anew; at the top it tells the top
        events.clear();
        // Back to offset 0 before the gesture, so the lift finds the view at the top.
        scroll.scrollTo(0, 0);
        touch(MotionEvent.ACTION_DOWN);
        touch(MotionEvent.ACTION_MOVE);
        touch(MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("[down, start, top, end]", events.toString());
    }
}
