/*
 * Opens the app store screens against the StubServer and checks what they show once its answers
 * arrive. It covers the tabs and the first tab's apps, a category and the page one kind opens, and
 * an app's page with pictures, related app, comments, download count and retry state. It also
 * covers a download that ends in an install prompt. Two tests need no screen: one covers
 * AppUtil.launchApp, the other the host a request's URL gets with logging on. Every screen test
 * waits with settle, a fixed delay, rather than for a specific callback.
 */
package com.dradenix.mjappstore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.mjappstore.activity.AppStoreClassifyActivity;
import com.dradenix.mjappstore.activity.AppStoreDetailActivity;
import com.dradenix.mjappstore.activity.AppStorePictureAdActivity;
import com.dradenix.mjappstore.activity.AppStoreSelectorActivity;
import com.dradenix.mjappstore.data.Constants;
import com.dradenix.mjappstore.engine.AppUtil;
import com.dradenix.mjweather.http.HttpListenerImpl;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.requestcore.DownloadRequest;
import com.dradenix.requestcore.RequestManagerCenter;
import com.dradenix.stub.StubServer;
import com.dradenix.tool.AppDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The app store from its router path: tabs, a category, an app's page and a download. */
@RunWith(RobolectricTestRunner.class)
public class AppStoreJobsTest {
    /**
     * The Robolectric application, used by setUp and by the tests that build intents or install
     * packages.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppDelegate.init(app, true);
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
        RequestManagerCenter.getInstance().setHttpListener(HttpListenerImpl.getInstance());
    }

    /** Lets the requests to the stand-in answer. */
    private static void settle() throws InterruptedException {
        // Always runs all 60 rounds, idling the main looper and then sleeping 20 ms, about 1.2
        // seconds in all. A slower answer is not waited for and shows up as a failed assertion.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Reads the tv_app_name of each row of the waterfall container in order, so the assertions
     * check both which apps are listed and their order.
     */
    private static List<String> names(View page) {
        LinearLayout rows = page.findViewById(R.id.appstore_waterfall_container);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_app_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void theStoreShowsTheServersTabsAndTheAppsOfTheFirst() throws Exception {
        AppStoreSelectorActivity store = Robolectric.buildActivity(AppStoreSelectorActivity.class).setup().get();
        settle();

        assertEquals("游戏", store.mGameRbtn.getText().toString());
        // The first tab's page is read from its fragment in mTabsAdapter.
        View choice = store.mTabsAdapter.getItem(0).getView();
        assertEquals("[万年历, 实时公交, 便签, 云端跳跃, 雪花拼图]", names(choice).toString());
    }

    @Test
    public void aCategoryListsItsKindsAndEachOpensItsApps() throws Exception {
        Intent games = new Intent(app, AppStoreClassifyActivity.class).putExtra("requestId", 2);
        AppStoreClassifyActivity classify = Robolectric.buildActivity(AppStoreClassifyActivity.class, games).setup().get();
        settle();
        ListView list = classify.findViewById(R.id.ll_classify_listview);
        assertEquals(2, list.getAdapter().getCount());
        // The row view is built straight from the adapter, so the check does not depend on the
        // ListView having laid out its children.
        View puzzles = list.getAdapter().getView(1, null, list);
        assertEquals("益智", ((TextView) puzzles.findViewById(R.id.tv_classify_name)).getText().toString());
        assertEquals("(1个应用)", ((TextView) puzzles.findViewById(R.id.tv_classify_num)).getText().toString());

        // Row 1 is the kind counted with one app, and the page it opens must list exactly that one
        // app.
        shadowOf(list).performItemClick(1);
        Intent open = shadowOf(classify).getNextStartedActivity();
        assertEquals(AppStorePictureAdActivity.class.getName(), open.getComponent().getClassName());
        AppStorePictureAdActivity page = Robolectric.buildActivity(AppStorePictureAdActivity.class, open).setup().get();
        settle();
        assertEquals("[雪花拼图]", names(page.getWindow().getDecorView()).toString());
    }

    @Test
    public void anAppShowsItsPicturesRelatedAppsAndComments() throws Exception {
        Intent intent = new Intent(app, AppStoreDetailActivity.class).putExtra("appid", "101");
        AppStoreDetailActivity detail = Robolectric.buildActivity(AppStoreDetailActivity.class, intent).setup().get();
        settle();
        View page = detail.getWindow().getDecorView();
        assertEquals("万年历", ((TextView) page.findViewById(R.id.appName)).getText().toString());
        // The picture strip's adapter is expected to hold the 2 pictures the StubServer gives app
        // 101.
        assertEquals(2, ((com.dradenix.mjappstore.view.AppStoreHorizontalListView) page.findViewById(R.id.image_hsv)).getAdapter().getCount());
        assertEquals("实时公交", ((TextView) page.findViewById(R.id.tv_appstore_first_name)).getText().toString());
        ListView comments = page.findViewById(R.id.app_listview);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < comments.getAdapter().getCount(); i++) {
            TextView line = comments.getAdapter().getView(i, null, comments).findViewById(R.id.tv_listName);
            // Rows without a tv_listName are skipped, so only comment lines are compared. The
            // single expected line joins the commenter's name and the comment text.
            if (line != null) {
                shown.add(line.getText().toString());
            }
        }
        assertEquals("[小林： 每天都用得上]", shown.toString());
    }

    @Test
    public void anAppsPageShowsItsDownloadsInTenThousandsWithTheFraction() throws Exception {
        Intent intent = new Intent(app, AppStoreDetailActivity.class).putExtra("appid", "101");
        AppStoreDetailActivity detail = Robolectric.buildActivity(AppStoreDetailActivity.class, intent).setup().get();
        settle();
        // the stand-in counts 125400 downloads
        String shown = ((TextView) detail.getWindow().getDecorView().findViewById(R.id.tv_down_num)).getText().toString();
        // 125400 divided by 10000 is 12.54, shown with two decimals before the unit; endsWith lets
        // any label in front of the number pass.
        assertTrue(shown, shown.endsWith("12.54万"));
    }

    @Test
    public void anAppsPageThatFailsToLoadOffersARetry() throws Exception {
        // App "999" makes the load fail, and the retry layout is expected to be visible after
        // settle.
        Intent intent = new Intent(app, AppStoreDetailActivity.class).putExtra("appid", "999");
        AppStoreDetailActivity detail = Robolectric.buildActivity(AppStoreDetailActivity.class, intent).setup().get();
        settle();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_appstore_refresh).getVisibility());
    }

    @Test
    public void anInstalledAppWithoutAStartScreenIsNotOpened() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.nolauncher";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // The package has application info but no activities, and launchApp is expected to report
        // false for it.
        shadowOf(app.getPackageManager()).installPackage(info);
        assertFalse(AppUtil.launchApp(app, "com.example.nolauncher"));
    }

    @Test
    public void theEmojiPanelOpensOnlyWhenItsButtonIsTapped() throws Exception {
        // A logged-in account and a session id are set before the page loads.
        AccountProvider.getInstance().saveLoginInfo("app-critic", "13800000000", "token", true);
        new ProcessPrefer().setSessionId("session-app-critic");
        try {
            Intent intent = new Intent(app, AppStoreDetailActivity.class).putExtra("appid", "101");
            AppStoreDetailActivity detail = Robolectric.buildActivity(AppStoreDetailActivity.class, intent).setup().get();
            settle();
            assertEquals(View.GONE, detail.findViewById(R.id.emoticonFragment).getVisibility());
            detail.findViewById(R.id.emoticonBtn).performClick();
            assertEquals(View.VISIBLE, detail.findViewById(R.id.emoticonFragment).getVisibility());
        } finally {
            // Logging out in finally keeps this account from carrying into later tests even when
            // an assertion fails.
            AccountProvider.getInstance().logout(app);
        }
    }

    @Test
    public void anAppDownloadedFromItsPageIsOfferedForInstall() throws Exception {
        // the device's storage is there
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = new Intent(app, AppStoreDetailActivity.class).putExtra("appid", "102");
        AppStoreDetailActivity detail = Robolectric.buildActivity(AppStoreDetailActivity.class, intent).setup().get();
        settle();
        detail.getWindow().getDecorView().findViewById(R.id.app_detail_download).performClick();
        Intent install = null;
        // Polls the application's started activities up to 200 times, 20 ms apart, about 4 seconds
        // in all, for the install prompt that follows the download.
        for (int i = 0; i < 200 && install == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            install = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        File back = new File(app.getCacheDir(), "102.apk");
        // The same file is fetched again synchronously into the cache dir and compared byte for
        // byte with com.example.bus102.apk under Constants.DOWNLOAD_DIR, so the saved file must be
        // complete.
        new DownloadRequest(back, "https://catalog.example/apk/102.apk", null).downloadSync();
        assertArrayEquals(Files.readAllBytes(back.toPath()),
                Files.readAllBytes(new File(Constants.DOWNLOAD_DIR, "com.example.bus102.apk").toPath()));
    }

    @Test
    public void theDevelopConsolesTestHostSendsTheStoreToItsTestServer() {
        // Turning logging on moves requests to the test host. The finally turns it off again, so
        // later requests, and the assertion below, use the normal host.
        RequestManagerCenter.getInstance().setLoggingEnabled(true);
        try {
            assertEquals("https://catalog-test.example/appstore/gettabs",
                    new com.dradenix.http.appmoji001.GetAppTabRequest("front", 0).getParams().getUrl());
        } finally {
            RequestManagerCenter.getInstance().setLoggingEnabled(false);
        }
        // The same request built with logging off gets the normal host, so the switch is read each
        // time a request's URL is made, not once.
        assertEquals("https://catalog.example/appstore/gettabs",
                new com.dradenix.http.appmoji001.GetAppTabRequest("front", 0).getParams().getUrl());
    }
}
