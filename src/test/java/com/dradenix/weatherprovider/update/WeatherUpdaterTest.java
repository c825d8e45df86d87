/*
 * Drives WeatherUpdater.updateWeatherSync against StubServer and reads the outcome back through
 * WeatherProvider. A city the server knows, 201, must come back parsed with its name, temperature,
 * 16 forecast days and 2 alerts. A city it doesn't know, 801, must fail with code 15 and leave the
 * weather stored before the call. An id of -1 must end with code 11.
 */
package com.dradenix.weatherprovider.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.dradenix.common.area.AreaInfo;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.stub.StubServer;
import com.dradenix.tool.AppDelegate;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherDataProvider;
import com.dradenix.weatherprovider.provider.WeatherProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Weather for a city: asked of the stand-in, parsed, cached and served; a city it doesn't know fails. */
@RunWith(RobolectricTestRunner.class)
public class WeatherUpdaterTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        AppDelegate.init(RuntimeEnvironment.getApplication(), false);
        // the install-time permissions a device grants
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        new DefaultPrefer().setTutorialAgreeShown();
        Robolectric.setupContentProvider(WeatherDataProvider.class,
                RuntimeEnvironment.getApplication().getPackageName() + ".weatherdata.provider");
        WeatherProvider.init(RuntimeEnvironment.getApplication(), false);
    }

    private static AreaInfo city(int id) {
        // Only cityId is set, and a new AreaInfo with the same id finds the stored entry again, as
        // the reads after each update show.
        AreaInfo area = new AreaInfo();
        area.cityId = id;
        return area;
    }

    @Test
    public void updatesACityFromTheServer() {
        Result result = new WeatherUpdater().updateWeatherSync(city(201), WeatherUpdater.UPDATE_TYPE.WEATHER_TAB);

        // The Result's text is the assertion message, so a failed update shows its code.
        assertTrue(result.toString(), result.isSuccess());
        Weather weather = WeatherProvider.getInstance().getWeather(city(201));
        assertEquals("广州", weather.mDetail.mCityName);
        assertEquals(31, weather.mDetail.mCondition.mTemperature);
        // yesterday, then the fifteen days from today
        assertEquals(16, weather.mDetail.mForecastDayList.mForecastDay.size());
        assertEquals(2, weather.mDetail.mAlertList.mAlert.size());
    }

    @Test
    public void aCityTheServerDoesNotKnowFailsAndKeepsTheLastWeather() {
        Weather last = new Weather();
        last.mDetail.mCityId = 801;
        last.mDetail.mCityName = "拉萨";
        // Seeding the provider first lets the test tell that the failed update leaves the earlier
        // weather in place.
        WeatherProvider.getInstance().updateWeather(city(801), last);

        Result result = new WeatherUpdater().updateWeatherSync(city(801), WeatherUpdater.UPDATE_TYPE.WEATHER_TAB);

        assertFalse(result.isSuccess());
        // The failure code is 15, distinct from the 11 returned for a city without an id.
        assertEquals(15, result.code);
        assertEquals("拉萨", WeatherProvider.getInstance().getWeather(city(801)).mDetail.mCityName);
    }

    @Test
    public void aCityWithoutIdIsNotAsked() {
        // An id of -1 ends with code 11.
        assertEquals(11, new WeatherUpdater().updateWeatherSync(city(-1), WeatherUpdater.UPDATE_TYPE.WEATHER_TAB).code);
    }
}
