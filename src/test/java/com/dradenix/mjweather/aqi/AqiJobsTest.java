/*
 * Drives the air-quality screens under Robolectric against StubServer. setUp grants the network
 * permissions, starts the server and saves city 201; tearDown removes that area again. Each test
 * builds AQIActivity from an intent carrying CITY_ID and polls the decor view's id=text strings
 * through DailyDetailJobsTest's await and texts. A click to another screen is followed by taking
 * the intent that was recorded and building that activity from it. The map test also drives the
 * map view through mapLoaded and cameraSettled, then reads the map control's station list by
 * reflection.
 */
package com.dradenix.mjweather.aqi;

import static com.dradenix.mjweather.dailydetail.DailyDetailJobsTest.await;
import static com.dradenix.mjweather.dailydetail.DailyDetailJobsTest.texts;
import static com.dradenix.mjweather.Start.cameraSettled;
import static com.dradenix.mjweather.Start.mapLoaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.weather.entity.AqiPointMapEntity;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.aqi.control.AQIMapViewControl;
import com.dradenix.stub.StubServer;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.FileTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** A city's air: its pollutants and five days, and the ranking of cities it leads to. */
@RunWith(RobolectricTestRunner.class)
public class AqiJobsTest {
    /**
     * The area saved in setUp, kept so tearDown deletes exactly that one.
     */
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
        // The page is given only the id; 201 matches the area saved in setUp.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AQIActivity.class).putExtra("CITY_ID", 201);
        Activity activity = Robolectric.buildActivity(AQIActivity.class, intent).setup().get();
        // await returns quietly when its rounds run out, so the asserts below are what fail if the
        // values never appear. The PM2.5 value serves as the sign that the data has been bound.
        await(() -> texts(activity.getWindow().getDecorView()).contains("aqi_pm25_value=30"));
        List<String> shown = texts(activity.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("aqi_PM10_value=44"));
        // clean air: no warning to share
        assertTrue(shown.toString(), shown.stream().noneMatch(t -> t.startsWith("aqi_warn_label=")));
        // six cells, the five days filled
        assertEquals(shown.toString(), 5, shown.stream().filter(t -> t.matches("tv_aqi_forecast_date=\\d+/\\d+")).count());

        activity.findViewById(R.id.rl_rank).performClick();
        // getNextStartedActivity pops the intent the click tried to start. Robolectric does not
        // open it, so the test builds the ranking activity from that intent itself.
        Intent rank = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity ranking = Robolectric.buildActivity(AqiRankActivity.class, rank).setup().get();
        // The first row with an address means the ranking list has been filled.
        await(() -> texts(ranking.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("tv_address=")));
        List<String> ranked = texts(ranking.getWindow().getDecorView());
        // the cleanest city first: Guangzhou (45) before Shanghai (68)
        assertTrue(ranked.toString(), ranked.indexOf("tv_address=广州") < ranked.indexOf("tv_address=上海"));
    }
    @Test
    public void aPollutedCitysWarningOpensAndIsSharedAsAnImage() throws Exception {
        // Unlike the first test, 101 is not the area saved in setUp; the page is handed only this
        // id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AQIActivity.class).putExtra("CITY_ID", 101);
        Activity activity = Robolectric.buildActivity(AQIActivity.class, intent).setup().get();
        // isShown holds only when the label and all its ancestors are visible, so this waits until
        // the warning is on screen.
        await(() -> activity.findViewById(R.id.aqi_warn_label).isShown());

        activity.findViewById(R.id.aqi_warn_label).performClick();
        Intent warn = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity warning = Robolectric.buildActivity(AqiWarnActivity.class, warn).setup().get();
        assertEquals("北京空气污染，请减少户外活动", ((TextView) warning.findViewById(R.id.desc)).getText().toString());

        // Deleting any image left by an earlier run makes the length check below prove that the
        // share click wrote a new file. A missing file has length 0.
        File image = new File(FileTool.getFilesDirOrDefault(warning, "share"), "aqi_warn.png");
        image.delete();
        ((MJTitleBar) warning.findViewById(R.id.title)).getActionView(0).performClick();
        await(() -> image.length() > 0);
        assertTrue(image.length() > 0);
    }

    @Test
    public void theFullScreenMapPutsTheCitysStationsOnIt() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AQIActivity.class).putExtra("CITY_ID", 101);
        Activity aqi = Robolectric.buildActivity(AQIActivity.class, intent).setup().get();
        await(() -> aqi.findViewById(R.id.map_view) != null);
        // The test itself signals through Start.mapLoaded that this map view has loaded before the
        // page goes on.
        mapLoaded(aqi.findViewById(R.id.map_view));
        // the page centres its map on the city a moment later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        aqi.findViewById(R.id.iv_aqi_map_full_screen).performClick();
        // The intent is read from the AQI page's own shadow, the activity whose button was
        // clicked.
        Intent map = shadowOf(aqi).getNextStartedActivity();
        AqiMapActivity activity = Robolectric.buildActivity(AqiMapActivity.class, map).setup().get();
        mapLoaded(activity.findViewById(R.id.map_view));
        shadowOf(Looper.getMainLooper()).idle();
        // the camera comes to rest on the city, which the SDK tells the page's camera listener
        cameraSettled(activity.findViewById(R.id.map_view));
        shadowOf(Looper.getMainLooper()).idle();
        // Waits until the control holds stations, then checks their count and the first station's
        // name from the server's answer for city 101.
        await(() -> !points(activity).isEmpty());

        assertEquals(3, points(activity).size());
        assertEquals("东城", points(activity).get(0).name);
    }

    /**
     * Reads resultBeans from the activity's mapControl by reflection, because the test has no
     * other access to the station list. A missing field becomes an AssertionError, so the test
     * reports a failure rather than an error.
     */
    @SuppressWarnings("unchecked")
    private static List<AqiPointMapEntity.ResultBean> points(AqiMapActivity activity) {
        try {
            java.lang.reflect.Field field = AQIMapViewControl.class.getDeclaredField("resultBeans");
            // Lets get work even when the field is not public.
            field.setAccessible(true);
            return (List<AqiPointMapEntity.ResultBean>) field.get(activity.mapControl);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
