/*
 * Checks that filling a skin's text pattern survives a request for forecast day 5 when the weather
 * holds only day 1: the city and day 1 are filled in and no placeholder is left. The text is built
 * on a separate daemon thread with a 10-second limit, so a build that hangs fails with a timeout
 * instead of blocking the run.
 */
package com.dradenix.appwidget.image;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dradenix.appwidget.skin.SkinInfo;
import com.dradenix.weatherprovider.data.ForecastDayList;
import com.dradenix.weatherprovider.data.Weather;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** A widget skin's text: its placeholders are filled from the city's weather. */
@RunWith(RobolectricTestRunner.class)
public class AWTextDrawableTest {

    @Test
    public void aForecastDayPastTheKnownDaysDoesNotStopTheText() throws Exception {
        Weather weather = new Weather();
        weather.mDetail.mCityName = "北京";
        // ForecastDay is an inner class, so it is created through the list instance.
        ForecastDayList.ForecastDay today = weather.mDetail.mForecastDayList.new ForecastDay();
        today.mConditionDay = "晴";
        weather.mDetail.mForecastDayList.mForecastDay.add(today);
        SkinInfo.DrawText text = new SkinInfo.DrawText();
        // the skin shows five days, the weather knows one
        text.mPatternText = "$city_name $w_fd1_day_desp $w_fd5_day_desp";

        ExecutorService drawing = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        });
        // get throws TimeoutException after 10 seconds; because the thread is a daemon, a stuck
        // build cannot keep the JVM alive.
        String shown = drawing.submit(() ->
                new AWTextDrawable(RuntimeEnvironment.getApplication(), weather, text, 0).getPatternText())
                .get(10, TimeUnit.SECONDS);
        drawing.shutdown();
        // The pattern's spaces are kept, so "北京 晴 " must open the text; whatever day 5 turned into
        // is only required to hold no placeholder sign.
        assertTrue(shown, shown.startsWith("北京 晴 "));
        assertFalse(shown, shown.contains("$"));
    }
}
