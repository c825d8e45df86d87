/*
 * Exercises the feed screens and the feed requests under Robolectric against the local StubServer.
 * Some tests call the request classes directly and check what the server keeps: channel order,
 * pages of feeds read through a cursor, and comments with replies. Others build an activity, pump
 * the main looper, and read the visible text tree through texts, comparing it with what the same
 * requests return. Waits for background loading are bounded loops, so a miss ends in an assertion
 * that prints the collected text rather than a hang. The area and the device-saved channels that
 * two tests add are removed in finally blocks.
 */
package com.dradenix.mjweather.feed;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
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
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.mjweather.MainActivity;
import com.dradenix.mjweather.MainFragment;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.PermissionChangeEvent;
import com.dradenix.mjweather.TAB_TYPE;
import com.dradenix.mjweather.TabWeatherFragment;
import com.dradenix.mjweather.feed.utils.ChannelController;
import com.dradenix.mjweather.http.HttpListenerImpl;
import com.dradenix.requestcore.RequestManagerCenter;
import com.dradenix.stub.StubServer;
import com.dradenix.tool.AppDelegate;
import com.dradenix.user.homepage.UserPageListsTest;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.dradenix.ScreenText.find;
import static org.robolectric.Shadows.shadowOf;

/**
 * The feed jobs against the server stand-in: the channel screen with its channels and first
 * channel's feeds, and the requests as the channel screens and the detail screens send them: the
 * channel order that the manager saves, a channel's feeds page by page, and a feed's comments
 * with a reply.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {

    /**
     * Runs before each test: initializes AppDelegate with the Robolectric application, grants the
     * internet and network-state permissions, starts the server, and sets HttpListenerImpl as the
     * listener on RequestManagerCenter.
     */
    @Before
    public void setUp() throws Exception {
        AppDelegate.init(RuntimeEnvironment.getApplication(), true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
        RequestManagerCenter.getInstance().setHttpListener(HttpListenerImpl.getInstance());
    }

    /**
     * Maps items to their categoryId in list order, so assertEquals compares channel lists by both
     * content and order; an empty list gives an empty list.
     */
    private static List<Integer> ids(List<FeedManagerSubscribeItem> items) {
        List<Integer> ids = new ArrayList<>();
        for (FeedManagerSubscribeItem item : items) {
            ids.add(item.categoryId);
        }
        return ids;
    }

    /**
     * Walks the tree depth-first in child order and appends each visible TextView's text plus a
     * newline. A view that is not VISIBLE returns early, so nothing under it counts. The trailing
     * newline lets tests match a label ending in a name with contains(name + "\n").
     */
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

    /**
     * Opens the channel screen, waits for the update notice, then checks that every subscribed
     * channel name is shown. The notice count must equal the first channel's feeds plus its
     * banners; for example, 8 feeds and 2 banners must give the number 10.
     */
    @Test
    public void theChannelScreenShowsTheSubscribedChannelsAndLoadsTheFirst() throws Exception {
        ZakerRootActivity activity = Robolectric.buildActivity(ZakerRootActivity.class).setup().get();
        StringBuilder shown = new StringBuilder();
        // the first channel's feeds come from the stand-in on a background thread
        com.dradenix.mjweather.dailydetail.DailyDetailJobsTest.await(() -> {
            // Cleared on each poll, so the check sees only the latest tree.
            shown.setLength(0);
            texts(activity.getWindow().getDecorView(), shown);
            return shown.indexOf("为您更新了") >= 0;
        });

        // The expected names come from the server's own answer, not from fixed strings in the
        // test.
        FeedManagerSubscribe channels = new GetSubscribeRequest(1, 0, 0).executeOrThrow();
        for (FeedManagerSubscribeItem channel : channels.add_card_list) {
            assertTrue(shown.toString(), shown.toString().contains(channel.name + "\n"));
        }
        // Uses the same arguments as the other first-page calls in these tests, with a page size
        // of 10.
        ZakerList first = new RecommendRequest(channels.add_card_list.get(0).categoryId, -1, 0, 10, "").executeOrThrow();
        assertTrue(shown.toString(), shown.toString().contains("为您更新了" + (first.feed_list.size() + first.recommend_banner_list.size()) + "条新内容"));
    }

    /**
     * Finds the channel named 视频, fetches its first page, taps its tab, and waits for the first
     * video's title to appear.
     */
    @Test
    public void theVideoChannelTabListsItsVideos() throws Exception {
        ZakerRootActivity activity = Robolectric.buildActivity(ZakerRootActivity.class).setup().get();
        com.dradenix.ScreenText.await(activity, "为您更新了");
        FeedManagerSubscribeItem video = null;
        for (FeedManagerSubscribeItem channel : new GetSubscribeRequest(1, 0, 0).executeOrThrow().add_card_list) {
            // Keeps the last channel with that name. If there is none, video stays null and the
            // next line throws a NullPointerException.
            video = "视频".equals(channel.name) ? channel : video;
        }
        ZakerList videos = new RecommendRequest(video.categoryId, -1, 0, 10, "").executeOrThrow();
        // the channel's tab in the indicator, as a finger taps it
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.indicator)).getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if ("视频".contentEquals(((TextView) tabs.getChildAt(i)).getText())) {
                tabs.getChildAt(i).performClick();
            }
        }
        String shown = com.dradenix.ScreenText.await(activity, videos.feed_list.get(0).feed_title + "|");
        assertTrue(shown, shown.contains(videos.feed_list.get(0).feed_title + "|"));
    }

    @Test
    public void theSavedChannelOrderIsListedAndAChannelLeftOutIsDeleted() throws Exception {
        // ChannelManageActivity sends the kept ids in their order and the removed ones.
        new SaveSubscribeRequest(new JSONArray().put(2).put(1).put(3), new JSONArray().put(113)).executeOrThrow();

        // The kept ids must come back in exactly the saved order 2, 1, 3, and the delete list must
        // be exactly [113].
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
    /**
     * Adds city 201 with the current timestamp so the main screen has a weather page to show. The
     * finally block deletes the city again even when an assertion fails.
     */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void theWeatherPageEndsWithTheFeedChannels() throws Exception {
        AreaInfo city = new AreaInfo();
        city.cityId = 201;
        city.cityName = "广州";
        city.timestamp = String.valueOf(System.currentTimeMillis());
        MJAreaManager.addAreaAndSave(city);
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Runs the pending main-thread work from setup, then passes a permission event with a
            // null argument to processPermission.
            shadowOf(Looper.getMainLooper()).idle();
            activity.processPermission(new PermissionChangeEvent(null));
            MainFragment main = (MainFragment) activity.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_MAIN_FRAGMENT);
            // Idles again so the child fragments are attached before the weather tab is looked up
            // by tag.
            shadowOf(Looper.getMainLooper()).idle();
            TabWeatherFragment tab = (TabWeatherFragment) main.getChildFragmentManager().findFragmentByTag(TAB_TYPE.WEATHER_TAB.mTabID);
            FeedManagerSubscribe channels = new GetSubscribeRequest(1, 0, 0).executeOrThrow();
            String first = channels.add_card_list.get(0).name + "\n";

            StringBuilder shown = new StringBuilder();
            // Polls up to 300 rounds. Each round sleeps 10 ms of real time, advances the looper by
            // 100 ms, and scrolls the list to its last item. It stops once the first channel's
            // name shows.
            for (int i = 0; i < 300 && !shown.toString().contains(first); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // The current page view may still be null on early rounds, so it is checked every
                // round.
                ListView list = tab.getCurrentPageView() == null ? null : find(tab.getCurrentPageView(), ListView.class);
                if (list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0) {
                    // A ListView only builds views for the rows near its selection, so selecting
                    // the last row gets the channel section at the end of the page laid out and
                    // readable.
                    list.setSelection(list.getAdapter().getCount() - 1);
                }
                shown.setLength(0);
                if (tab.getCurrentPageView() != null) {
                    texts(tab.getCurrentPageView(), shown);
                }
            }
            for (FeedManagerSubscribeItem channel : channels.add_card_list) {
                assertTrue(shown.toString(), shown.toString().contains(channel.name + "\n"));
            }
        } finally {
            MJAreaManager.deleteArea(MJAreaManager.getAreaByCityId(201));
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h1600dp")
    public void aVideoShowsItsDetailsAndOnMobileDataPlaysOnlyAfterTheTipIsTapped() throws Exception {
        // the video channel's list hands its feed to the details; Robolectric's network is a mobile one
        ZakerBaseFeed feed = new RecommendRequest(113, -1, 0, 10, "").executeOrThrow().feed_list.get(0);
        // The details screen receives the feed's id and URL as extras, the same two the article
        // test passes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailsActivity.class)
                .putExtra(AbsDetailsActivity.FEEDDETAIL_FEED_ID, feed.feed_id)
                .putExtra(AbsDetailsActivity.FEEDDETAIL_FEED_URL, feed.full_feed_url);
        VideoDetailsActivity activity = Robolectric.buildActivity(VideoDetailsActivity.class, intent).setup().get();
        WebView video = find(activity.getWindow().getDecorView(), WebView.class);
        StringBuilder shown = new StringBuilder();
        // Waits up to 200 rounds of 10 ms for the title as a whole label.
        for (int i = 0; i < 200 && !shown.toString().contains(feed.feed_title + "\n"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            shown.setLength(0);
            texts(activity.getWindow().getDecorView(), shown);
        }
        assertTrue(shown.toString(), shown.toString().contains(feed.feed_title + "\n"));
        // Before the tip is tapped, the tip is showing and the web view has loaded nothing.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v_tip_no_wifi).getVisibility());
        assertEquals(null, shadowOf(video).getLastLoadedUrl());

        activity.findViewById(R.id.iv_tip_no_wifi).performClick();

        assertEquals(View.GONE, activity.findViewById(R.id.v_tip_no_wifi).getVisibility());
        assertTrue(shadowOf(video).getLastLoadedUrl(), shadowOf(video).getLastLoadedUrl().equals(feed.full_feed_url));

        // the connection changes while it plays: the video stays paused under the tip until it is tapped again
        ReflectionHelpers.setField(shadowOf(video), "onResumeCalled", false);
        // The shadow's resume flag is cleared just above, so wasOnResumeCalled below reflects only
        // calls made after this connectivity broadcast. Idling lets the receiver run.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v_tip_no_wifi).getVisibility());
        assertTrue(shadowOf(video).wasOnPauseCalled());
        assertFalse(shadowOf(video).wasOnResumeCalled());

        activity.findViewById(R.id.iv_tip_no_wifi).performClick();

        assertTrue(shadowOf(video).wasOnResumeCalled());
    }

    /**
     * Waits up to 50 rounds of 300 ms looper time for the page URL to load. It then sends a blank
     * comment while still logged out, expecting the text_not_null toast. After logging in as 7001
     * it sends a real comment and waits for it to appear as a label.
     */
    @Test
    @Config(qualifiers = "w360dp-h1600dp")
    public void anArticleShowsItsPageAndKeepsACommentButNotABlankOne() throws Exception {
        ZakerBaseFeed feed = new RecommendRequest(2, -1, 0, 10, "").executeOrThrow().feed_list.get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedDetailsActivity.class)
                .putExtra(AbsDetailsActivity.FEEDDETAIL_FEED_ID, feed.feed_id)
                .putExtra(AbsDetailsActivity.FEEDDETAIL_FEED_URL, feed.full_feed_url);
        FeedDetailsActivity activity = Robolectric.buildActivity(FeedDetailsActivity.class, intent).setup().get();
        WebView page = find(activity.getWindow().getDecorView(), WebView.class);
        for (int i = 0; i < 50 && !feed.full_feed_url.equals(shadowOf(page).getLastLoadedUrl()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        assertEquals(feed.full_feed_url, shadowOf(page).getLastLoadedUrl());

        activity.onSend("  ", null);
        assertEquals(activity.getString(R.string.text_not_null), ShadowToast.getTextOfLatestToast());
        UserPageListsTest.login("7001");
        activity.onSend("写得清楚", null);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 200 && !shown.toString().contains("写得清楚\n"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            shown.setLength(0);
            texts(activity.getWindow().getDecorView(), shown);
        }
        assertTrue(shown.toString(), shown.toString().contains("写得清楚\n"));
    }

    /**
     * Takes the first channel from the server's delete list and taps it on the manage screen. The
     * back key should then save it after the kept channels. The server is polled up to 100 times,
     * 20 ms apart, until the last added id is that channel's.
     */
    @Test
    public void aChannelAddedOnTheManageScreenIsSavedAfterTheOthers() throws Exception {
        FeedManagerSubscribeItem other = new GetSubscribeRequest(1, 0, 0).executeOrThrow().delete_card_list.get(0);
        ChannelManageActivity activity = Robolectric.buildActivity(ChannelManageActivity.class).setup().get();
        com.dradenix.ScreenText.await(activity, other.name + "|");
        View row = named(activity.getWindow().getDecorView(), other.name);
        // The matched label itself may not take taps, so the loop climbs to its nearest clickable
        // ancestor, the row that handles the click.
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));

        List<FeedManagerSubscribeItem> saved = null;
        for (int i = 0; i < 100 && (saved == null || saved.get(saved.size() - 1).categoryId != other.categoryId); i++) {
            Thread.sleep(20);
            saved = new GetSubscribeRequest(1, 0, 0).executeOrThrow().add_card_list;
        }
        assertEquals(other.categoryId, saved.get(saved.size() - 1).categoryId);
        assertTrue(activity.isFinishing());
    }

    /** Logged out and offline, leaving the manage screen keeps the channels saved on the device. */
    @Test
    public void offlineTheManageScreenKeepsTheSavedChannels() throws Exception {
        // Saves the server's subscribed channels on the device and then clears the active network,
        // so the app sees no connection. Pausing the manage screen must leave the saved ids
        // unchanged and in the same order.
        List<FeedManagerSubscribeItem> mine = new GetSubscribeRequest(1, 0, 0).executeOrThrow().add_card_list;
        ChannelController.getInstance().saveChannels(mine);
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);

        try {
            Robolectric.buildActivity(ChannelManageActivity.class).setup().pause();

            assertEquals(ids(mine), ids(ChannelController.getInstance().getChannels()));
        } finally {
            ChannelController.getInstance().clearChannels();
        }
    }

    /**
     * Depth-first search for the first TextView whose text equals the given text exactly, or null
     * if there is none. Unlike texts, it does not skip views that are hidden.
     */
    private static View named(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = named(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
