/*
 * Runs the member main page and the order page in Robolectric and reads their text through
 * ScreenText and a recursive search for visible labels. setUp puts ScreenText in network mode and
 * marks the tutorial agreement shown. tearDown clears city 301, which only the region test sets.
 * Navigation is checked through the intent that the shadow application records, and that same
 * intent then builds the next activity by hand, since Robolectric records started activities
 * instead of launching them. The order test reuses AccountLoginTest to log in before it opens the
 * order screen.
 */
package com.dradenix.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradenix.ScreenText;
import com.dradenix.base.MJFragmentTabHost;
import com.dradenix.mjweather.MainActivity;
import com.dradenix.mjweather.PermissionChangeEvent;
import com.dradenix.mjweather.TAB_TYPE;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.mjweather.me.AccountLoginTest;
import com.dradenix.stub.routes.AccountRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The member main page: opened from the me tab's entrance once the home has a city, it shows the
 * regions that the stand-in gives for page v1, and offers membership to a user who has none, whose
 * order the billing stand-in leaves unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberMainJobsTest {

    @Before
    public void setUp() throws Exception {
        ScreenText.network();
        new DefaultPrefer().setTutorialAgreeShown();
    }

    @After
    public void tearDown() {
        ScreenText.noCity(301);
    }

    /**
     * Searches depth-first for the first shown TextView whose text equals the given string
     * exactly. contentEquals lets styled CharSequence text match too. It returns null when nothing
     * matches, and the callers' climb to a parent then throws.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void theMeTabOpensTheMemberPageWithTheCitysRegions() throws Exception {
        ScreenText.city(301, "成都");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // processPermission is called directly with a null payload before the tab is tapped, so
        // the main screen has moved past its permission handling.
        main.processPermission(new PermissionChangeEvent(null));
        MJFragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        // The ME tab is picked by its enum ordinal, so this depends on the tab widget's child
        // order matching TAB_TYPE's declaration order.
        tabs.getTabWidget().getChildTabViewAt(TAB_TYPE.ME_TAB.ordinal()).performClick();
        ScreenText.await(main, "会员");
        View entrance = find(main.getWindow().getDecorView(), "会员");
        // The matched label need not be clickable itself. The walk climbs to the nearest clickable
        // ancestor, which is the view that handles the tap.
        while (!entrance.isClickable()) {
            entrance = (View) entrance.getParent();
        }
        entrance.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MemberMainActivity.class.getName(), next.getComponent().getClassName());
        // The member activity is built from the recorded intent, so it receives whatever extras
        // the entrance put into it.
        Activity member = Robolectric.buildActivity(MemberMainActivity.class, next).setup().get();
        String shown = ScreenText.await(member, "兑换码兑换");
        // the rights of page v1 in the stand-in's order, and the offer to a user without membership
        assertTrue(shown, shown.indexOf("免广告") < shown.indexOf("兑换码兑换"));
        assertTrue(shown, shown.contains("早间天气|通勤降雨"));
        // isVip is false here, so the open-now text that is checked is the offer made to a user
        // without membership.
        assertFalse(new ProcessPrefer().isVip());
        assertTrue(shown, shown.contains(member.getString(com.dradenix.mjweather.R.string.member_open_now)));
    }

    @Test
    public void joiningAsksTheBillingStandInAndStaysUnpaid() throws Exception {
        // AccountLoginTest serves only as a helper. Its setUp prepares the login, and loginBySms
        // signs in with the code that AccountRoutes.codeFor gives for that number.
        AccountLoginTest login = new AccountLoginTest();
        login.setUp();
        login.loginBySms("13655550002", AccountRoutes.codeFor("13655550002"));
        Activity order = Robolectric.buildActivity(MemberOrderActivity.class).setup().get();
        ScreenText.await(order, "12个月");
        // the offer picked is the one ordered
        View year = find(order.getWindow().getDecorView(), "12个月");
        while (!year.isClickable()) {
            year = (View) year.getParent();
        }
        year.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        order.findViewById(com.dradenix.mjweather.R.id.member_order_confirm).performClick();
        // Each round looks in the latest dialog for btn_order_pay, for up to 500 rounds of 10 ms
        // plus a looper idle. pay stays null if no such dialog appears.
        View pay = null;
        for (int i = 0; i < 500 && pay == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            pay = dialog == null ? null : dialog.findViewById(com.dradenix.mjweather.R.id.btn_order_pay);
        }
        // The confirm dialog's whole text has to contain the same offer label that was tapped,
        // which ties the order to the chosen offer.
        String ordered = ScreenText.of(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(ordered, ordered.contains("12个月"));
        // WeChat Pay, the default: the billing stand-in signs the order, and no WeChat pays it
        pay.performClick();
        View failed = null;
        // btn_open_again in the latest dialog marks the failed-payment state. The test waits for
        // it the same way it waited for the pay button.
        for (int i = 0; i < 500 && failed == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            failed = ShadowDialog.getLatestDialog().findViewById(com.dradenix.mjweather.R.id.btn_open_again);
        }
        assertTrue(failed != null && failed.isShown());
        // The order stays unpaid, so the membership flag is still false after the failure.
        assertFalse(new ProcessPrefer().isVip());
    }

    @Test
    public void withoutACityThePageShowsItsErrorView() throws Exception {
        // no current city: the regions are not asked for
        Activity member = Robolectric.buildActivity(MemberMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ScreenText.of(member.getWindow().getDecorView()).contains("免广告"));
        // With no city, member_main_fl is left GONE and no right's text appears.
        assertEquals(View.GONE, member.findViewById(com.dradenix.mjweather.R.id.member_main_fl).getVisibility());
    }
}
