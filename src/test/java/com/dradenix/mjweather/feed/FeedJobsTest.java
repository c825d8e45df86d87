package com.dradenix.mjweather.feed;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradenix.http.fdsapi.FeedCommentAddRequest;
import com.dradenix.http.fdsapi.FeedCommentListRequest;
import com.dradenix.http.fdsapi.GetSubscribeRequest;
import com.dradenix.http.fdsapi.RecommendRequest;
import com.dradenix.http.fdsapi.SaveSubscribeRequest;
import com.dradenix.http.fdsapi.entity.FeedComment;
import com.dradenix.http.fdsapi.entity.FeedManagerSubscribe;
import com.dradenix.http.fdsapi.entity.FeedManagerSubscribeItem;
import com.dradenix.http.fdsapi.entity.ZakerBaseFeed;
import com.dradenix.http.fdsapi.entity.ZakerList;
import com.dradenix.mjweather.http.HttpListenerImpl;
import com.dradenix.requestcore.RequestManagerCenter;
import com.dradenix.stub.StubServer;
import com.dradenix.tool.AppDelegate;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The feed jobs against the server stand-in: the channel screen with its channels and first
 * channel's feeds, and the requests as the channel screens and the detail screens send them: the
 * channel order that the manager saves, a channel's feeds page by page, and a feed's comments
 * with a reply.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {

    @Before
    public void setUp() throws Exception {
        AppDelegate.init(RuntimeEnvironment.getApplication(), true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
        RequestManagerCenter.getInstance().setHttpListener(HttpListenerImpl.getInstance());
    }

    private static List<Integer> ids(List<FeedManagerSubscribeItem> items) {
        List<Integer> ids = new ArrayList<>();
        for (FeedManagerSubscribeItem item : items) {
            ids.add(item.categoryId);
        }
        return ids;
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void theChannelScreenShowsTheSubscribedChannelsAndLoadsTheFirst() throws Exception {
        ZakerRootActivity activity = Robolectric.buildActivity(ZakerRootActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder shown = new StringBuilder();
        texts(activity.getWindow().getDecorView(), shown);

        FeedManagerSubscribe channels = new GetSubscribeRequest(1, 0, 0).executeOrThrow();
        for (FeedManagerSubscribeItem channel : channels.add_card_list) {
            assertTrue(shown.toString(), shown.toString().contains(channel.name + "\n"));
        }
        ZakerList first = new RecommendRequest(channels.add_card_list.get(0).categoryId, -1, 0, 10, "").executeOrThrow();
        assertTrue(shown.toString(), shown.toString().contains("为您更新了" + first.feed_list.size() + "条新内容"));
    }

    @Test
    public void theSavedChannelOrderIsListedAndAChannelLeftOutIsDeleted() throws Exception {
        // ChannelManageActivity sends the kept ids in their order and the removed ones.
        new SaveSubscribeRequest(new JSONArray().put(2).put(1).put(3), new JSONArray().put(113)).executeOrThrow();

        FeedManagerSubscribe channels = new GetSubscribeRequest(1, 0, 0).executeOrThrow();
        assertEquals(java.util.Arrays.asList(2, 1, 3), ids(channels.add_card_list));
        assertEquals(java.util.Collections.singletonList(113), ids(channels.delete_card_list));
    }

    @Test
    public void aChannelsFeedsComePageByPageFromTheCursor() throws Exception {
        ZakerList first = new RecommendRequest(1, -1, 0, 2, "").executeOrThrow();
        assertEquals(2, first.feed_list.size());
        ZakerList next = new RecommendRequest(1, -1, 1, 2, first.page_cursor).executeOrThrow();
        assertEquals(1, next.feed_list.size());
        List<Long> seen = new ArrayList<>();
        for (ZakerBaseFeed feed : first.feed_list) {
            seen.add(feed.feed_id);
        }
        assertFalse(seen.contains(next.feed_list.get(0).feed_id));
        // newest first, and each feed carries its page for the detail screen
        assertTrue(first.feed_list.get(0).publish_time >= first.feed_list.get(1).publish_time);
        assertTrue(first.feed_list.get(0).full_feed_url.contains("id=" + first.feed_list.get(0).feed_id));
    }

    @Test
    public void aCommentAndItsReplyAreKeptAndABlankCommentIsRefused() throws Exception {
        long feedId = 11302;
        new FeedCommentAddRequest(feedId, 0, "彩虹真漂亮", "", 0, 0, -1, "").executeOrThrow();
        FeedComment list = new FeedCommentListRequest(feedId, 0, 15, "", 0).executeOrThrow();
        assertEquals(1, list.comment_list.size());
        FeedComment.Comment comment = list.comment_list.get(0);
        assertEquals("彩虹真漂亮", comment.comment);

        new FeedCommentAddRequest(feedId, comment.comment_id, "同感", "", 0, 0, -1, "").executeOrThrow();
        list = new FeedCommentListRequest(feedId, 0, 15, "", 0).executeOrThrow();
        assertEquals(1, list.comment_list.size());
        assertEquals("同感", list.comment_list.get(0).reply_comment_list.get(0).comment);

        assertFalse(new FeedCommentAddRequest(feedId, 0, "   ", "", 0, 0, -1, "").executeOrThrow().OK());
        assertEquals(1, new FeedCommentListRequest(feedId, 0, 15, "", 0).executeOrThrow().comment_list.size());
    }
}
