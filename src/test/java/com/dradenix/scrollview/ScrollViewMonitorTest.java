/*
 * Checks that ScrollViewMonitor passes each scroll offset to its listener and, after
 * startScrollStopCheck, reports a stop once the offset no longer changes between checks. The
 * 3000-pixel child makes the view scrollable. The listener is set after layout, so only the test's
 * own scrolls are recorded.
 */
package com.dradenix.scrollview;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScrollViewMonitorTest {

    @Test
    public void reportsEachOffsetAndOnceWhenTheScrollingHasStopped() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final ScrollViewMonitor scroll = new ScrollViewMonitor(activity, null);
        View content = new View(activity);
        content.setMinimumHeight(3000);
        scroll.addView(content);
        activity.setContentView(scroll);
        // 100 ms of looper time lets layout and any posted work finish before listening starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        final List<String> events = new ArrayList<>();
        scroll.setOnScrollListener(new ScrollViewMonitor.OnScrollListener() {
            @Override
            public void onScrollStopped() {
                events.add("stopped at " + scroll.getScrollY());
            }

            @Override
            public void onScroll(int y) {
                events.add(String.valueOf(y));
            }
        });

        scroll.scrollTo(0, 300);
        scroll.startScrollStopCheck();
        // still moving at the first check: it looks again 10 ms later
        scroll.scrollTo(0, 500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // After 10 ms only the offsets 300 and 500 are recorded: the first check saw 500 differ
        // from 300 and scheduled another check.
        assertEquals(events.toString(), 2, events.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // The next check finds 500 unchanged and reports the stop exactly once.
        assertEquals(java.util.Arrays.asList("300", "500", "stopped at 500"), events);
    }
}
