/*
 * Checks the friend dynamic screen against the server that StubServer runs. The live-view tab
 * shows only posts of followed users, and the forum tab shows their posts and recommends users not
 * followed. The me tab's badge counts posts not yet shown and drops to zero once the list has
 * shown them. setUp starts the server, logs in user 2001 and makes it follow 1002 synchronously,
 * so every test starts with that one follow. The tests then wait with waitFor, which polls while
 * idling the main looper.
 */
package com.dradenix.user.frienddynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dradenix.badge.BadgeEvent;
import com.dradenix.badge.BadgeUtil;
import com.dradenix.http.snsforum.entity.PictureDynamic;
import com.dradenix.http.ugc.AddAttentionRequest;
import com.dradenix.mjweather.http.HttpListenerImpl;
import com.dradenix.newliveview.dynamic.DynamicCell;
import com.dradenix.newliveview.dynamic.base.Cell;
import com.dradenix.newliveview.dynamic.base.CustomRecyclerAdapter;
import com.dradenix.redpoint.RedPointManager;
import com.dradenix.requestcore.RequestManagerCenter;
import com.dradenix.stub.StubServer;
import com.dradenix.user.R;
import com.dradenix.user.frienddynamic.forum.BaseRecyclerAdapter;
import com.dradenix.user.homepage.UserPageListsTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The friends' activity page lists the posts of the users the logged-in user follows: the
 * live-view tab and the forum tab, which also recommends the users not yet followed; the me tab's
 * badge of it counts the posts that the list has not shown yet.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendDynamicActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
        RequestManagerCenter.getInstance().setHttpListener(HttpListenerImpl.getInstance());
        UserPageListsTest.login("2001");
        // After this follow, 1002 is the only user whose posts the lists for 2001 should hold.
        assertTrue(new AddAttentionRequest("2001", "1002").executeSync().OK());
    }

    /**
     * Polls up to 500 times at 10 ms, about five seconds, idling the main looper between checks so
     * responses posted to it are handled. A timeout returns silently and leaves the failure to the
     * assertion that follows.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theLiveViewTabListsTheFollowedUsersPosts() throws InterruptedException {
        FriendDynamicActivity activity = Robolectric.buildActivity(FriendDynamicActivity.class).setup().get();
        CustomRecyclerAdapter adapter = (CustomRecyclerAdapter) ((RecyclerView) activity.findViewById(R.id.rv_dynamic)).getAdapter();
        waitFor(() -> posts(adapter).size() > 0);

        List<Long> authors = new ArrayList<>();
        for (PictureDynamic d : posts(adapter)) {
            authors.add(d.sns_id);
        }
        // Only the followed user's posts appear, and 1002 has one here.
        assertEquals(1, authors.size());
        assertEquals(Long.valueOf(1002), authors.get(0));
    }

    @Test
    public void theForumTabListsTheFollowedUsersPostsAndRecommendsTheOthers() throws InterruptedException {
        FriendDynamicActivity activity = Robolectric.buildActivity(FriendDynamicActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        BaseRecyclerAdapter adapter = (BaseRecyclerAdapter) ((RecyclerView) activity.findViewById(R.id.rv)).getAdapter();
        waitFor(() -> adapter.findDynamicsBySnsId("1002").size() > 0);

        assertEquals("外滩晚霞", adapter.findDynamicsBySnsId("1002").get(0).remark);
        // 1001 is not followed: none of its posts are listed, but it appears as a recommended
        // user.
        assertEquals(0, adapter.findDynamicsBySnsId("1001").size());
        assertNotNull(adapter.findUserBySnsId("1001"));
    }

    @Test
    public void theMeTabsFriendsBadgeCountsThePostsTheListShowsAsNew() throws Exception {
        // A second user, 2011, keeps 2001's follow out of these counts; it follows 1001 and 1003.
        UserPageListsTest.login("2011");
        assertTrue(new AddAttentionRequest("2011", "1001").executeSync().OK());
        assertTrue(new AddAttentionRequest("2011", "1003").executeSync().OK());
        RedPointManager.getInstance().requestAvatarRedPoint();
        // The three posts of the two followed users all count as new.
        waitFor(() -> BadgeUtil.getBadgeNum(app, BadgeEvent.TYPE.MESSAGE_FRIEND_DYNAMIC) == 3);
        assertEquals(3, BadgeUtil.getBadgeNum(app, BadgeEvent.TYPE.MESSAGE_FRIEND_DYNAMIC));

        // once the list has shown them, they are no longer new
        FriendDynamicActivity activity = Robolectric.buildActivity(FriendDynamicActivity.class).setup().get();
        CustomRecyclerAdapter adapter = (CustomRecyclerAdapter) ((RecyclerView) activity.findViewById(R.id.rv_dynamic)).getAdapter();
        // Waits until the list has shown all three posts.
        waitFor(() -> posts(adapter).size() == 3);
        // Asked again after the listing, the server counts none as new, so the badge falls to
        // zero.
        RedPointManager.getInstance().requestAvatarRedPoint();
        waitFor(() -> BadgeUtil.getBadgeNum(app, BadgeEvent.TYPE.MESSAGE_FRIEND_DYNAMIC) == 0);
        assertEquals(0, BadgeUtil.getBadgeNum(app, BadgeEvent.TYPE.MESSAGE_FRIEND_DYNAMIC));
    }

    /**
     * Keeps the data of the DynamicCell cells in adapter order and skips cells of other kinds.
     */
    private static List<PictureDynamic> posts(CustomRecyclerAdapter adapter) {
        List<PictureDynamic> list = new ArrayList<>();
        for (Cell cell : adapter.getCells()) {
            if (cell instanceof DynamicCell) {
                list.add(((DynamicCell) cell).getData());
            }
        }
        return list;
    }
}
