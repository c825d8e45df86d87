/*
 * Drives the cherry-blossom screens under Robolectric with a Chinese locale and a 1600dp-tall
 * screen, and reads what each screen shows through ScreenText.await. Before each test, setUp
 * readies the network and sets city 101. After each test, tearDown removes that city and clears
 * the shared SakuraSubPresenter singleton, whose subscribed flag would otherwise carry into the
 * next test. Tests follow a tap from one screen to the next with three helpers: row finds the
 * clickable view holding a text, and next and nextStarted read the intent that tap started.
 */
package com.dradenix.sakura;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradenix.ScreenText;
import com.dradenix.mjweather.Start;
import com.dradenix.sakura.detail.SakuraDetailActivity;
import com.dradenix.sakura.main.SakuraMainActivity;
import com.dradenix.sakura.pickcity.SakuraPickActivity;
import com.dradenix.sakura.presenter.SakuraSubPresenter;
import com.dradenix.titlebar.MJTitleBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cherry-blossom screens against the server stand-in, for a user whose city is Beijing: the
 * main screen's spots, the list of spots nearest first, one spot's page and its feedback entry, the
 * country list narrowed by a province picked on the picker, and the subscribe button, which shows
 * the guide until the user has a subscription.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-h1600dp")
public class SakuraScreensTest {

    @Before
    public void setUp() throws Exception {
        // Both steps run before every test, so each screen opens with city 101 named 北京 already in
        // place.
        ScreenText.network();
        ScreenText.city(101, "北京");
    }

    @After
    public void tearDown() {
        // Undoes the city. Also drops the presenter singleton, because
        // subscribingShowsTheGuideUntilTheUserHasASubscription leaves it subscribed, which would
        // change where openSubscribe leads in later tests.
        ScreenText.noCity(101);
        SakuraSubPresenter.getInstance().clearInstance();
    }

    @Test
    public void theMainScreenShowsTheSpotsNearTheCity() throws Exception {
        // opened as on a device: its pages are up before the operation data answers
        SakuraMainActivity activity = Start.open(SakuraMainActivity.class, null).get();
        // The text await returns joins the shown entries with '|', as the contains check below
        // relies on. It also serves as the assertion message.
        String shown = ScreenText.await(activity, "玉渊潭公园");
        // the nearby section's title bar offers the full list, and nothing else
        assertTrue(shown, shown.contains("附近赏樱景点|更多|玉渊潭公园|"));
        // the page names itself in its title bar
        assertEquals("赏樱", ((MJTitleBar) activity.findViewById(R.id.sakura_title)).getTitleText());
        // the page's picture heads the list
        ImageView picture = activity.findViewById(R.id.sakura_main_img);
        // The picture loads off the main thread. Each round sleeps 10 ms for the loader and
        // advances the main looper 50 ms for its delayed hand-off. After 300 rounds, about 3 s of
        // real time, the loop gives up and the assertion below fails instead of the test hanging.
        for (int i = 0; i < 300 && !(picture.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // isShown also needs every ancestor to be visible, so a picture loaded into a hidden
        // header fails here as well.
        assertTrue(picture.isShown() && picture.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void theListShowsTheSpotsNearTheCityAndOpensOne() throws Exception {
        // as the router path moji/sakura_list opens it: no extras
        SakuraListActivity list = Robolectric.buildActivity(SakuraListActivity.class).setup().get();
        String shown = ScreenText.await(list, "北京植物园");
        // The list is nearest first, so 玉渊潭公园 must come before 东湖樱花园 in the joined text.
        assertTrue(shown.indexOf("玉渊潭公园") < shown.indexOf("东湖樱花园"));
        // The TextView itself takes no clicks; row climbs to its clickable ancestor, which is what
        // the list listens on.
        row(list.getWindow().getDecorView(), "北京植物园").performClick();
        // The click's navigation may be posted, so the main looper is idled before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The spot travels as a long extra. A missing extra reads as the default 0, which fails
        // against 1002.
        assertEquals(1002L, next(list).getLongExtra("spot_id", 0));
    }

    @Test
    public void aSpotsPageShowsThatSpot() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SakuraDetailActivity.class)
                .putExtra("spot_id", 1002L).putExtra("spot_type", 0);
        Activity activity = Robolectric.buildActivity(SakuraDetailActivity.class, intent).setup().get();
        assertTrue(ScreenText.await(activity, "北京植物园").contains("北京植物园"));
        assertEquals("景点详情", ((MJTitleBar) activity.findViewById(R.id.sakura_detail_title)).getTitleText());
        // its feedback entry asks how the blossoms are
        row(activity.getWindow().getDecorView(), activity.getString(R.string.sakura_feedback)).performClick();
        // getLatestDialog returns the most recently created dialog, so the feedback click must
        // have shown one.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aProvincePickedOnThePickerNarrowsTheCountryList() throws Exception {
        ActivityController<SakuraCountryActivity> country = Robolectric.buildActivity(SakuraCountryActivity.class).setup();
        assertTrue(ScreenText.await(country.get(), "东湖樱花园").contains("北京植物园"));

        // btn_0 asks for the picker with a result. The shadow records that request instead of
        // starting it, so the picker is built by hand from the same intent.
        country.get().findViewById(R.id.btn_0).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(country.get()).getNextStartedActivityForResult();
        SakuraPickActivity picker = Robolectric.buildActivity(SakuraPickActivity.class, asked.intent).setup().get();
        // the first row is "all spots"; the user turns the wheel to the next province
        ((com.dradenix.pickerview.lib.WheelView) picker.findViewById(R.id.pick_first)).setCurrentItem(1);
        picker.findViewById(R.id.btn_confirm).performClick();
        // The picker returns its choice in the result intent under the "first" extra.
        Intent picked = shadowOf(picker).getResultIntent();
        String province = picked.getStringExtra("first");

        // receiveResult matches the request by its intent and hands the picker's result to the
        // country screen, as the system would after the picker closes.
        shadowOf(country.get()).receiveResult(asked.intent, Activity.RESULT_OK, picked);
        // This await is given false. The text it returns must name the picked province and no
        // longer hold 东湖樱花园, a spot outside that province.
        String shown = ScreenText.await(country.get(), "东湖樱花园", false);
        assertTrue(shown.contains(province));
        assertFalse(shown.contains("东湖樱花园"));
    }

    @Test
    public void subscribingShowsTheGuideUntilTheUserHasASubscription() {
        // A plain Activity is the screen the presenter starts the next one from.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // No subscription has been set yet, so this first call must lead to the guide.
        SakuraSubPresenter.getInstance().openSubscribe(null, 0, activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SakuraGuideActivity.class.getName(), nextStarted(activity));

        // Once the flag is set, the same call leads to the subscribe screen instead.
        SakuraSubPresenter.getInstance().setSubscribed(true);
        SakuraSubPresenter.getInstance().openSubscribe(null, 0, activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SakuraSubscribeActivity.class.getName(), nextStarted(activity));
    }

    private static String nextStarted(Activity activity) {
        // Throws NullPointerException when nothing was started, which fails the calling test.
        return next(activity).getComponent().getClassName();
    }

    private static Intent next(Activity activity) {
        // Each call removes the intent it returns from the shadow's queue. If the activity started
        // nothing, the application's queue is read instead, since some screens start from the
        // application context. Returns null when both are empty.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return next;
    }

    /** The list row that shows the text: the clickable view around it. */
    private static View row(View view, String text) {
        // contentEquals compares characters, so spanned or styled text still matches. The climb
        // needs some ancestor to be clickable. The search is depth first and returns the first
        // match in child order.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            while (!view.isClickable()) {
                view = (View) view.getParent();
            }
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
