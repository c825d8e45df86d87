/*
 * Opens WeatherAlertActivity for a city whose weather was first fetched synchronously from
 * StubServer through WeatherUpdater, then reads the screen with DailyDetailJobsTest's texts and
 * await helpers. City 201 carries alerts and weather photos, and city 102 carries none, so its
 * page shows the alert_out_time_back message instead. tearDown removes the saved city, so it does
 * not stay in MJAreaManager.
 */
package com.dradenix.mjweather.alert;

import static com.dradenix.mjweather.dailydetail.DailyDetailJobsTest.await;
import static com.dradenix.mjweather.dailydetail.DailyDetailJobsTest.texts;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.mjweather.R;
import com.dradenix.stub.StubServer;
import com.dradenix.weatherprovider.update.WeatherUpdater;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The alerts of the current city, with the photo entry; a city without alerts says so. */
@RunWith(RobolectricTestRunner.class)
public class WeatherAlertJobsTest {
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
     * The city is saved and its weather fetched before the activity is built, and a failed update
     * fails the test here rather than as a missing line later; the name is "C" plus the id, e.g.
     * "C201".
     */
    private Activity open(int cityId) {
        city = new AreaInfo();
        city.cityId = cityId;
        city.cityName = "C" + cityId;
        city.timestamp = String.valueOf(System.currentTimeMillis());
        MJAreaManager.addAreaAndSave(city);
        assertTrue(new WeatherUpdater().updateWeatherSync(city, WeatherUpdater.UPDATE_TYPE.WEATHER_TAB).isSuccess());
        return Robolectric.buildActivity(WeatherAlertActivity.class).setup().get();
    }

    @Test
    public void theCitysAlertsAreListedWithTheirTextAndPhotos() throws Exception {
        Activity activity = open(201);
        // Waits for the photo line, then takes a fresh snapshot for the assertions.
        await(() -> texts(activity.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("tv_opt_content=")));
        List<String> shown = texts(activity.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("tv_alert_icon_title=雷电黄色预警"));
        assertTrue(shown.toString(), shown.contains("tv_alert_content=未来6小时可能发生雷电活动"));
        assertTrue(shown.toString(), shown.contains("tv_alert_icon_title=暴雨蓝色预警"));
        assertTrue(shown.toString(), shown.contains("tv_opt_content=共4张天气照片，最新：雨后的蓝天"));
    }

    @Test
    public void aCityWithoutAlertsShowsThatNoneHold() throws Exception {
        Activity activity = open(102);
        // Waits until the tv_alert_warn line is on screen; only then is the snapshot complete
        // enough to show that no alert titles are listed.
        await(() -> texts(activity.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("tv_alert_warn=")));
        List<String> shown = texts(activity.getWindow().getDecorView());
        // The message must be the alert_out_time_back string, and no alert title may appear beside
        // it.
        assertTrue(shown.toString(), shown.contains("tv_alert_warn=" + activity.getString(R.string.alert_out_time_back)));
        assertFalse(shown.toString(), shown.stream().anyMatch(t -> t.startsWith("tv_alert_icon_title=")));
    }
}
