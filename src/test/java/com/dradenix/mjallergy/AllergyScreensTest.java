/*
 * Tests allergy view controllers and screens under Robolectric. setUp calls ScreenText.network and
 * registers city 201, and tearDown removes it again, so the main-screen test can open
 * MJAllergyMainActivity with that city id. Two tests feed hand-built AllergyMainBean data straight
 * into a view controller's createView and fillData without any activity. The third waits for the
 * main screen to finish loading, reads its text through ScreenText.of, then follows the feedback
 * button's Intent into AllergyFeedbackActivity.
 */
package com.dradenix.mjallergy;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dradenix.http.allergy.bean.AllergyMainBean;
import com.dradenix.mjallergy.viewcontrol.AllergyChangeForcastView;
import com.dradenix.mjallergy.viewcontrol.AllergyPieForcastView;

import com.dradenix.ScreenText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import pad.aqi.cnemc.com.mjallergymodule.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The allergy screens against the server stand-in, for a user in Guangzhou: the city's index page
 * with today's forecast, and the feedback screen it opens, which sends a feeling once one is chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class AllergyScreensTest {

    @Before
    public void setUp() throws Exception {
        ScreenText.network();
        ScreenText.city(201, "广州");
    }

    @After
    public void tearDown() {
        ScreenText.noCity(201);
    }

    @Test
    public void theSharesPieShowsWhereTheDecimalMarkIsAComma() {
        // The default locale is saved and restored in finally, so a failed assertion cannot leave
        // later tests running in the German locale.
        Locale before = Locale.getDefault();
        // The German locale writes decimals with a comma, which is the case the percent text has
        // to survive.
        Locale.setDefault(Locale.GERMANY);
        try {
            AllergyPieForcastView pie = new AllergyPieForcastView(RuntimeEnvironment.getApplication());
            View view = pie.createView();
            AllergyMainBean bean = new AllergyMainBean();
            bean.mIncidentPercent = new ArrayList<>();
            // The first share, 0.4567, is 45.67 percent; the expected text 45% shows the value is
            // cut to whole percents, not rounded up to 46.
            for (float share : new float[]{0.4567f, 0.25f, 0.1f}) {
                AllergyMainBean.IncidentPercent percent = new AllergyMainBean.IncidentPercent();
                percent.percent = share;
                bean.mIncidentPercent.add(percent);
            }
            pie.fillData(bean);
            assertEquals("45%", ((TextView) view.findViewById(R.id.wu_percent)).getText().toString());
        } finally {
            Locale.setDefault(before);
        }
    }

    /** A city with only today's and tomorrow's forecast but with hours: its 24-hour tab opens. */
    @Test
    public void theHoursTabOpensForACityWithoutTheComingDays() {
        AllergyChangeForcastView forecast = new AllergyChangeForcastView(RuntimeEnvironment.getApplication());
        View view = forecast.createView();
        AllergyMainBean bean = new AllergyMainBean();
        // Two week forecasts and one hour forecast: the coming-days data is short, while hourly
        // data exists.
        bean.mWeekForecast = new ArrayList<>(Arrays.asList(new AllergyMainBean.WeekForecast(), new AllergyMainBean.WeekForecast()));
        bean.mHourForecast = new ArrayList<>(Arrays.asList(new AllergyMainBean.HourForecast()));
        forecast.fillData(bean);
        RadioButton hours = view.findViewById(R.id.rb_24_hour);
        // The click goes through the button's own listeners, so a checked state afterwards shows
        // nothing in the controller undid the tab choice.
        hours.performClick();
        assertTrue(hours.isChecked());
    }

    @Test
    public void theIndexPageShowsTheCityAndSendsFeedbackOnceAFeelingIsChosen() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MJAllergyMainActivity.class).putExtra("city_id", 201);
        Activity main = Robolectric.buildActivity(MJAllergyMainActivity.class, intent).setup().get();
        View titleBar = main.findViewById(R.id.allergy_title_bar2);
        // Polls up to 500 rounds of 10 ms while the second title bar is visible; the test treats
        // it turning gone as the end of loading.
        for (int i = 0; i < 500 && titleBar.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, titleBar.getVisibility());
        // the two days' block names the city and today's date
        Calendar today = Calendar.getInstance();
        String shown = ScreenText.of(main.getWindow().getDecorView());
        assertTrue(shown, shown.contains("广州" + main.getString(R.string.allergy_status) + "|"));
        // Calendar.MONTH counts from 0, hence the plus one; on 7 March the expected text is the
        // today string followed by 3/7 and the separator.
        assertTrue(shown, shown.contains(main.getString(R.string.today) + (today.get(Calendar.MONTH) + 1) + "/" + today.get(Calendar.DATE) + "|"));

        main.findViewById(R.id.feedback_allergy).performClick();
        // The feedback button's Intent is read from the main activity's shadow and used to build
        // the feedback screen.
        Intent next = shadowOf(main).getNextStartedActivity();
        Activity feedback = Robolectric.buildActivity(AllergyFeedbackActivity.class, next).setup().get();
        // nothing is sent before a feeling is chosen
        feedback.findViewById(R.id.tv_feedback_done).performClick();
        assertFalse(feedback.isFinishing());
        ((RadioButton) feedback.findViewById(R.id.rb_nanshou)).setChecked(true);
        feedback.findViewById(R.id.tv_feedback_done).performClick();
        // After rb_nanshou is checked the done click sends, and the loop waits up to 500 rounds
        // for the response to finish the activity.
        for (int i = 0; i < 500 && !feedback.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(feedback.isFinishing());
    }
}
