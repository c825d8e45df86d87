/*
 * Checks that WeatherDataManager stores and serves Weather objects keyed by city id through the
 * WeatherDataProvider content provider. setUp registers the provider under the package name plus
 * ".weatherdata.provider" before building the manager, so the manager's calls reach a live
 * provider. The tests cover overwriting a city, reading two cities, and the null returned for a
 * deleted or unknown city.
 */
package com.dradenix.weatherprovider.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.dradenix.weatherprovider.data.Weather;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeatherDataProviderTest {
    private WeatherDataManager manager;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(WeatherDataProvider.class, context.getPackageName() + ".weatherdata.provider");
        manager = new WeatherDataManager(context);
    }

    /**
     * Only the id, the name and the temperature are set; every other field stays as new Weather()
     * leaves it.
     */
    private static Weather weather(int cityId, String name, int temperature) {
        Weather weather = new Weather();
        weather.mDetail.mCityId = cityId;
        weather.mDetail.mCityName = name;
        weather.mDetail.mCondition.mTemperature = temperature;
        return weather;
    }

    @Test
    public void storesOneRowPerCityAndServesIt() {
        assertTrue(manager.saveWeather(weather(201, "广州", 31)));
        // Saving city 201 a second time must replace the first row, so the later load returns 29
        // and not 31.
        assertTrue(manager.saveWeather(weather(201, "广州", 29)));
        assertTrue(manager.saveWeather(weather(102, "上海", 22)));

        assertEquals(29, manager.loadWeather(201).mDetail.mCondition.mTemperature);
        assertEquals("上海", manager.loadWeather(102).mDetail.mCityName);
    }

    @Test
    public void deletedOrUnknownCityHasNoWeather() {
        manager.saveWeather(weather(301, "成都", 24));

        assertTrue(manager.deleteWeather(301));
        assertNull(manager.loadWeather(301));
        // An id that was never saved gives null, just as a deleted one does.
        assertNull(manager.loadWeather(999));
    }
}
