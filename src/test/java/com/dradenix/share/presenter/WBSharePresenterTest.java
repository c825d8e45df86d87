/*
 * Checks the text that WBSharePresenter puts into a Weibo message for a text share. text() builds
 * a TEXT ShareRealContent with a fixed summary and the given URL, runs buildMultiMessage and
 * returns the message's textObject text. The test compares these texts for a repeated link,
 * another link and no link. setUp grants the network permissions and starts StubServer before each
 * test, so the presenter can have the link shortened over HTTP.
 */
package com.dradenix.share.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.dradenix.share.entity.ShareContentType;
import com.dradenix.share.entity.ShareRealContent;
import com.dradenix.stub.StubServer;
import com.dradenix.tool.AppDelegate;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A Weibo share carries the short link that the stand-in makes of the shared page's link. */
@RunWith(RobolectricTestRunner.class)
public class WBSharePresenterTest {

    @Before
    public void setUp() throws Exception {
        AppDelegate.init(RuntimeEnvironment.getApplication(), true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
    }

    private static String text(String url) {
        ShareRealContent content = new ShareRealContent();
        content.mShareSummary = "明天有雨 ";
        content.mShareURL = url;
        content.mShareContentType = ShareContentType.TEXT;
        // The presenter is built fresh on each call, so a link that comes back the same on a
        // second call is not held by this presenter instance.
        WeiboMultiMessage message = new WBSharePresenter().buildMultiMessage(content);
        return message.textObject.text;
    }

    @Test
    public void theSharedLinkIsShortenedOnceAndKept() {
        String first = text("https://h5.api.weather.example/pages/rain.html?city=2&day=1");
        // The short link follows the summary with nothing between them, because the summary
        // already ends in a space.
        assertTrue(first, first.startsWith("明天有雨 https://t.weather.example/"));
        // The same long link gives the same text a second time, so the short link is kept and
        // reused rather than made again.
        assertEquals(first, text("https://h5.api.weather.example/pages/rain.html?city=2&day=1"));
        // Only the query differs here, yet the short link must differ, so the whole URL decides
        // the short link, not just its path.
        assertNotEquals(first, text("https://h5.api.weather.example/pages/rain.html?city=3"));
        // without a link only the text is shared
        assertEquals("明天有雨 ", text(""));
    }
}
