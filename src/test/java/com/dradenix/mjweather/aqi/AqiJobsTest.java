package com.dradenix.mjweather.aqi;

import static com.dradenix.mjweather.dailydetail.DailyDetailJobsTest.await;
import static com.dradenix.mjweather.dailydetail.DailyDetailJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.mjweather.R;
import com.dradenix.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A city's air: its pollutants and five days, and the ranking of cities it leads to. */
@RunWith(RobolectricTestRunner.class)
public class AqiJobsTest {
    private AreaInfo city;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
        city = new AreaInfo();
        city.cityId = 201;
        city.cityName = "广州";
        city.timestamp = String.valueOf(System.currentTimeMillis());
        MJAreaManager.addAreaAndSave(city);
    }

    @After
    public void tearDown() {
        MJAreaManager.deleteArea(city);
    }

    @Test
    public void aCitysAirIsShownAndItsRankOpensTheRanking() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AQIActivity.class).putExtra("CITY_ID", 201);
        Activity activity = Robolectric.buildActivity(AQIActivity.class, intent).setup().get();
        await(() -> texts(activity.getWindow().getDecorView()).contains("aqi_pm25_value=30"));
        List<String> shown = texts(activity.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("aqi_PM10_value=44"));
        // six cells, the five days filled
        assertEquals(shown.toString(), 5, shown.stream().filter(t -> t.matches("tv_aqi_forecast_date=\\d+/\\d+")).count());

        activity.findViewById(R.id.rl_rank).performClick();
        Intent rank = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity ranking = Robolectric.buildActivity(AqiRankActivity.class, rank).setup().get();
        await(() -> texts(ranking.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("tv_address=")));
        List<String> ranked = texts(ranking.getWindow().getDecorView());
        // the cleanest city first: Guangzhou (45) before Shanghai (68)
        assertTrue(ranked.toString(), ranked.indexOf("tv_address=Guangzhou") < ranked.indexOf("tv_address=Shanghai"));
    }
}
