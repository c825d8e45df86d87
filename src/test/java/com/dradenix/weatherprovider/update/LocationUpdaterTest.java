/*
 * Checks that the located city, an AreaInfo with isLocation set, gets the weather of the nearest
 * city. The first test uses a position kept through ShadowDeviceGps.kept; the second uses a live
 * GPS fix when nothing is kept. Both run updateWeatherSync on a fresh single-thread executor and
 * wait for the Result. setUp registers the weather and history-location content providers before
 * WeatherProvider.init. tearDown clears the process-wide state the tests leave behind: the GPS
 * shadow, the located city's weather and every area in MJAreaManager.
 */
package com.dradenix.weatherprovider.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.location.ShadowDeviceGps;
import com.dradenix.location.provider.HistoryLocationHelper;
import com.dradenix.location.provider.HistoryLocationProvider;
import com.dradenix.location.provider.LocationPreference;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.stub.StubServer;
import com.dradenix.tool.AppDelegate;
import com.dradenix.weatherprovider.provider.WeatherDataProvider;
import com.dradenix.weatherprovider.provider.WeatherProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** Locate: the kept position of the device leads to the weather of the nearest city for the located city. */
@RunWith(RobolectricTestRunner.class)
public class LocationUpdaterTest {
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StubServer.start();
        AppDelegate.init(app, false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        new DefaultPrefer().setTutorialAgreeShown();
        Robolectric.setupContentProvider(WeatherDataProvider.class, app.getPackageName() + ".weatherdata.provider");
        Robolectric.setupContentProvider(HistoryLocationProvider.class, app.getPackageName() + ".location.history");
        WeatherProvider.init(app, false);
    }

    /**
     * The receiver's fix would stay for later test classes (a custom shadow's resetter isn't run),
     * and so would the located city's weather and the city that the update named, in the weather
     * provider's and the area manager's caches.
     */
    @After
    public void tearDown() {
        ShadowDeviceGps.reset();
        AreaInfo located = new AreaInfo();
        located.isLocation = true;
        // A fresh AreaInfo with isLocation true is the same kind of key the tests read the located
        // city's weather with.
        WeatherProvider.getInstance().removeWeather(located);
        // Every area is deleted, not only the one the update added, so the next test starts with
        // an empty area list.
        for (AreaInfo area : MJAreaManager.getAllAreas()) {
            MJAreaManager.deleteArea(area);
        }
    }

    @Test
    public void theLocatedCityGetsTheWeatherOfTheNearestCity() throws Exception {
        // the position is kept, on the io pool, through the context the weather provider was started
        // with, which the located city's update locates with
        ShadowDeviceGps.kept(30.66, 104.07);

        AreaInfo located = new AreaInfo();
        located.isLocation = true;
        // the located city's update waits on a looper of its own thread
        Result result = Executors.newSingleThreadExecutor().submit(
                () -> new WeatherUpdater().updateWeatherSync(located, WeatherUpdater.UPDATE_TYPE.WEATHER_TAB))
                .get(30, TimeUnit.SECONDS);

        // The Result's text is the assertion message, so a failure shows what the update reported.
        assertTrue(result.toString(), result.isSuccess());
        assertEquals("成都", WeatherProvider.getInstance().getWeather(located).mDetail.mCityName);
    }

    @Test
    public void withoutASavedPositionTheLocatedCityIsFoundFromTheDevicesGpsFix() throws Exception {
        // no position kept by an earlier test in this process
        java.lang.reflect.Field cache = HistoryLocationHelper.class.getDeclaredField("cache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        // the receiver's fix; the update runs in the background, as the auto update does
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // This fix must lead to 深圳, a different city from the kept-position test, so the name
        // shows which source was used.
        ShadowDeviceGps.lockOn((LocationManager) app.getSystemService(Context.LOCATION_SERVICE), 22.54, 114.06);
        // no position kept, and the AMap SDK's own last fix (it reuses one for 5 s) is old: earlier
        // tests of the run may have left both in this process
        new LocationPreference(WeatherProvider.getContext()).setLong(LocationPreference.KeyConstant.MJ_V3_TIME, 0);
        // A minute is far past the five seconds for which a last fix is reused.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));

        AreaInfo located = new AreaInfo();
        located.isLocation = true;
        Result result = Executors.newSingleThreadExecutor().submit(
                () -> new WeatherUpdater().updateWeatherSync(located, WeatherUpdater.UPDATE_TYPE.WEATHER_TAB))
                .get(30, TimeUnit.SECONDS);

        assertTrue(result.toString(), result.isSuccess());
        // Success alone is not enough here: the name shows that the fresh fix was used, not a
        // position kept earlier.
        assertEquals("深圳", WeatherProvider.getInstance().getWeather(located).mDetail.mCityName);
    }
}
