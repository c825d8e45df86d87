/*
 * Drives the pull-to-refresh containers with synthetic touch gestures under Robolectric, then
 * checks the reported status, the listener callbacks and where the content view ends up. Each test
 * passes a container to show, which adds the shared content view, lays it out and lets the main
 * looper run. pull then dispatches a down, four moves and an up to the container, and settle lets
 * scheduled animations finish before any position is read. The listener writes "refresh" and
 * "complete" into events, so the number and order of entries show which callbacks fired.
 */
package com.dradenix.pulltorefresh;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dradenix.tool.AppDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {

    private Activity activity;
    private View content;
    /**
     * Both listener callbacks append here. JUnit builds a new test instance for each method, so
     * every test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();
    private final PullRefresher.OnContainerRefreshListener listener = new PullRefresher.OnContainerRefreshListener() {
        @Override
        public void onRefresh() {
            events.add("refresh");
        }

        @Override
        public void onRefreshComplete() {
            events.add("complete");
        }
    };

    @Before
    public void setUp() {
        // setupActivity takes the activity through create, start and resume, so its window can
        // host the container.
        activity = Robolectric.setupActivity(Activity.class);
        // Runs before each test creates a container, with the application context.
        AppDelegate.init(activity.getApplicationContext(), false);
        // One plain view serves as the content. Its top is what the tests read to see how far it
        // has moved.
        content = new View(activity);
    }

    private <T extends ViewGroup> T show(T container) {
        // MATCH_PARENT in both directions, so the content fills the container and starts at top 0.
        container.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        activity.setContentView(container);
        // Runs the queued layout, so measured heights and tops are set before the test reads them.
        settle();
        return container;
    }

    private static void settle() {
        // Advances the paused main looper's clock by one second and runs everything scheduled
        // within that time, including animation frames and delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A finger that goes down, moves down by the distance in four steps and lets go. */
    private static void pull(View container, float distance) {
        // Every event uses this as its down time. The moves are timed at +10 to +40 ms and the up
        // at +50 ms.
        long t = SystemClock.uptimeMillis();
        container.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int i = 1; i <= 4; i++) {
            // Move i places the finger distance * i / 4 below the start. For example, a distance
            // of 400 gives y values of 200, 300, 400 and 500 from a start at 100.
            container.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    100, 100 + distance * i / 4, 0));
        }
        // The up lands at the full distance, the same place as the last move.
        container.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100 + distance, 0));
    }

    @Test
    public void pullingPastTheHeaderRefreshesAndFinishingReturnsTheContent() {
        PullToFreshContainer container = show(new PullToFreshContainer(activity, null));
        container.setOnRefreshListener(listener);
        int header = container.getRefreshHeader().getMeasuredHeight();

        // the content follows the finger damped by 1.7: twice the header's height pulls it past it
        pull(container, 2 * 1.7f * header);
        // Read before settling, so the status is already set by the up event itself.
        assertEquals(3, container.getStatus());
        assertEquals(1, events.size());
        settle();
        // Once the animations have run, the content rests exactly one header height down, leaving
        // the header showing.
        assertEquals(header, content.getTop());

        // Finishing the refresh should bring the status back to 0, return the content to top 0 and
        // hide the header.
        container.finishRefresh();
        settle();
        assertEquals(0, container.getStatus());
        assertEquals(0, content.getTop());
        assertEquals(View.INVISIBLE, container.getRefreshHeader().getVisibility());
    }

    @Test
    public void aPullDuringARefreshNeitherRefreshesAgainNorCollapsesTheHeader() {
        PullToFreshContainer container = show(new PullToFreshContainer(activity, null));
        container.setOnRefreshListener(listener);
        int header = container.getRefreshHeader().getMeasuredHeight();
        pull(container, 2 * 1.7f * header);
        settle();
        assertEquals(1, events.size());

        // pulled again while it refreshes, the header goes back to its refreshing place
        pull(container, 2 * 1.7f * header);
        assertEquals(3, container.getStatus());
        // Still one event, so the second pull did not call onRefresh again.
        assertEquals(1, events.size());
        settle();
        assertEquals(header, content.getTop());
    }

    @Test
    public void aPullShortOfTheHeaderSpringsBackWithoutRefreshing() {
        PullToFreshContainer container = show(new PullToFreshContainer(activity, null));
        container.setOnRefreshListener(listener);
        // Half of the damped header height moves the content only half a header, which is too
        // little to refresh.
        pull(container, 1.7f * container.getRefreshHeader().getMeasuredHeight() / 2);
        assertEquals(0, container.getStatus());
        settle();
        assertEquals(0, content.getTop());
        assertTrue(events.isEmpty());

        // a cancelled pull to refresh never refreshes, however far it goes
        container.setCancelPullToRefresh(true);
        // Four times the damped height, well past the pull that refreshed in the other tests.
        pull(container, 4 * 1.7f * container.getRefreshHeader().getMeasuredHeight());
        assertEquals(0, container.getStatus());
        assertTrue(events.isEmpty());
    }

    @Test
    public void fullBannerRefreshesPastItsHeaderWithinItsMaximumPull() {
        FullBannerPullToFreshContainer container = show(new FullBannerPullToFreshContainer(activity, null));
        container.setOnRefreshListener(listener);
        final List<Integer> offsets = new ArrayList<>();
        container.setOnScrollListener(new FullBannerPullToFreshContainer.OnScrollListener() {
            @Override
            public void onScroll(int offset) {
                offsets.add(offset);
            }
        });
        // This container's threshold, used where the other tests use the header's measured height.
        int header = container.getHeadViewHeight();

        // damped by 2.5 and held at 120dp less the status bar, however far the finger goes
        pull(container, 1000);
        // Math.abs of the margin dimension plus the legacy status-bar height, so the expected cap
        // in pixels is positive even when the dimension is negative.
        int max = Math.abs(activity.getResources().getDimensionPixelSize(com.dradenix.widget.R.dimen.full_banner_margintop)
                + com.dradenix.tool.DeviceTool.getStatusBarHeightLegacy());
        assertTrue(max > header);
        // The largest offset reported to the scroll listener must equal the cap exactly, so a 1000
        // px pull reaches the cap and goes no further.
        assertEquals(max, (int) java.util.Collections.max(offsets));
        assertEquals(1, events.size());
        settle();
        assertEquals(header, content.getTop());

        container.finishRefresh();
        settle();
        // Index 1 is the second callback recorded; index 0 was the refresh.
        assertEquals("complete", events.get(1));
        assertEquals(0, content.getTop());
    }
}
