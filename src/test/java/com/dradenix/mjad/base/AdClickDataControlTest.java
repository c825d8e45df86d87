/*
 * Shows where CommonAdControl sends a tapped ad of the app's own. A helper builds a self-priority
 * AdCommon for a given click URL, calls setClick, idles the main looper and reads the next started
 * activity. Where that activity is read from depends on the context: an Activity records its own
 * started intents, while starts from the application are recorded on the application's shadow. The
 * download tests first mount external storage and compare DownloadManager's request count before
 * and after the user's yes.
 */
package com.dradenix.mjad.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.dradenix.mjad.common.control.CommonAdControl;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.enumdata.MojiAdPositionStat;
import com.dradenix.mjweather.R;
import com.dradenix.tool.AppDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Where the app's own handling of a tapped ad leads: its landing page in the in-app browser, an
 * article link to the article, and an app's package to a download that off Wi-Fi waits for the
 * user's yes.
 */
@RunWith(RobolectricTestRunner.class)
public class AdClickDataControlTest {
    /**
     * The screen is recreated before each test, and tap compares against it by identity to choose
     * which shadow to read.
     */
    private Activity screen;

    @Before
    public void setUp() {
        AppDelegate.init(RuntimeEnvironment.getApplication(), true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET,
                android.Manifest.permission.ACCESS_NETWORK_STATE);
        screen = Robolectric.setupActivity(Activity.class);
    }

    /** An ad of the app's own, tapped on the screen: it opens in the app as its defaults say. */
    private Intent tap(String clickUrl) {
        return tap(screen, clickUrl);
    }

    /**
     * Only clickUrl varies between calls; the id, position stat and title stay fixed. Idling after
     * setClick lets posted work start its activity before the shadow is read. The result is null
     * when nothing started.
     */
    private Intent tap(Context where, String clickUrl) {
        AdCommon ad = new AdCommon();
        ad.id = 9101;
        ad.adPositionStat = MojiAdPositionStat.AD_SELF_PRIORITY;
        ad.clickUrl = clickUrl;
        ad.title = "Umbrella sale";
        CommonAdControl control = new CommonAdControl(where);
        control.setAdInfo(ad);
        control.setClick();
        shadowOf(Looper.getMainLooper()).idle();
        return where == screen ? shadowOf(screen).getNextStartedActivity()
                : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void theLandingPageOpensInTheAppsBrowser() {
        Intent page = tap("https://ad-landing.weather-service.example/ads/umbrella.html");
        assertEquals("com.dradenix.webview.BrowserActivity", page.getComponent().getClassName());
        assertEquals("https://ad-landing.weather-service.example/ads/umbrella.html", page.getStringExtra("target_url"));
    }

    @Test
    public void anArticleLinkOpensTheArticleWithTheAdsTitle() {
        // The URL has leading and trailing spaces, but the expected extra has none, so the URL is
        // trimmed before it is routed and passed on.
        Intent article = tap(" https://ffds.api.weather-app.example/feed/page?id=1001&opentype=feeds ");
        assertEquals("com.dradenix.mjweather.feed.FeedDetailsActivity", article.getComponent().getClassName());
        assertEquals("https://ffds.api.weather-app.example/feed/page?id=1001&opentype=feeds", article.getStringExtra("feeddetail_feed_url"));
        assertEquals("Umbrella sale", article.getStringExtra("feeddetail_title"));
    }

    @Test
    public void anAppsPackageIsDownloadedOnlyAfterTheUserSaysYesOffWifi() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Nothing starts here: tap returns null because the download waits for the answer to the
        // no-Wi-Fi dialog.
        assertNull(tap("https://ad-landing.weather-service.example/ads/umbrella-app.apk"));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.download_no_wifi), shadowOf(ask).getMessage().toString());
        ShadowDownloadManager downloads = shadowOf((DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE));
        // No download is queued before the answer. After the positive button there is exactly one,
        // and its URI ends with the package file's name.
        assertEquals(0, downloads.getRequestCount());

        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, downloads.getRequestCount());
        assertTrue(shadowOf(downloads.getRequest(0)).getUri().toString().endsWith("umbrella-app.apk"));
    }

    @Test
    public void outsideAScreenTheDownloadIsAskedForOnItsOwnDialogScreen() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The application is not an Activity, so the question arrives as an intent for
        // AdDialogActivity rather than as an AlertDialog, and tap reads it from the application's
        // shadow.
        Intent ask = tap(RuntimeEnvironment.getApplication(), "https://ad-landing.weather-service.example/ads/umbrella-app.apk");
        assertEquals(AdDialogActivity.class.getName(), ask.getComponent().getClassName());
        // The dialog activity is built from that intent. Its positive button both finishes the
        // activity and queues one download.
        AdDialogActivity dialog = Robolectric.buildActivity(AdDialogActivity.class, ask).setup().get();
        dialog.findViewById(R.id.buttonDefaultPositive).performClick();

        assertTrue(dialog.isFinishing());
        ShadowDownloadManager downloads = shadowOf((DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
    }
}
