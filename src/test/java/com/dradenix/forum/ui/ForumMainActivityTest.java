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
import com.dradenix.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * The forum's home (router forum/forumMain) against the stand-in: its circles, and its tabs of
 * the newest topics and of the most liked ones.
 */
@RunWith(RobolectricTestRunner.class)
public class ForumMainActivityTest {

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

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

    /** The first topic of the home's tab of the given type (3 the newest, 4 the hot ones). */
    private static String firstTopic(ForumMainActivity activity, int type) {
        for (Fragment main : activity.getSupportFragmentManager().getFragments()) {
            if (main instanceof ForumMainFragment) {
                for (Fragment tab : main.getChildFragmentManager().getFragments()) {
                    if (tab instanceof PostListFragment && tab.getArguments().getInt("topic_type") == type
                            && !((PostListFragment) tab).topics.isEmpty()) {
                        return ((PostListFragment) tab).topics.get(0).name;
                    }
                }
            }
        }
        return null;
    }

    @Test
    public void theForumShowsItsCirclesAndTheNewestAndHotTopics() throws Exception {
        ForumMainActivity activity = Robolectric.buildActivity(ForumMainActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        await(() -> shows(screen, "Travel") && firstTopic(activity, 3) != null);
        assertTrue(shows(screen, "Weather talk"));
        assertTrue(shows(screen, "Photography"));
        assertEquals("Where to go in spring", firstTopic(activity, 3));

        activity.findViewById(R.id.tab_hot).performClick();
        await(() -> firstTopic(activity, 4) != null);
        assertEquals("Sunset over the lake", firstTopic(activity, 4));
    }
}
