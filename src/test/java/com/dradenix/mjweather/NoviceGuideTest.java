/*
 * Robolectric test of the live tab's first-use guide against StubServer. It opens the live tab,
 * finds the guide by its string, touches the overlay that holds it and checks that it is gone. A
 * second MainActivity built in the same test must not show the guide, so whatever records that it
 * was seen has to outlast the first activity.
 */
package com.dradenix.mjweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dradenix.base.MJFragmentTabHost;
import com.dradenix.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The live tab's first-use guide: shown to a new user once, gone at a touch, not shown again. */
@RunWith(RobolectricTestRunner.class)
public class NoviceGuideTest {

    @Before
    public void setUp() throws Exception {
        // Only the network permissions are granted, and StubServer answers the app's requests for
        // the whole test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
    }

    private static void showTab(MainActivity activity, TAB_TYPE tab) throws InterruptedException {
        MJFragmentTabHost tabs = activity.findViewById(android.R.id.tabhost);
        tabs.getTabWidget().getChildTabViewAt(tab.ordinal()).performClick();
        // There are 100 rounds of 10 ms real sleep, which lets background threads answer, each
        // followed by 100 ms of looper time: about 1 s of wall time and 10 s of simulated time for
        // the tab to load.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The guide's text on the screen, or null. */
    private static View guide(MainActivity activity) {
        View text = activity.findViewById(R.id.tv_text);
        // A tv_text that shows any other text, or a tv_text that is not a TextView, counts as no
        // guide.
        return text instanceof TextView && activity.getString(R.string.tabnewlive_nearlive_channel_manager)
                .contentEquals(((TextView) text).getText()) ? text : null;
    }

    @Test
    public void theLiveTabsGuideShowsOnceAndATouchClosesIt() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This ends the splash, as in MainActivityTest, before the tab is clicked.
        activity.processPermission(new PermissionChangeEvent(null));
        showTab(activity, TAB_TYPE.LIVE_VIEW_TAB);
        View guide = guide(activity);
        assertNotNull(guide);
        // an overlay over the whole screen
        assertEquals(activity.findViewById(android.R.id.content), ((View) guide.getParent()).getParent());

        // A single ACTION_DOWN at (1, 1) on the overlay must be enough to close the guide; no
        // ACTION_UP is sent.
        long now = SystemClock.uptimeMillis();
        ((View) guide.getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(guide(activity));

        // the next start remembers it
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        again.processPermission(new PermissionChangeEvent(null));
        showTab(again, TAB_TYPE.LIVE_VIEW_TAB);
        assertNull(guide(again));
    }
}
