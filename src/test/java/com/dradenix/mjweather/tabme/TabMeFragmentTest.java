/*
 * Opens MainActivity under Robolectric with a tall screen qualifier and checks the me tab by its
 * visible text. texts collects each shown TextView's text as a newline-ended line, and openMeTab
 * gets past the first-run permission step, taps the me tab and polls until an entrance appears.
 * withText finds the clickable view that holds a given text. Launched screens are read from the
 * shadow application's started-activity queue, which openMeTab empties first. setUp starts
 * StubServer and marks the tutorial agreement shown before each test.
 */
package com.dradenix.mjweather.tabme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradenix.base.MJFragmentTabHost;
import com.dradenix.forum.ui.ForumMainActivity;
import com.dradenix.mjweather.MainActivity;
import com.dradenix.mjweather.PermissionChangeEvent;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.TAB_TYPE;
import com.dradenix.mjweather.setting.activity.SettingActivity;
import com.dradenix.user.message.MsgCenterActivity;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The me tab, logged out: the login entry and the service entrances the stand-in's me service gives,
 * its circle entrance opening the forum, its settings row the settings; logged in, its points and messages rows and its avatar.
 */
@RunWith(RobolectricTestRunner.class)
public class TabMeFragmentTest {

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
        new DefaultPrefer().setTutorialAgreeShown();
    }

    /**
     * Depth-first over the view tree; texts "A" and "B" give "A\nB\n". Callers search for text +
     * "\n", which matches any line that ends with that text. Children of a hidden view are visited
     * too, but isShown skips them because an ancestor is hidden.
     */
    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView && view.isShown()) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The home past its first-run permissions, with the me tab tapped: the texts it shows once its entrances are in. */
    private static StringBuilder openMeTab(MainActivity activity) throws InterruptedException {
        // Idling the main looper before and after the permission event lets the home's startup and
        // the event's handling run to completion.
        shadowOf(Looper.getMainLooper()).idle();
        activity.processPermission(new PermissionChangeEvent(null));
        shadowOf(Looper.getMainLooper()).idle();
        MJFragmentTabHost tabs = activity.findViewById(android.R.id.tabhost);
        tabs.getTabWidget().getChildTabViewAt(TAB_TYPE.ME_TAB.ordinal()).performClick();
        StringBuilder shown = new StringBuilder();
        // At most 200 rounds of 10 ms real sleep plus 100 ms of looper time. The real sleep gives
        // background requests time to post back. shown is rebuilt from scratch each round. If the
        // entrance never appears, the last texts are returned and the caller's assertion fails
        // with them as its message.
        for (int i = 0; i < 200 && !shown.toString().contains("资讯\n"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            shown.setLength(0);
            texts(activity.getWindow().getDecorView(), shown);
        }
        // the screens the home opened by itself (the first run's city list) are not the tab's
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return shown;
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void loggedOutTheMeTabOffersLoginAndTheServiceEntrances() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StringBuilder shown = openMeTab(activity);
        assertTrue(shown.toString(), shown.toString().contains(activity.getString(R.string.account_login) + "\n"));
        assertTrue(shown.toString(), shown.toString().contains("资讯\n"));

        // the circle entrance opens the forum
        withText(activity.getWindow().getDecorView(), "墨圈").performClick();
        // The queue is read after idling, so a start posted by the click is already recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ForumMainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void loggedInTheMeTabShowsTheUserAndItsPointsMessagesAndAvatarOpenTheirPages() throws Exception {
        // Borrows AccountLoginTest's setup and SMS login to get a logged-in state before
        // MainActivity is built; codeFor gives the code StubServer accepts for that number.
        com.dradenix.mjweather.me.AccountLoginTest login = new com.dradenix.mjweather.me.AccountLoginTest();
        login.setUp();
        login.loginBySms("13677770001", com.dradenix.stub.routes.AccountRoutes.codeFor("13677770001"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StringBuilder shown = openMeTab(activity);
        assertTrue(shown.toString(), shown.toString().contains("user0001\n"));
        // When logged in, no line is the login entry's text.
        assertTrue(shown.toString(), !shown.toString().contains(activity.getString(R.string.account_login) + "\n"));

        activity.findViewById(R.id.ll_my_score).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.dradenix.credit.MyCreditActivity", next.getComponent().getClassName());

        // the tab's own messages row (the other tabs' pages hold the same word) opens the message centre
        withText(activity.findViewById(R.id.reMessage), activity.getString(R.string.me_message)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MsgCenterActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // the avatar opens the user's own home page
        activity.findViewById(R.id.iv_head).performClick();
        next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.dradenix.user.homepage.UserCenterActivity", next.getComponent().getClassName());
        // The extra must equal the stored sns id parsed as a long; a missing extra reads as 0 and
        // fails the comparison.
        assertEquals(Long.parseLong(new com.dradenix.preferences.ProcessPrefer().getSnsId()), next.getLongExtra("extra_data_sns_id", 0));
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void theSettingsRowOfTheMeTabOpensTheSettings() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        openMeTab(activity);
        withText(activity.getWindow().getDecorView(), activity.getString(R.string.title_setting)).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Returns the first TextView, in depth-first order, whose text equals the given one exactly;
     * contentEquals also compares styled CharSequences. It then climbs to the nearest clickable
     * ancestor, because the row rather than its label takes the click. With no clickable ancestor
     * it returns the topmost View parent. When no text matches it returns null, and the caller's
     * performClick then throws.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
