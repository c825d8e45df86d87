/*
 * Opens the points screens for logged-in user 7005 against StubServer and checks what they request
 * or show. The mall and sign pages are web views, so their checks read the URL the WebView was
 * asked to load. The earn page is native, so its check walks the visible TextViews. Both waits
 * advance the main looper in a bounded loop, because the pages fill in after asynchronous
 * requests. setUp must run the login after the server starts and the listener is set.
 */
package com.dradenix.credit;

import com.dradenix.ScreenText;
import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dradenix.http.cs.UserCreditRequest;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.http.HttpListenerImpl;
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

import java.time.Duration;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The points pages against the stand-in: my points open the points mall with the user's points,
 * the earn page lists the newcomer and the daily tasks, and signing in opens the day's sign page.
 */
@RunWith(RobolectricTestRunner.class)
public class CreditJobsTest {

    @Before
    public void setUp() throws Exception {
        AppDelegate.init(RuntimeEnvironment.getApplication(), true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
        // Routes request results through HttpListenerImpl before any screen makes a request.
        RequestManagerCenter.getInstance().setHttpListener(HttpListenerImpl.getInstance());
        // Logs in user 7005 through the shared helper, so the screens request that user's points.
        UserPageListsTest.login("7005");
    }

    /**
     * Collects the text of visible TextViews depth first, one line each. A view that is not shown
     * ends the walk for its whole subtree.
     */
    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The page the screen's web view loads, once it has asked the stand-in for it. */
    private static String loadedPage(Activity activity) throws InterruptedException {
        String url = null;
        // At most 300 rounds of a 10 ms sleep plus 100 ms of looper time. Returns null if no
        // WebView has loaded a URL by then.
        for (int i = 0; i < 300 && url == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            WebView web = ScreenText.find(activity.getWindow().getDecorView(), WebView.class);
            url = web == null ? null : shadowOf(web).getLastLoadedUrl();
        }
        return url;
    }

    @Test
    public void myPointsOpenTheMallWithTheUsersPoints() throws Exception {
        // Asks the server for the count first, so the expected value is whatever StubServer
        // returns for 7005.
        int points = new UserCreditRequest("7005").executeSync(null).count;
        MyCreditActivity activity = Robolectric.buildActivity(MyCreditActivity.class).setup().get();
        String url = loadedPage(activity);
        assertTrue(url, url.contains("credits=" + points));
        // the page reports its progress as a device's web view does: the page shows
        WebView web = ScreenText.find(activity.getWindow().getDecorView(), WebView.class);
        // 100 is the full-load progress value, after which the list is expected to be shown.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertTrue(activity.findViewById(R.id.credit_recyclerview).isShown());
    }

    @Test
    public void theEarnPageListsTheNewcomerAndTheDailyTasks() throws Exception {
        EarnCreditActivity activity = Robolectric.buildActivity(EarnCreditActivity.class).setup().get();
        StringBuilder shown = new StringBuilder();
        // The text is rebuilt from scratch each round with setLength(0), so only what is on screen
        // now can end the wait.
        for (int i = 0; i < 300 && !shown.toString().contains("每日签到（+5积分）\n"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            shown.setLength(0);
            texts(activity.getWindow().getDecorView(), shown);
        }
        assertTrue(shown.toString(), shown.toString().contains("注册并登录\n"));
        assertTrue(shown.toString(), shown.toString().contains("每日签到（+5积分）\n"));
    }

    @Test
    public void signingInOpensTheDaysSignPage() throws Exception {
        CreditSignActivity activity = Robolectric.buildActivity(CreditSignActivity.class).setup().get();
        String url = loadedPage(activity);
        // The sign page is recognised by the page=sign parameter in the URL loaded.
        assertTrue(url, url.contains("page=sign"));
    }
}
