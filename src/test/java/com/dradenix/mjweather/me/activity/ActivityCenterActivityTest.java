/*
 * Opens ActivityCenterActivity against StubServer and reads its visible texts until the list has
 * loaded. It then checks the titles, the ended mark and the intent that a tap starts. ListView
 * creates views only for rows that fit, so the tall h1200dp screen keeps every row present. texts
 * collects only shown TextViews, one per line, so each check matches a whole line.
 */
package com.dradenix.mjweather.me.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dradenix.mjweather.R;
import com.dradenix.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The activity centre lists the stand-in's activities, an ended one marked, and opens one. */
@RunWith(RobolectricTestRunner.class)
public class ActivityCenterActivityTest {

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
    }

    /**
     * Walks the tree depth-first and appends each shown TextView's text followed by a newline.
     * isShown skips views hidden themselves or through a parent.
     */
    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView && view.isShown()) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void theActivitiesAreListedAndOneOpens() throws Exception {
        ActivityCenterActivity activity = Robolectric.buildActivity(ActivityCenterActivity.class).setup().get();
        StringBuilder shown = new StringBuilder();
        // Runs up to 200 rounds of 100 ms of looper time, about 20 s of clock, until the 春游 line
        // appears. The buffer is cleared each round, so only the current screen counts.
        for (int i = 0; i < 200 && !shown.toString().contains("春游\n"); i++) {
            Thread.sleep(10);
            // the loading view stays at least a second
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            shown.setLength(0);
            texts(activity.getWindow().getDecorView(), shown);
        }
        assertTrue(shown.toString(), shown.toString().contains("每周一图\n"));
        assertTrue(shown.toString(), shown.toString().contains("分享你所在城市的天空\n"));
        assertTrue(shown.toString(), shown.toString().contains("签到领积分\n"));
        // only the past one is marked as ended
        String past = shown.substring(shown.indexOf("春游\n"));
        assertTrue(past, past.contains(activity.getString(R.string.activity_has_finish) + "\n"));
        assertTrue(shown.toString(), shown.indexOf(activity.getString(R.string.activity_has_finish) + "\n") > shown.indexOf("春游"));

        ListView list = activity.findViewById(R.id.lv_activity_center);
        // Clicks the first laid-out row at position 0.
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // its page opens through the app's page links
        android.content.Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.dradenix.newliveview.promotion.ui.PromotionActivity", opened.getComponent().getClassName());
        // with the promotion the activity is about
        assertEquals(7, opened.getLongExtra("extra_data_activity_id", 0));
    }
}
