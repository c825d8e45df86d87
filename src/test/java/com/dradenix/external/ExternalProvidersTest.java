/*
 * Queries the partner-facing content providers for areas, a city's weather and alerts, using
 * Guangzhou, which the setup adds and fetches synchronously. A second test shows that a city with
 * no weather returns an empty cursor. The partner's update broadcast then queues
 * ExternalWeatherUpdateService for that city, and running that service fills WeatherProvider until
 * the weather query returns Shenzhen. `nextUpdate` reads the started-service queue to find that
 * request.
 */
package com.dradenix.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.external.service.ExternalWeatherUpdateService;
import com.dradenix.stub.StubServer;
import com.dradenix.weatherprovider.provider.WeatherProvider;
import com.dradenix.weatherprovider.update.WeatherUpdater;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** A partner asks the providers for the cities, a city's weather and its alerts; a city without weather is fetched for it once the partner has asked for updates. */
@RunWith(RobolectricTestRunner.class)
public class ExternalProvidersTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
        // ScreenText's cities are forgotten before Guangzhou is added.
        com.dradenix.ScreenText.forgetCities();
        AreaInfo city = new AreaInfo();
        city.cityId = 201;
        city.cityName = "广州";
        city.timestamp = String.valueOf(System.currentTimeMillis());
        MJAreaManager.addAreaAndSave(city);
        // The weather is fetched synchronously here, so the provider queries below have data
        // without any waiting.
        new WeatherUpdater().updateWeatherSync(city, WeatherUpdater.UPDATE_TYPE.WEATHER_TAB);
    }

    @After
    public void tearDown() {
        MJAreaManager.deleteArea(MJAreaManager.getAreaByCityId(201));
    }

    @Test
    public void aPartnerReadsTheCitiesTheWeatherAndTheAlerts() throws Exception {
        ContentResolver resolver = app.getContentResolver();

        Cursor areas = resolver.query(Uri.parse("content://com.dradenix.pad.provider.area/hisense/area"), null, null, null, null);
        assertTrue(areas.moveToFirst());
        assertEquals(201, areas.getInt(areas.getColumnIndex("cityId")));
        // Besides the id, each area row carries a type column, which is 2 for this city.
        assertEquals(2, areas.getInt(areas.getColumnIndex("type")));

        Cursor weather = resolver.query(Uri.parse("content://com.dradenix.pad.provider.weather/hisense/weather/201/clock"), null, null, null, null);
        assertTrue(weather.moveToFirst());
        assertEquals("广州", weather.getString(weather.getColumnIndex("cityName")));
        assertEquals("31", weather.getString(weather.getColumnIndex("temperature")));

        Cursor alerts = resolver.query(Uri.parse("content://com.dradenix.pad.provider.alert/hisense/alert/clock"), null, null, null, null);
        assertTrue(alerts.moveToFirst());
        // The alert_list column holds JSON text. It is parsed here and must hold two alerts.
        assertEquals(2, new JSONArray(alerts.getString(alerts.getColumnIndex("alert_list"))).length());
    }

    /**
     * This drains the started-service queue, skipping other services, and returns the first
     * update-service intent or null once the queue is empty. The intents it reads are consumed, so
     * a later call only sees newer starts.
     */
    private Intent nextUpdate() {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (ExternalWeatherUpdateService.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    @Test
    public void aCityWithoutWeatherIsFetchedOnceThePartnerHasAskedForUpdates() throws InterruptedException {
        Uri shenzhen = Uri.parse("content://com.dradenix.pad.provider.weather/hisense/weather/202/clock");
        // Querying a city with no weather returns an empty cursor, not null.
        assertEquals(0, app.getContentResolver().query(shenzhen, null, null, null, null).getCount());
        // before the partner's update request the user's consent isn't known: nothing is fetched
        assertNull(nextUpdate());

        // The broadcast is limited to this app's package so its own receiver gets it.
        app.sendBroadcast(new Intent("com.hf.custom.UPDATE_FROM_WIDGET").setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        // The broadcast itself fetches nothing. It only leads to the service start read next.
        assertEquals(0, app.getContentResolver().query(shenzhen, null, null, null, null).getCount());
        Intent update = nextUpdate();
        // The default 0 makes a missing city_id extra fail this check.
        assertEquals(202, update.getIntExtra("city_id", 0));

        // The service is created and started with the queued intent, using flags 0 and start id 1.
        Robolectric.buildService(ExternalWeatherUpdateService.class, update).create().startCommand(0, 1);
        AreaInfo asked = new AreaInfo();
        asked.cityId = 202;
        // The loop polls for up to 500 × 10 ms until WeatherProvider holds weather for the city
        // id, idling the main looper so posted work runs.
        for (int i = 0; i < 500 && WeatherProvider.getInstance().getWeather(asked) == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        Cursor weather = app.getContentResolver().query(shenzhen, null, null, null, null);
        assertTrue(weather.moveToFirst());
        assertEquals("深圳", weather.getString(weather.getColumnIndex("cityName")));
    }
}
