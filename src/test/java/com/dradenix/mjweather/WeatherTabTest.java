package com.dradenix.mjweather;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.mjweather.weather.WeatherPageView;
import com.dradenix.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The home screen shows the current city's weather, fetched from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTabTest {

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
    }

    @After
    public void tearDown() {
        // the area manager's cache outlives the test: the city goes as the app deletes one
        MJAreaManager.deleteArea(MJAreaManager.getAreaByCityId(201));
    }

    private static void texts(View view, List<String> out) {
        if (view instanceof TextView && view.isShown() && view.getId() != View.NO_ID) {
            out.add(view.getResources().getResourceEntryName(view.getId()) + "=" + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void theWeatherPageShowsTheCurrentCitysWeather() throws InterruptedException {
        AreaInfo city = new AreaInfo();
        city.cityId = 201;
        city.cityName = "广州";
        city.timestamp = String.valueOf(System.currentTimeMillis());
        MJAreaManager.addAreaAndSave(city);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.processPermission(new PermissionChangeEvent(null));
        shadowOf(Looper.getMainLooper()).idle();
        MainFragment main = (MainFragment) activity.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_MAIN_FRAGMENT);
        TabWeatherFragment tab = (TabWeatherFragment) main.getChildFragmentManager().findFragmentByTag(TAB_TYPE.WEATHER_TAB.mTabID);

        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 500 && !shown.contains("tv_weather_des=雷阵雨"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            shown.clear();
            WeatherPageView page = tab.getCurrentPageView();
            if (page != null) {
                texts(page, shown);
            }
        }
        assertTrue(shown.toString(), shown.contains("tv_weather_des=雷阵雨"));
        assertTrue(shown.toString(), shown.contains("weather_info=31°"));
        assertTrue(shown.toString(), shown.contains("day15_temp=33°/26°"));
        assertFalse(shown.toString(), shown.contains("tv_message=" + activity.getString(R.string.loading)));
    }
}
