/*
 * Drives the subject detail screen and the article details screen against StubServer, reading the
 * visible text the same way the feed jobs test does. openSubjectFromBanner follows the weather
 * channel's first banner through OpenNewPage and builds the activity that the banner starts. Tests
 * then poll with waitFor, which returns the last collected text so that a failed assertion prints
 * it. The class-level qualifier applies one tall screen size to every test.
 */
package com.dradenix.mjweather.feed;

import com.dradenix.ScreenText;
import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dradenix.http.fdsapi.RecommendRequest;
import com.dradenix.http.fdsapi.entity.ZakerBaseFeed;
import com.dradenix.http.fdsapi.entity.ZakerList;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.feed.details.ArticleDetailsActivity;
import com.dradenix.mjweather.feed.utils.FeedUtils;
import com.dradenix.mjweather.http.HttpListenerImpl;
import com.dradenix.open.OpenNewPage;
import com.dradenix.requestcore.RequestManagerCenter;
import com.dradenix.stub.StubServer;
import com.dradenix.tool.AppDelegate;
import com.dradenix.user.homepage.UserPageListsTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A channel's subject banner opens the subject with its feeds, its vote and its comments; an
 * article's details list the other feeds of its channel as similar ones.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class FeedSubjectTest {

    /**
     * Same order as the feed jobs setup: app init, network permissions, server start, then
     * HttpListenerImpl as the request listener.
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
     * Returns a fresh string of visible labels, one per line.
     */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        texts(view, out);
        return out.toString();
    }

    /**
     * A view that is not VISIBLE cuts off its whole subtree. Each visible TextView adds its text
     * and a newline.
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
     * Polls up to 200 rounds. Each round sleeps 10 ms and advances the looper by 100 ms. The last
     * text is returned even when the target never appeared, so the caller's assertion message
     * shows what was on screen.
     */
    private static String waitFor(Activity activity, String text) throws InterruptedException {
        String shown = "";
        for (int i = 0; i < 200 && !shown.contains(text); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            shown = texts(activity.getWindow().getDecorView());
        }
        return shown;
    }

    /** The subject that the weather channel's banner opens, through the app's page link. */
    private static FeedSubjectDetailActivity openSubjectFromBanner() throws Exception {
        // The banner's native_param is handed to OpenNewPage. After idling, the started intent is
        // checked to target FeedSubjectDetailActivity. That same intent then builds the activity,
        // so the extras OpenNewPage set are passed through.
        ZakerList weather = new RecommendRequest(1, -1, 0, 10, "").executeOrThrow();
        ZakerBaseFeed banner = weather.recommend_banner_list.get(0);
        new OpenNewPage(RuntimeEnvironment.getApplication()).jumpToNewPage(banner.native_param);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FeedSubjectDetailActivity.class.getName(), next.getComponent().getClassName());
        FeedSubjectDetailActivity activity = Robolectric.buildActivity(FeedSubjectDetailActivity.class, next).setup().get();
        return activity;
    }

    @Test
    public void theBannerOpensTheSubjectWithItsFeedsAndAVoteCounts() throws Exception {
        FeedSubjectDetailActivity activity = openSubjectFromBanner();
        // Two listed feed titles must be shown and a third must not. Tapping ll_red then casts a
        // vote, and the count must read 1人.
        String shown = waitFor(activity, "你那里降温了吗？");
        assertTrue(shown, shown.contains("你那里降温了吗？\n"));
        assertTrue(shown, shown.contains("冷空气南下，多地气温将下降8℃\n"));
        assertTrue(shown, shown.contains("延时摄影：一场积雨云的生长\n"));
        assertFalse(shown, shown.contains("冬季室内加湿的几个误区\n"));

        activity.findViewById(R.id.ll_red).performClick();
        shown = waitFor(activity, "1人");
        assertTrue(shown, shown.contains("1人\n"));
    }

    @Test
    public void aCommentOnTheSubjectIsKeptButABlankOneIsRefused() throws Exception {
        FeedSubjectDetailActivity activity = openSubjectFromBanner();
        waitFor(activity, "你那里降温了吗？");
        // The blank comment is sent before logging in and still gets the text_not_null toast.
        activity.onSend("   ", null);
        assertEquals(activity.getString(R.string.text_not_null), ShadowToast.getTextOfLatestToast());

        UserPageListsTest.login("7002");
        TextView count = activity.findViewById(R.id.v_comment_num).findViewById(R.id.tv_comment_num);
        // The count stays INVISIBLE while the subject has no comments.
        assertEquals(View.INVISIBLE, count.getVisibility());
        activity.onSend("北京今天零下五度", null);
        // the count shows the new comment as soon as it is taken, before the list comes again
        for (int i = 0; i < 500 && !"1".equals(count.getText().toString()); i++) {
            Thread.sleep(10);
            // Running one task at a time lets the check see the count change before a later task
            // reloads the list.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals("1", count.getText().toString());
        assertEquals(View.VISIBLE, count.getVisibility());
        String shown = waitFor(activity, "北京今天零下五度");
        assertTrue(shown, shown.contains("北京今天零下五度\n"));
    }

    @Test
    public void anArticleListsTheOtherFeedsOfItsChannelAsSimilar() throws Exception {
        // Besides the id and URL, the intent carries the feed converted by FeedUtils.toZakerFeed
        // as FEEDDETAIL_FEED_ITEM.
        ZakerBaseFeed feed = new RecommendRequest(1, -1, 0, 10, "").executeOrThrow().feed_list.get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailsActivity.class)
                .putExtra(AbsDetailsActivity.FEEDDETAIL_FEED_ID, feed.feed_id)
                .putExtra(AbsDetailsActivity.FEEDDETAIL_FEED_URL, feed.full_feed_url)
                .putExtra(AbsDetailsActivity.FEEDDETAIL_FEED_ITEM, FeedUtils.toZakerFeed(feed));
        ArticleDetailsActivity activity = Robolectric.buildActivity(ArticleDetailsActivity.class, intent).setup().get();
        waitFor(activity, feed.feed_title);
        // the page has loaded as far as a device's web view reports it
        WebView page = ScreenText.find(activity.getWindow().getDecorView(), WebView.class);
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        String shown = waitFor(activity, "南方阴雨持续，出行注意路面湿滑");
        assertTrue(shown, shown.contains("南方阴雨持续，出行注意路面湿滑\n"));
        assertTrue(shown, shown.contains("如何看懂空气质量指数\n"));
        // The opened feed must not appear among the similar ones as a whole label, and neither may
        // the excluded title.
        assertFalse(shown, shown.contains(feed.feed_title + "\n"));
        assertFalse(shown, shown.contains("冬季室内加湿的几个误区\n"));
    }
}
