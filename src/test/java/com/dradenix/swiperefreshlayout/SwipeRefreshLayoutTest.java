/*
 * Tests SwipeRefreshLayout with synthetic touches inside a plain Activity. setUp adds a full-size
 * child View, counts calls of the refresh listener in refreshes, and lays the activity out. pull()
 * sends a down, four evenly spaced moves and an up along the y axis. The tests check that a long
 * pull refreshes and holds the child at the refresh distance until onComplete, that a short pull
 * springs back, and that a completed refresh stays on for the minimum keep time.
 */
package com.dradenix.swiperefreshlayout;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SwipeRefreshLayoutTest {

    private SwipeRefreshLayout layout;
    private View content;
    /**
     * JUnit makes a new instance for each test, so the count starts at 0 every time.
     */
    private int refreshes;

    @Before
    public void setUp() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        AppDelegate.init(activity.getApplicationContext(), false);
        layout = new SwipeRefreshLayout(activity);
        content = new View(activity);
        layout.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }
        });
        activity.setContentView(layout);
        // Runs the pending layout, so the layout has its size before any touch arrives.
        ShadowLooper.idleMainLooper();
    }

    /** Pulls down by the given distance of the finger and lets go. */
    private void pull(float distance) {
        // All events share the down time t; moves come 10 ms apart and the up comes at t + 50. For
        // a distance of 160 px from y 100, the moves go to 140, 180, 220 and 260, and the up comes
        // at 260.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int i = 1; i <= 4; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    100, 100 + distance * i / 4, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100 + distance, 0));
    }

    @Test
    public void pullPastTheRefreshDistanceRefreshesUntilComplete() {
        // The content follows half the finger's way; the refresh distance is 60dp.
        pull(2 * DeviceTool.dpToPx(80f));
        // 160dp of finger travel moves the child 80dp, past 60dp, so the refresh starts and the
        // listener runs once.
        assertTrue(layout.isRefreshing());
        assertEquals(1, refreshes);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After a second of animation the child rests at the 60dp refresh distance, within 1 px.
        assertEquals(DeviceTool.dpToPx(60f), content.getTranslationY(), 1f);

        layout.onComplete();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(layout.isRefreshing());
        assertEquals(0f, content.getTranslationY(), 0f);
    }

    @Test
    public void shortPullSpringsBackWithoutRefreshing() {
        // 60dp of finger travel moves the child only 30dp, short of 60dp, so the layout lets it go
        // back without a refresh.
        pull(2 * DeviceTool.dpToPx(30f));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(layout.isRefreshing());
        assertEquals(0, refreshes);
        assertEquals(0f, content.getTranslationY(), 0f);
    }

    @Test
    public void refreshingLastsAtLeastTheMinimumKeepTime() {
        // Unpaused, Robolectric's choreographer moves the clock on by a frame for each frame the
        // header's animations draw, past the keep time; paused, the clock moves only as told here.
        ShadowChoreographer.setPaused(true);
        // (the clock is shared: another test's background thread that sleeps moves it on by
        // seconds at any time, so the check comes right after the completion, within a long keep time)
        layout.setMinKeepTime(60_000);
        // startRefresh starts a refresh without any touch and calls the listener at once.
        layout.startRefresh();
        assertEquals(1, refreshes);
        layout.onComplete();
        // The refresh is held because the 60 s keep time has not passed since it started.
        ShadowLooper.idleMainLooper();
        assertTrue(layout.isRefreshing());
        // Moves the looper's clock 61 s, past the keep time, so the held completion takes effect.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertFalse(layout.isRefreshing());
    }
}
