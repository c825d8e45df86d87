/*
 * Builds the forum home under Robolectric with StubServer and checks its content in two ways: by
 * walking the decor view for exact texts, and by reading the topics field of the home's tab
 * fragments. setUp only grants network permissions and starts the server; no account or HTTP
 * listener is installed here. The tests click tab buttons, wait for the data to load, then check
 * the circles shown, the order of the newest tab, the first hot topic, and the intent a square's
 * tap starts.
 */
package com.dradenix.forum.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dradenix.forum.R;
import com.dradenix.http.mqn.entity.TopicList;
import com.dradenix.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The forum's home (router forum/forumMain) against the stand-in: its circles, its tabs of the
 * newest topics and of the most liked ones, and its circles tab.
 */
@RunWith(RobolectricTestRunner.class)
public class ForumMainActivityTest {

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
    }

    /**
     * Up to 300 rounds of a 10 ms sleep and a looper idle, so about three seconds before giving up
     * silently.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Exact match on a whole TextView's text, searched depth-first regardless of visibility.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The topics of the home's tab of the given type (3 the newest, 4 the hot ones), once loaded. */
    private static List<TopicList.Topic> topics(ForumMainActivity activity, int type) {
        for (Fragment main : activity.getSupportFragmentManager().getFragments()) {
            if (main instanceof ForumMainFragment) {
                for (Fragment tab : main.getChildFragmentManager().getFragments()) {
                    if (tab instanceof PostListFragment && tab.getArguments().getInt("topic_type") == type) {
                        return ((PostListFragment) tab).topics;
                    }
                }
            }
        }
        return new ArrayList<>();
    }

    @Test
    public void theForumShowsItsCirclesAndTheNewestAndHotTopics() throws Exception {
        ForumMainActivity activity = Robolectric.buildActivity(ForumMainActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        await(() -> shows(screen, "旅行") && !topics(activity, 3).isEmpty());
        assertTrue(shows(screen, "天气杂谈"));
        assertTrue(shows(screen, "摄影"));
        List<TopicList.Topic> newest = topics(activity, 3);
        assertTrue(newest.size() > 1);
        // Each create_time must be no larger than the one before it; equal times are allowed.
        for (int i = 1; i < newest.size(); i++) {
            assertTrue(newest.get(i - 1).create_time >= newest.get(i).create_time);
        }

        activity.findViewById(R.id.tab_hot).performClick();
        await(() -> !topics(activity, 4).isEmpty());
        // the most liked topic of the data; posted ones start without likes
        assertEquals("湖上的日落", topics(activity, 4).get(0).name);
    }

    @Test
    public void theCirclesTabListsTheCirclesAndTheRecommendedSquares() throws Exception {
        ForumMainActivity activity = Robolectric.buildActivity(ForumMainActivity.class).setup().get();
        activity.findViewById(R.id.tab_group).performClick();
        // The last GroupFragment among the top-level fragments is used; if none exists, the
        // getView call below throws.
        GroupFragment circles = null;
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            circles = page instanceof GroupFragment ? (GroupFragment) page : circles;
        }
        android.widget.GridView grid = circles.getView().findViewById(R.id.list);
        await(() -> grid.getCount() > 0 && shows(grid, "雨天日记"));
        assertTrue(shows(grid, "摄影"));
        int square = 0;
        // Finds the square's index in the fragment's coteries; if the name is missing, the loop
        // runs past the end and get throws.
        while (!"雨天日记".equals(circles.coteries.get(square).name)) {
            square++;
        }
        // getChildAt(square) matches adapter position square only while the grid's first laid-out
        // child is position 0. The click must start the square screen with square_id 7002.
        grid.performItemClick(grid.getChildAt(square), square, square);
        android.content.Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicSquareActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(7002L, opened.getLongExtra("square_id", 0));
    }
}
