/*
 * Drives the Quick Settings tile service through Robolectric against StubServer: the tile is read
 * once with no saved city, then read again after a city is saved and its weather fetched
 * synchronously, and finally tapped. setUp grants network permissions and starts the stub before
 * each test. tearDown removes the saved city so later tests start with none.
 */
package com.dradenix.mjweather.quicksetting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.service.quicksettings.Tile;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.stub.StubServer;
import com.dradenix.weatherprovider.update.WeatherUpdater;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Quick Settings tile shows the current city's weather and opens the home screen when tapped. */
@RunWith(RobolectricTestRunner.class)
public class MJQSWeatherTileServiceTest {

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants the two network permissions on the shadow application before StubServer starts,
        // so the weather update below may reach the stub.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
    }

    @After
    public void tearDown() {
        // Removes city 201, which the test saves; as an @After method it also runs after a failed
        // assertion.
        MJAreaManager.deleteArea(MJAreaManager.getAreaByCityId(201));
    }

    @Test
    public void theTileShowsTheCitysWeatherAndOpensTheHomeScreen() {
        MJQSWeatherTileService service = Robolectric.buildService(MJQSWeatherTileService.class).create().get();
        // The first call comes before any city is saved, so the tile must fall back to its
        // inactive state.
        service.onStartListening();
        // no city yet: the plain tile
        assertEquals(Tile.STATE_INACTIVE, service.getQsTile().getState());

        AreaInfo city = new AreaInfo();
        city.cityId = 201;
        city.cityName = "广州";
        city.timestamp = String.valueOf(System.currentTimeMillis());
        MJAreaManager.addAreaAndSave(city);
        // The update is synchronous, so city 201's weather exists before onStartListening is
        // called again; that second call is what refreshes the tile from it.
        new WeatherUpdater().updateWeatherSync(city, WeatherUpdater.UPDATE_TYPE.WEATHER_TAB);
        service.onStartListening();

        Tile tile = service.getQsTile();
        assertEquals(Tile.STATE_ACTIVE, tile.getState());
        // The label is the condition and temperature, a newline, then the city name, all taken
        // from the stub's answer for city 201.
        assertEquals("雷阵雨 31°C\n广州", tile.getLabel().toString());

        service.onClick();
        // Under Robolectric the start is only recorded on the application, so it is read back from
        // the shadow's queue.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.dradenix.mjweather.MainActivity", opened.getComponent().getClassName());
    }
}
