/*
 * Robolectric tests that drive the video tab's activities and requests against the StubServer
 * started before each test, and check what the screens show or what the requests return. Each test
 * either builds an activity and waits for a text with ScreenText.await, or calls a request's
 * executeOrThrow and compares the result. The helpers chain: opened resets the list response time
 * and waits for the first video, then refreshed triggers the fragment's refresh and polls its
 * private loading flag while draining the main looper.
 */
package com.dradenix.tab.video;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradenix.http.videotab.VideoAddCommentRequest;
import com.dradenix.http.videotab.VideoCommentRequest;
import com.dradenix.http.videotab.VideoListRequest;
import com.dradenix.http.videotab.VideoPraiseRequest;
import com.dradenix.http.videotab.entity.VideoAddCommentResult;
import com.dradenix.http.videotab.entity.VideoCommentResult;
import com.dradenix.http.videotab.entity.VideoListResult;
import com.dradenix.mjweather.http.HttpListenerImpl;
import com.dradenix.requestcore.RequestManagerCenter;
import com.dradenix.stub.StubServer;
import com.dradenix.ScreenText;
import com.dradenix.newliveview.comment.CommentInputActivity;
import com.dradenix.tab.video.event.TabVideoPrefer;
import com.dradenix.tab.video.ui.RootListFragment;
import com.dradenix.tab.video.ui.VideoCommentActivity;
import com.dradenix.tab.video.ui.VideoRootActivity;
import com.dradenix.tab.video.ui.VideoWatchActivity;
import com.dradenix.user.homepage.UserPageListsTest;
import com.dradenix.mjweather.R;
import com.dradenix.tool.AppDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The video tab against the server stand-in: its root screen with the videos, and the requests as
 * its screens send them: the video list page by page, liking a video, and a comment with a reply.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {

    @Before
    public void setUp() throws Exception {
        // Initialises the app delegate with the Robolectric application before any activity or
        // request in the test uses it.
        AppDelegate.init(RuntimeEnvironment.getApplication(), true);
        // Grants the network permissions on the shadow application, so code that checks them sees
        // them as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
        // Requests go through RequestManagerCenter, so its HTTP listener is set once per test,
        // after the server has started.
        RequestManagerCenter.getInstance().setHttpListener(HttpListenerImpl.getInstance());
    }

    /**
     * Appends the text of every visible TextView under view, depth first, one per line, to out. A
     * view that isn't VISIBLE is skipped together with its whole subtree, so hidden rows don't
     * count. For example, a visible layout holding visible TextViews "a" and "b" appends "a\nb\n".
     */
    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // The newline after each text lets a caller require that a text ends at a given point,
            // as desc + "\n" does below.
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The root screen with the first videos from the stand-in, not from the list another test's visit keeps. */
    private static VideoRootActivity opened() throws Exception {
        // This must come before buildActivity, since setup() runs the screen's first load.
        TabVideoPrefer.getInstance().setListResponseTime(0);
        VideoRootActivity activity = Robolectric.buildActivity(VideoRootActivity.class).setup().get();
        // The expected text is fetched straight from the server with a page size of 1 and an empty
        // cursor. await returns once the activity shows that first description.
        ScreenText.await(activity, new VideoListRequest(1, "").executeOrThrow().video_list.get(0).video_desc);
        return activity;
    }

    /** Refreshes the root screen's list, as its pull does, and waits for the answer. */
    private static RootListFragment refreshed(VideoRootActivity activity) throws Exception {
        // The list fragment is looked up in the container R.id.video_root_content; the cast fails
        // if another fragment sits there.
        RootListFragment list = (RootListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.video_root_content);
        list.refreshVideoList();
        // loading is private, so reflection reads it. The loop polls it at most 500 times with 10
        // ms sleeps, about 5 seconds, and idles the main looper each time so posted callbacks can
        // clear it. If it never clears, the list is returned anyway.
        Field loading = RootListFragment.class.getDeclaredField("loading");
        loading.setAccessible(true);
        for (int i = 0; i < 500 && (Boolean) loading.get(list); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list;
    }

    @Test
    public void aRefreshWithNothingNewerKeepsTheListForTheNextVisit() throws Exception {
        // The first visit loads and refreshes. The second visit is built without resetting the
        // response time and must still show the server's first video.
        refreshed(opened());
        VideoRootActivity again = Robolectric.buildActivity(VideoRootActivity.class).setup().get();
        String first = new VideoListRequest(1, "").executeOrThrow().video_list.get(0).video_desc;
        assertTrue(ScreenText.await(again, first).contains(first));
    }

    @Test
    public void aRefreshWithNothingNewerTipsThatTheListIsLatest() throws Exception {
        RootListFragment list = refreshed(opened());
        // the tip slides away as the clock goes on, so its text is read from the fragment's tip
        Field tipView = RootListFragment.class.getDeclaredField("tipView");
        tipView.setAccessible(true);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.video_is_latest),
                ((TextView) tipView.get(list)).getText().toString());
    }

    @Test
    public void theRootScreenListsTheVideos() throws Exception {
        VideoRootActivity activity = Robolectric.buildActivity(VideoRootActivity.class).setup().get();
        // Idling runs the posted load results before the view tree is read, because no await is
        // used here.
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder shown = new StringBuilder();
        texts(activity.getWindow().getDecorView(), shown);
        // Every video the server returns for a page size of 10 must appear as a whole line among
        // the visible texts. The full dump serves as the failure message.
        for (VideoListResult.VideoItem video : new VideoListRequest(10, "").executeOrThrow().video_list) {
            assertTrue(shown.toString(), shown.toString().contains(video.video_desc + "\n"));
        }
    }

    @Test
    public void theVideoListComesPageByPageAndALikeCounts() throws Exception {
        // With a page size of 2 the list comes back as two items and then one, so it holds three
        // videos. The first page reports has_more 1 and a cursor; the page fetched from that
        // cursor reports 0.
        VideoListResult first = new VideoListRequest(2, "").executeOrThrow();
        assertEquals(2, first.video_list.size());
        assertEquals(1, first.has_more);
        VideoListResult next = new VideoListRequest(2, first.page_cursor).executeOrThrow();
        assertEquals(1, next.video_list.size());
        assertEquals(0, next.has_more);
        assertNotEquals(first.video_list.get(0).video_id, next.video_list.get(0).video_id);

        VideoListResult.VideoItem video = next.video_list.get(0);
        // Liking returns the new count, which must be the listed count plus one; a listed 5 comes
        // back as 6.
        assertEquals(video.praise_num + 1, new VideoPraiseRequest(video.video_id).executeOrThrow().praise_num);
    }

    @Test
    public void aCommentAndItsReplyAreListedAndABlankCommentIsRefused() throws Exception {
        long videoId = 502;
        // A parent id of 0 makes a top-level comment. Passing its returned id as the parent makes
        // a reply, which comes back in add_reply_bean carrying the parent's id.
        VideoAddCommentResult added = new VideoAddCommentRequest(videoId, 0, 0, "浪好大", 1, "北京").executeOrThrow();
        long commentId = added.add_comment_bean.comment_id;
        VideoAddCommentResult reply = new VideoAddCommentRequest(videoId, commentId, 0, "注意安全", 1, "北京").executeOrThrow();
        assertEquals(commentId, reply.add_reply_bean.comment_id);

        VideoCommentResult list = new VideoCommentRequest(videoId, 0, 20, "").executeOrThrow();
        // comment_number counts top-level comments: the reply sits in the first comment's
        // reply_comment_list and does not raise the count to 2.
        assertEquals(1, list.comment_number);
        assertEquals("浪好大", list.comment_list.get(0).comment);
        assertEquals("注意安全", list.comment_list.get(0).reply_comment_list.get(0).comment);

        // A comment of only whitespace gets a non-OK result, and the count afterwards is still 1,
        // so nothing was stored.
        assertFalse(new VideoAddCommentRequest(videoId, 0, 0, " ", 1, "北京").executeOrThrow().OK());
        assertEquals(1, new VideoCommentRequest(videoId, 0, 20, "").executeOrThrow().comment_number);
    }

    @Test
    public void aTappedVideoIsWatchedAndALikeCounts() throws Exception {
        // Logs in as user 7002 through the user page test helper before the screens are built.
        UserPageListsTest.login("7002");
        VideoRootActivity root = Robolectric.buildActivity(VideoRootActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the first cover found starts the watch screen. The started intent is read from
        // the shadow and reused to build that screen, so it gets the same video list extra.
        root.findViewById(R.id.iv_video_item_cover).performClick();
        Intent watch = shadowOf(root).getNextStartedActivity();
        VideoListResult.VideoItem video = watch.<VideoListResult.VideoItem>getParcelableArrayListExtra(VideoWatchActivity.EXTRA_DATA_VIDEO_LIST).get(0);
        VideoWatchActivity activity = Robolectric.buildActivity(VideoWatchActivity.class, watch).setup().get();
        assertTrue(ScreenText.await(activity, video.video_desc).contains(video.video_desc));

        // taps closer than half a second to the last are ignored
        Thread.sleep(600);
        activity.findViewById(R.id.btn_praise).performClick();
        // The shown count must be one above the praise_num of the video that the root screen
        // passed on.
        String liked = String.valueOf(video.praise_num + 1);
        String shown = ScreenText.await(activity, liked + "|");
        assertTrue(shown, shown.contains(liked + "|"));
    }

    @Test
    public void aCommentTypedOnTheCommentScreenIsListed() throws Exception {
        UserPageListsTest.login("7002");
        // key_id carries video 503, which the other comment test doesn't use, so 502's comments
        // don't mix into this listing.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCommentActivity.class).putExtra("key_id", 503L);
        VideoCommentActivity activity = Robolectric.buildActivity(VideoCommentActivity.class, intent).setup().get();
        activity.findViewById(R.id.btn_comment).performClick();
        // The comment button opens CommentInputActivity for a result. The test builds that
        // activity from the same intent, types the text and sends it. It then hands the result
        // code and intent back to the comment screen, as the system would.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        CommentInputActivity input = Robolectric.buildActivity(CommentInputActivity.class, asked.intent).setup().get();
        ((EditText) input.findViewById(R.id.et_input)).setText("雪好厚");
        input.findViewById(R.id.tv_send).performClick();
        shadowOf(activity).receiveResult(asked.intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        assertTrue(ScreenText.await(activity, "雪好厚|").contains("雪好厚|"));
    }
}
