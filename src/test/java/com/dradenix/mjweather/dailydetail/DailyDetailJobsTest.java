/*
 * Opens DailyDetailActivity and TideDetailActivity for a city stored through MJAreaManager, whose
 * weather is first fetched synchronously from StubServer. It reads the page the ViewPager shows as
 * "resourceName=text" strings. Each test adds one city through addCity into the city field, which
 * tearDown deletes. await pumps the looper until a condition holds or time runs out without
 * failing. For that reason the tests assert the same condition afterwards, so a timeout fails with
 * the shown texts in its message.
 */
package com.dradenix.mjweather.dailydetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.base.LunarCalendar;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.mjweather.R;
import com.dradenix.preferences.DailyDetailPrefer;
import com.dradenix.stub.StubServer;
import com.dradenix.weatherprovider.update.WeatherUpdater;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.Supplier;

/**
 * The daily detail of a city's day, from the stand-in's weather and almanac, with its car-number
 * restriction and the stored sign marked in its list of signs, and the tide page it leads to for a
 * coastal city.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyDetailJobsTest {
    /**
     * This is set only by addCity and read by tearDown and by the inland tide test's intent.
     */
    private AreaInfo city;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
    }

    @After
    public void tearDown() {
        MJAreaManager.deleteArea(city);
    }

    /**
     * The name is "C" plus the id and the timestamp is the current time. The synchronous update
     * must succeed before any screen opens, so the activities start with this city's weather
     * already fetched.
     */
    private void addCity(int id) {
        city = new AreaInfo();
        city.cityId = id;
        city.cityName = "C" + id;
        city.timestamp = String.valueOf(System.currentTimeMillis());
        MJAreaManager.addAreaAndSave(city);
        assertTrue(new WeatherUpdater().updateWeatherSync(city, WeatherUpdater.UPDATE_TYPE.WEATHER_TAB).isSuccess());
    }

    /**
     * The loop runs at most 300 rounds of 10 ms real sleep plus 100 ms of looper time, about 3 s
     * real and 30 s of looper time. It returns silently when the condition never becomes true.
     */
    public static void await(Supplier<Boolean> done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.get(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The shown text views of a view, as "id=text". */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A GONE or INVISIBLE view is skipped together with its whole subtree. Ancestors above the
        // starting view are not checked, unlike with isShown.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only TextViews with an id are recorded. getResourceEntryName throws for ids that are not
        // resources, such as generated ones, and the catch drops those views.
        if (view instanceof TextView && view.getId() != View.NO_ID) {
            try {
                out.add(view.getResources().getResourceEntryName(view.getId()) + "=" + ((TextView) view).getText());
            } catch (RuntimeException generatedId) {
                // a view without an id of its own
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * The shown page is the child whose left edge equals the pager's scroll offset. For example,
     * with 1080 px pages and no page margin, item 1 sits at left 1080 when scrollX is 1080. The
     * method returns null before layout or when no child lines up.
     */
    private static View page(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() == pager.getScrollX()) {
                return child;
            }
        }
        return null;
    }

    @Test
    public void aDayShowsItsWeatherAndAlmanacAndPagingShowsTheNext() throws Exception {
        addCity(102);
        // The default zone is read before the activity opens, so the check below can prove the
        // page did not change it.
        String deviceZone = TimeZone.getDefault().getID();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DailyDetailActivity.class)
                .putExtra("city_id", 102).putExtra("forecast_index", 1);
        Activity activity = Robolectric.buildActivity(DailyDetailActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.daily_detail_viewpager);
        // "tv_calendar_suitable=" is 21 characters long, so a length above 21 means the almanac
        // text has arrived and not merely an empty view.
        await(() -> page(pager) != null && texts(page(pager)).stream().anyMatch(t -> t.startsWith("tv_calendar_suitable=") && t.length() > 21));

        List<String> shown = texts(page(pager));
        assertEquals(1, pager.getCurrentItem());
        assertTrue(shown.toString(), shown.contains("daily_detail_temp_today=24/20°C"));
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.startsWith("tv_sunrise_time=") && t.contains(":")));
        // the sun is shown in the city's zone; the device keeps its own
        assertEquals(deviceZone, TimeZone.getDefault().getID());
        // today's lunar date, as the widgets show it
        assertTrue(shown.toString(), shown.contains("tv_lunar_day=农历" + new LunarCalendar().getChinaMonth()));

        // Without animation the scroll offset jumps at once, so page() finds item 2 on the next
        // layout.
        pager.setCurrentItem(2, false);
        await(() -> texts(page(pager)).contains("daily_detail_temp_today=25/20°C"));
        assertTrue(texts(page(pager)).toString(), texts(page(pager)).contains("daily_detail_temp_today=25/20°C"));
    }

    @Test
    public void theStoredSignIsMarkedInTheListThatChangeOpens() throws Exception {
        addCity(101);
        // The stored sign is JSON with an id and a name. Its name is what the page must show as
        // selected and mark in the list.
        new DailyDetailPrefer().setConstellation("{\"id\":4,\"name\":\"金牛座\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DailyDetailActivity.class)
                .putExtra("city_id", 101).putExtra("forecast_index", 0);
        Activity activity = Robolectric.buildActivity(DailyDetailActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.daily_detail_viewpager);
        await(() -> page(pager) != null && texts(page(pager)).contains("tv_constellation_selected_name=金牛座"));
        page(pager).findViewById(R.id.tv_constellation_change).performClick();
        ViewGroup list = page(pager).findViewById(R.id.rv_constellation_list);
        // The list is filled asynchronously after the change tap, so the test waits until all
        // twelve rows exist before checking each one.
        await(() -> list.getChildCount() == 12);

        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            boolean chosen = ((TextView) row.findViewById(R.id.tv_constellation_name)).getText().toString().equals("金牛座");
            // The row whose name matches gets the selected background and every other row the
            // plain one, both compared by the resource they were inflated from.
            assertEquals(chosen ? R.drawable.constellation_icon_selected_back : R.drawable.constellation_icon_back,
                    shadowOf(row.findViewById(R.id.rl_constellation_icon).getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void aDayShowsTheCityCarNumberRestrictionOfItsWeekdayAndNoTideBand() throws Exception {
        addCity(101);
        // the first weekday from today on; Beijing restricts the plates ending in these, Monday first
        int index = 1;
        // forecast_index 1 is today, since plusDays(index - 1) adds 0. Saturday and Sunday (values
        // 6 and 7) move the index on. If today is a Saturday in UTC+8, index becomes 3, which is
        // Monday. The fixed +8 offset keeps the choice independent of the device zone.
        while (LocalDate.now(ZoneOffset.ofHours(8)).plusDays(index - 1).getDayOfWeek().getValue() > 5) {
            index++;
        }
        String[] plates = {"1", "6", "2", "7", "3", "8", "4", "9", "5", "0"};
        // ordinal() is 0 for Monday through 4 for Friday, and it picks a pair from the table. On a
        // Wednesday, ordinal 2 picks plates[4] and plates[5], which are "3" and "8".
        int weekday = LocalDate.now(ZoneOffset.ofHours(8)).plusDays(index - 1).getDayOfWeek().ordinal();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DailyDetailActivity.class)
                .putExtra("city_id", 101).putExtra("forecast_index", index);
        Activity activity = Robolectric.buildActivity(DailyDetailActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.daily_detail_viewpager);
        await(() -> page(pager) != null && texts(page(pager)).stream().anyMatch(t -> t.startsWith("tv_car_number=")));

        List<String> shown = texts(page(pager).findViewById(R.id.daily_detail_car_number_layout));
        // List.of demands exactly these two texts in this order, and no other shown text in the
        // car-number layout.
        assertEquals(List.of("tv_car_number=" + plates[2 * weekday], "tv_car_number=" + plates[2 * weekday + 1]), shown);
        // an inland city has no tides: no empty tide band above the sun
        assertEquals(View.GONE, page(pager).findViewById(R.id.daily_detail_tide_layout).getVisibility());
    }

    @Test
    public void aCoastalCitysTideOpensFromTheDayWithItsPort() throws Exception {
        addCity(102);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DailyDetailActivity.class)
                .putExtra("city_id", 102).putExtra("forecast_index", 0);
        Activity activity = Robolectric.buildActivity(DailyDetailActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.daily_detail_viewpager);
        // City 102's page must show the tide band, and tapping it must start the tide activity.
        // That start is taken from the application and built so its port name can be awaited.
        await(() -> page(pager) != null && page(pager).findViewById(R.id.daily_detail_tide_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, page(pager).findViewById(R.id.daily_detail_tide_layout).getVisibility());
        page(pager).findViewById(R.id.daily_detail_tide_layout).performClick();

        Intent tide = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(tide);
        Activity tidePage = Robolectric.buildActivity(TideDetailActivity.class, tide).setup().get();
        await(() -> texts(tidePage.getWindow().getDecorView()).contains("tide_detail_port_name=吴淞"));
        assertTrue(texts(tidePage.getWindow().getDecorView()).toString(),
                texts(tidePage.getWindow().getDecorView()).contains("tide_detail_port_name=吴淞"));
    }

    @Test
    public void anInlandCityHasNoTidesAndSaysSo() throws Exception {
        addCity(201);
        // The tide page is built directly with the city, a date and a city name as extras,
        // bypassing the daily page. For city 201 it must show the no-data layout and hide the data
        // container.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TideDetailActivity.class)
                .putExtra("areaInfo", city).putExtra("date", "2026-03-02").putExtra("city", "广州");
        Activity tidePage = Robolectric.buildActivity(TideDetailActivity.class, intent).setup().get();
        View none = tidePage.findViewById(R.id.tide_detail_no_tide_data_ll);
        await(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals(View.GONE, tidePage.findViewById(R.id.tide_detail_data_container_ll).getVisibility());
    }
}
