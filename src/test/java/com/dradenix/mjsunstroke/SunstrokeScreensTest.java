/*
 * Tests the heatstroke screens under Robolectric, with ScreenText providing the network and city
 * 101 for each test and removing the city afterwards. SunStrokeMainActivity.adultLevel is a static
 * the main screen fills once its data arrives; setUp resets it to 0 so openMain can wait for it to
 * change. The main screen's static grade map supplies the expected description texts for the other
 * screens. Tests that move between activities read the started Intent from the shadow and build
 * the next activity from it; membership is switched through ProcessPrefer and switched back in
 * finally.
 */
package com.dradenix.mjsunstroke;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dradenix.ScreenText;
import com.dradenix.http.sunstroke.bean.SunstrokeMainBean;
import com.dradenix.mjsunstroke.widget.Hour24View;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.tablayout.TabLayout;
import com.dradenix.titlebar.MJTitleBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The heatstroke screens against the server stand-in, for a user in Beijing (31 ℃ at 35 %: a
 * grade 3 day for adults): the main screen, the today and grade screens it opens, and the
 * subscribe action, which a user without membership meets as the members' offer and a member as
 * the reminder form, whose saved reminder the list shows.
 */
@RunWith(RobolectricTestRunner.class)
public class SunstrokeScreensTest {

    @Before
    public void setUp() throws Exception {
        ScreenText.network();
        ScreenText.city(101, "北京");
        // adultLevel is static and outlives each activity; without this reset openMain would
        // return at once with the previous test's value.
        SunStrokeMainActivity.adultLevel = 0;
    }

    @After
    public void tearDown() {
        ScreenText.noCity(101);
    }

    private static SunStrokeMainActivity openMain() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SunStrokeMainActivity.class)
                .putExtra("source", "homepage_top");
        SunStrokeMainActivity activity = Robolectric.buildActivity(SunStrokeMainActivity.class, intent).setup().get();
        // Waits up to 500 rounds of 10 ms for the screen to set a non-zero adult level.
        for (int i = 0; i < 500 && SunStrokeMainActivity.adultLevel == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void theMainScreenShowsTodaysRiskAndLeadsToTodayAndTheGrades() throws Exception {
        SunStrokeMainActivity main = openMain();
        assertEquals(3, SunStrokeMainActivity.adultLevel);
        assertEquals("北京", ((TextView) main.findViewById(R.id.sunstroke_main_title)).getText().toString());
        // sGradeRelationDesMap is keyed by grade number; entry 3's desc is the text expected
        // wherever this day's grade is shown.
        String grade3 = SunStrokeMainActivity.sGradeRelationDesMap.get(3).desc;
        // today's risk for adults and the coming days' risk, each day under its date
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // Two-digit month and day under Locale.US, with month plus one since Calendar counts
        // months from 0: 3 January gives 01/03 and a separator.
        String day = String.format(Locale.US, "%02d/%02d|", tomorrow.get(Calendar.MONTH) + 1, tomorrow.get(Calendar.DATE));
        // ScreenText.await waits for tomorrow's date text, and the text it returns must also hold
        // grade 3's description followed by the separator.
        assertTrue(ScreenText.await(main, day).contains(grade3 + "|"));

        // Built without an Intent, so the grade this screen shows comes from state the main screen
        // left behind; it has to run after openMain.
        Activity today = Robolectric.buildActivity(SunStrokeTodayDetailActivity.class).setup().get();
        assertEquals(grade3, ((TextView) today.findViewById(R.id.today_level_text)).getText().toString());

        Activity grades = Robolectric.buildActivity(SunStrokeIntroduceActivity.class).setup().get();
        String shown = ScreenText.of(grades.getWindow().getDecorView());
        // Each of grades 1 to 5 is looked up in the map, so a missing grade or a description
        // absent from the screen fails the test.
        for (int grade = 1; grade <= 5; grade++) {
            assertTrue(shown.contains(SunStrokeMainActivity.sGradeRelationDesMap.get(grade).desc));
        }
    }

    /**
     * Opened on the outdoor workers' tab, as a push opens it, a user without membership who picks
     * that tab sees the members' offer, and the pager is as tall as that page.
     */
    @Test
    public void thePagerIsAsTallAsThePageItShows() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SunStrokeMainActivity.class)
                .putExtra("source", "homepage_top").putExtra("type", "2");
        SunStrokeMainActivity main = Robolectric.buildActivity(SunStrokeMainActivity.class, intent).setup().get();
        ((TabLayout) main.findViewById(R.id.tl_tab)).getTabAt(2).select();
        ViewGroup pager = main.findViewById(R.id.vp_pager);
        View offer = null;
        // Each round advances the looper 20 ms and scans every pager child for a visible
        // no_vip_layout, keeping the last visible one; at most 50 rounds.
        for (int i = 0; i < 50 && offer == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            for (int child = 0; child < pager.getChildCount(); child++) {
                View page = pager.getChildAt(child).findViewById(R.id.no_vip_layout);
                offer = page.getVisibility() == View.VISIBLE ? page : offer;
            }
        }
        // A further 100 ms lets the pager measure itself against the shown page before its height
        // is compared with the offer's bottom.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(offer.getBottom(), pager.getHeight());
    }

    /** The hour chart draws a forecast of a single hour, with its grade marker. */
    @Test
    public void theHourChartDrawsAForecastOfASingleHour() {
        // A null AttributeSet builds the chart without XML, so initView is called by hand.
        Hour24View chart = new Hour24View(RuntimeEnvironment.getApplication(), null);
        chart.initView(RuntimeEnvironment.getApplication());
        SunstrokeMainBean.hourForecast hour = new SunstrokeMainBean.hourForecast();
        // pubTime is in seconds, hence the millisecond clock divided by 1000.
        hour.pubTime = System.currentTimeMillis() / 1000;
        hour.grade = 3;
        hour.wbgt = 30;
        // A one-element list is the edge case; the test passes when measuring, layout and drawing
        // into an 800 by 400 bitmap throw nothing.
        chart.setIndexTrendData(Collections.singletonList(hour));
        chart.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 800, 400);
        chart.draw(new Canvas(Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void theFeedbackNamesItsThreeAnswersAndAHotOneAsksWhereAndWhoFeltIt() throws Exception {
        SunStrokeMainActivity main = openMain();
        CheckBox cool = main.findViewById(R.id.sunstroke_hot_one);
        CheckBox hot = main.findViewById(R.id.sunstroke_hot_two);
        CheckBox hotter = main.findViewById(R.id.sunstroke_hot_three);
        // The three answer labels, each followed by a separator, must appear in this order
        // directly before the submit text.
        String answers = cool.getText() + "|" + hot.getText() + "|" + hotter.getText() + "|";
        assertTrue(answers, ScreenText.await(main, answers + "提交|").contains(answers + "提交|"));
        // No doubled separator means none of the three labels is empty.
        assertFalse(answers.contains("||"));

        hot.performClick();
        main.findViewById(R.id.tv_feedback_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The detail dialog is found by its tag feed, after the looper idles, because the fragment
        // manager adds it asynchronously.
        DialogFragment detail = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("feed");
        String asked = ScreenText.of(detail.getView());
        assertTrue(asked, asked.contains("室内|室外|") && asked.contains("成人|儿童|户外工作者|宠物|") && asked.endsWith("提交|"));
        detail.getView().findViewById(R.id.out_room).performClick();
        detail.getView().findViewById(R.id.adult_item).performClick();
        detail.getView().findViewById(R.id.btn_sunstork_feed_back).performClick();
        // sent: the answer is cleared
        for (int i = 0; i < 500 && hot.isChecked(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(hot.isChecked());
    }

    @Test
    public void aUserWithoutMembershipIsOfferedItWhenSubscribing() throws Exception {
        SunStrokeMainActivity main = openMain();
        MJTitleBar titleBar = main.findViewById(R.id.sunstroke_title_bar);
        // With membership off, clicking action view 1 starts SubscribeListActivity directly, and
        // that list then shows no_vip_layout.
        titleBar.getActionView(1).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SubscribeListActivity.class.getName(), next.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(SubscribeListActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_vip_layout).getVisibility());
    }

    /**
     * Polls up to 500 rounds of 10 ms, idling the looper each round, for the next Intent the given
     * activity started; returns null on timeout, so the caller's build or assertion fails.
     */
    private static Intent started(Activity from) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 500 && next == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(from).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void aMemberSavesAReminderInThreeStepsAndTheListShowsIt() throws Exception {
        // Membership is set before the main screen opens and reset in finally, so the preference
        // does not reach other tests that expect a non-member.
        new ProcessPrefer().setVip(true);
        try {
            SunStrokeMainActivity main = openMain();
            ((MJTitleBar) main.findViewById(R.id.sunstroke_title_bar)).getActionView(1).performClick();
            // no reminder yet: the form, for the city of the heatstroke page
            Activity form = Robolectric.buildActivity(SunstrokeSubscribeActivity.class, started(main)).setup().get();
            // Level 3 first, then each step button followed by a looper idle, so the next step's
            // views are in place before they are clicked.
            form.findViewById(R.id.sunstroke_level_3).performClick();
            form.findViewById(R.id.tv_one_to_two).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            form.findViewById(R.id.pet_layout).performClick();
            form.findViewById(R.id.tv_two_to_three).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The form must name the city registered in setUp before it is committed.
            assertTrue(ScreenText.await(form, "北京|").contains("北京|"));
            form.findViewById(R.id.commit_subscribe).performClick();
            // Committing starts the list screen, and started waits for that Intent.
            Intent next = started(form);
            assertEquals(SubscribeListActivity.class.getName(), next.getComponent().getClassName());
            Activity list = Robolectric.buildActivity(SubscribeListActivity.class, next).setup().get();
            String shown = ScreenText.await(list, "提醒地点：北京|");
            // The list must name the chosen group and show grades 3, 4 and 5, the grades from the
            // chosen level 3 upward.
            assertTrue(shown, shown.contains("提醒人群：宠物|") && shown.contains("3级|4级|5级|"));
        } finally {
            new ProcessPrefer().setVip(false);
        }
    }
}
