package com.dradenix.tab.video;

import android.Manifest;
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
import com.dradenix.tab.video.ui.VideoRootActivity;
import com.dradenix.tool.AppDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        AppDelegate.init(RuntimeEnvironment.getApplication(), true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
        RequestManagerCenter.getInstance().setHttpListener(HttpListenerImpl.getInstance());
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
    public void theRootScreenListsTheVideos() throws Exception {
        VideoRootActivity activity = Robolectric.buildActivity(VideoRootActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder shown = new StringBuilder();
        texts(activity.getWindow().getDecorView(), shown);
        for (VideoListResult.VideoItem video : new VideoListRequest(10, "").executeOrThrow().video_list) {
            assertTrue(shown.toString(), shown.toString().contains(video.video_desc + "\n"));
        }
    }

    @Test
    public void theVideoListComesPageByPageAndALikeCounts() throws Exception {
        VideoListResult first = new VideoListRequest(2, "").executeOrThrow();
        assertEquals(2, first.video_list.size());
        assertEquals(1, first.has_more);
        VideoListResult next = new VideoListRequest(2, first.page_cursor).executeOrThrow();
        assertEquals(1, next.video_list.size());
        assertEquals(0, next.has_more);
        assertNotEquals(first.video_list.get(0).video_id, next.video_list.get(0).video_id);

        VideoListResult.VideoItem video = next.video_list.get(0);
        assertEquals(video.praise_num + 1, new VideoPraiseRequest(video.video_id).executeOrThrow().praise_num);
    }

    @Test
    public void aCommentAndItsReplyAreListedAndABlankCommentIsRefused() throws Exception {
        long videoId = 502;
        VideoAddCommentResult added = new VideoAddCommentRequest(videoId, 0, 0, "浪好大", 1, "北京").executeOrThrow();
        long commentId = added.add_comment_bean.comment_id;
        VideoAddCommentResult reply = new VideoAddCommentRequest(videoId, commentId, 0, "注意安全", 1, "北京").executeOrThrow();
        assertEquals(commentId, reply.add_reply_bean.comment_id);

        VideoCommentResult list = new VideoCommentRequest(videoId, 0, 20, "").executeOrThrow();
        assertEquals(1, list.comment_number);
        assertEquals("浪好大", list.comment_list.get(0).comment);
        assertEquals("注意安全", list.comment_list.get(0).reply_comment_list.get(0).comment);

        assertFalse(new VideoAddCommentRequest(videoId, 0, 0, " ", 1, "北京").executeOrThrow().OK());
        assertEquals(1, new VideoCommentRequest(videoId, 0, 20, "").executeOrThrow().comment_number);
    }
}
