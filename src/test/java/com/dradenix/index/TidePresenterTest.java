/*
 * Tests TidePresenter and TideTrendControl. presenter() builds a presenter whose callback stores
 * the list given to showTides in the field shown, and days() builds forecast days that carry only
 * their predicted times. Each parse test feeds a JSON answer keyed by date, idles the main looper
 * and then checks shown. The last test binds the tide block twice and clicks it to check the
 * intent it starts.
 */
package com.dradenix.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.dradenix.mjweather.R;
import com.dradenix.weatherprovider.data.ForecastDayList;
import com.dradenix.weatherprovider.data.Weather;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The daily detail's tide block: the tide answer's "ranges" are matched to the forecast days by date,
 * and a tap on the block opens the tide page.
 */
@RunWith(RobolectricTestRunner.class)
public class TidePresenterTest {

    /**
     * Stays null unless showTides is called; JUnit makes a new instance for each test, so each
     * test starts with null.
     */
    private List<DailyTideBriefInfo> shown;

    private TidePresenter presenter(List<ForecastDayList.ForecastDay> days) {
        return new TidePresenter(new TidePresenter.TideCallBack() {
            @Override
            public void showTides(List<DailyTideBriefInfo> tideInfos) {
                shown = tideInfos;
            }

            @Override
            public void onTidesError() {
            }
        }, days);
    }

    private static List<ForecastDayList.ForecastDay> days(long... times) {
        ForecastDayList list = new ForecastDayList();
        List<ForecastDayList.ForecastDay> days = new ArrayList<>();
        for (long t : times) {
            // ForecastDay is an inner class, so each day is made through a ForecastDayList
            // instance; only mPredictDate is set.
            ForecastDayList.ForecastDay day = list.new ForecastDay();
            day.mPredictDate = t;
            days.add(day);
        }
        return days;
    }

    @Test
    public void daysWithoutTidesAreSkippedAndLevelsKept() throws Exception {
        Calendar cal = Calendar.getInstance();
        // Both times sit at local noon. Adding 86,400,000 ms, one day, lands on the next day's
        // noon, so only the second day matches the single key in the answer.
        cal.set(2026, Calendar.MARCH, 1, 12, 0, 0);
        long first = cal.getTimeInMillis();
        long second = first + 86_400_000L;
        TidePresenter presenter = presenter(days(first, second));
        presenter.updateTimeZone();

        // Only the second day has an entry and a single info is expected, so the first day is left
        // out rather than shown empty. The baseline 1.257 must come out as 125, which matches
        // 1.257 times 100 with the fraction dropped; rounding would give 126.
        presenter.parseTides(new JSONObject("{\"ranges\":{\"2026-03-02\":{\"port\":{\"baseline\":1.257},"
                + "\"counts\":2,\"range\":[{\"timestamp\":3600,\"date\":\"2026-03-02\",\"level\":180},"
                + "{\"timestamp\":25200,\"date\":\"2026-03-02\",\"level\":40}]}}}"));
        // The results reach showTides only after the main looper runs what was posted to it.
        ShadowLooper.idleMainLooper();

        assertEquals(1, shown.size());
        DailyTideBriefInfo info = shown.get(0);
        assertEquals(125, info.baseline);
        assertEquals(2, info.counts);
        assertEquals(2, info.tideRanges.size());
        assertEquals(180, info.tideRanges.get(0).level);
        assertEquals(3600, info.tideRanges.get(0).time);
    }

    @Test
    public void answerWithoutPortShowsNothing() throws Exception {
        Calendar cal = Calendar.getInstance();
        cal.set(2026, Calendar.MARCH, 2, 12, 0, 0);
        TidePresenter presenter = presenter(days(cal.getTimeInMillis()));

        presenter.parseTides(new JSONObject("{\"ranges\":{\"2026-03-02\":{\"counts\":1,\"range\":[]}}}"));
        ShadowLooper.idleMainLooper();

        // With no port object, the callback is never given a list, not even an empty one.
        assertNull(shown);
    }

    @Test
    public void aTideBlockBoundAgainWithoutWeatherStillOpensTheTidePage() {
        View page = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.layout_daily_detail_singles, null);
        DailyTideBriefInfo info = new DailyTideBriefInfo();
        info.tideRanges.add(new TideRangeData());
        Weather weather = new Weather();
        weather.mDetail.mCityName = "上海";
        ForecastDayList.ForecastDay day = days(System.currentTimeMillis()).get(0);
        TideTrendControl control = new TideTrendControl();
        // The second bind passes null weather, yet the click below still carries the city name
        // from the first bind, so the control keeps it.
        control.bindView(info, day, weather, page);
        control.bindView(info, day, null, page);

        page.findViewById(R.id.daily_detail_tide_layout).performClick();

        // The block was inflated with the application context, so the started activity is read
        // from the application's shadow.
        Intent tide = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("上海", tide.getStringExtra("city"));
    }
}
