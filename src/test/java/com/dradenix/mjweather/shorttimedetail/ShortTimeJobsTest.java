/*
 * Tests the next-hours rain feature against StubServer. nowcast turns ShortDateModel's
 * asynchronous callback into a blocking call by polling an AtomicReference. The tile test fetches
 * TileRequest's json, builds TileData from it, then runs TileDownloader on background threads and
 * collects each LiveData result. The screen tests first seed a located area through
 * locatedGuangzhou, with weather, short data and a history location, then open
 * ShortTimeCastActivity and release its map with mapLoaded. Each screen test deletes its area and
 * weather in finally, so the located city does not carry into other tests.
 */
package com.dradenix.mjweather.shorttimedetail;

import static com.dradenix.mjweather.dailydetail.DailyDetailJobsTest.await;
import static com.dradenix.mjweather.dailydetail.DailyDetailJobsTest.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.dradenix.mjweather.Start.mapLoaded;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.sfc.ShortDataRequest;
import com.dradenix.http.wcr.WeatherCorrectRequest;
import com.dradenix.http.sfc.forecast.ShortDataResp;
import com.dradenix.location.MJLocationSource;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.location.provider.HistoryLocationHelper;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.shorttime.cube.OpenGlPolygon;
import com.dradenix.mjweather.shorttime.moji.TileData;
import com.dradenix.mjweather.shorttime.moji.TileDownloader;
import com.dradenix.mjweather.shorttime.moji.TileJsonResp;
import com.dradenix.mjweather.shorttime.moji.TileRequest;
import com.dradenix.mjweather.shorttimedetail.model.ShortDateModel;
import com.dradenix.mjweather.shorttimedetail.view.MapSeekBar;
import com.dradenix.mjweather.shorttimedetail.view.RadarMapFragment;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.stub.StubServer;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherProvider;
import com.dradenix.weatherprovider.update.WeatherUpdater;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The next two hours' rain at a point: the city's curve near it, and no data far from every city. */
@RunWith(RobolectricTestRunner.class)
public class ShortTimeJobsTest {

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions are granted on the shadow application before StubServer starts, so every
        // request a test makes runs with network access granted.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
    }

    /**
     * Returns either the RadarData on success or the MJException on failure, and callers cast to
     * the one they expect, so the wrong outcome fails as a ClassCastException. A success whose
     * radarData is null leaves the reference null, so await keeps waiting.
     */
    private static Object nowcast(double lat, double lon) throws InterruptedException {
        AtomicReference<Object> result = new AtomicReference<>();
        // longitude first, as the map's callers hand it on
        new ShortDateModel().requestShortData(lon, lat, new MJHttpCallback<ShortDataResp>() {
            @Override
            protected void onSuccess(ShortDataResp resp) {
                result.set(resp.radarData);
            }

            @Override
            protected void onFailed(MJException e) {
                // The exception itself is returned, so callers can assert on the message the
                // server sent.
                result.set(e);
            }
        });
        await(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void aPointNearACityGetsItsRainCurveAndAFarPointNone() throws Exception {
        // Guangzhou: thunderstorms now, rain for the next two hours
        ShortDataResp.RadarData rain = (ShortDataResp.RadarData) nowcast(23.13, 113.26);
        // The curve's point count and the city prefix of its text come from StubServer's data for
        // these coordinates.
        assertEquals(21, rain.percent.size());
        assertTrue(rain.content, rain.content.startsWith("广州"));
        assertTrue(rain.percent.get(0).percent > 0);

        // The same call at a point far from every city takes the onFailed path, and the server's
        // message arrives as the exception's message.
        MJException none = (MJException) nowcast(45.0, 80.0);
        assertEquals("这里暂无降水数据", none.getMessage());
    }

    /** The radar's tile json, then its vector tiles over the rain, decoded into each frame's polygons, as the map asks for them. */
    @Test
    public void theRadarsTilesAreDecodedIntoTheRainOfEachFrame() throws Exception {
        AtomicReference<TileData> data = new AtomicReference<>();
        new TileRequest().enqueue(new MJHttpCallback<TileJsonResp>() {
            @Override
            protected void onSuccess(TileJsonResp resp) {
                // onFailed below is empty, so a failed tile json request leaves data null and the
                // await that follows keeps waiting.
                data.set(TileRequest.buildTileData(resp));
            }

            @Override
            protected void onFailed(MJException e) {
            }
        });
        await(() -> data.get() != null);
        // Frame indices 0 to 2; the polygons decoded later are tagged with these same indices.
        assertArrayEquals(new int[]{0, 1, 2}, data.get().indices);

        TileDownloader downloader = new TileDownloader(RuntimeEnvironment.getApplication());
        List<List<OpenGlPolygon>> drawn = new ArrayList<>();
        // observeForever needs no lifecycle owner. Every posted result appends its polygon list,
        // so drawn.size() counts the finished downloads.
        downloader.getResult().observeForever(result -> drawn.add(result.polygons));
        // zoom 3: tile 6/3 holds south and north China's rain, tile 0/0 none
        for (int tile : new int[]{6, 0}) {
            // The x range is tile..tile and the y range is tile/2..tile/2 at zoom 3. So tile 6
            // asks for x 6, y 3, and tile 0 for x 0, y 0. Each tile runs on its own thread and is
            // awaited before the next one starts.
            new Thread(() -> downloader.downloadTiles(tile, tile / 2, tile, tile / 2, 3, data.get().tileUrl, "map")).start();
            int seen = drawn.size();
            await(() -> drawn.size() > seen);
        }

        List<Integer> frames = new ArrayList<>();
        // drawn.get(0) belongs to tile 6 because the loop waits for each tile's result before
        // starting the next.
        for (OpenGlPolygon polygon : drawn.get(0)) {
            frames.add(polygon.getIndex());
        }
        // Two polygons per frame, listed in frame order 0, 1, 2, and tile 0 yields an empty list.
        assertEquals(List.of(0, 0, 1, 1, 2, 2), frames);
        assertTrue(drawn.get(1).isEmpty());
    }

    /**
     * The screen of the located city: its two hours' rain as the location update keeps it, and,
     * once the map SDK reports the map loaded, the radar's frames fetched and decoded, ready to play.
     */
    /** Guangzhou as the located city, with its weather and rain, at the user's place. */
    private static AreaInfo locatedGuangzhou() throws Exception {
        // Builds area 201 and syncs its weather. It then overwrites mShortData with a synchronous
        // ShortDataRequest, so the stored weather carries the rain curve. A second AreaInfo with
        // the same id, marked isLocation and stamped with the current millis, is saved and given
        // the same Weather object. A history location is recorded at the same coordinates. Callers
        // delete the returned place in finally.
        Application app = RuntimeEnvironment.getApplication();
        AreaInfo city = new AreaInfo();
        city.cityId = 201;
        city.cityName = "广州";
        assertTrue(new WeatherUpdater().updateWeatherSync(city, WeatherUpdater.UPDATE_TYPE.WEATHER_TAB).isSuccess());
        Weather weather = WeatherProvider.getInstance().getWeather(city);
        weather.mDetail.mShortData = new ShortDataRequest(201, 23.13, 113.26).executeSync().radarData;
        AreaInfo place = new AreaInfo();
        place.cityId = 201;
        place.cityName = "广州";
        place.isLocation = true;
        place.timestamp = String.valueOf(System.currentTimeMillis());
        MJAreaManager.addAreaAndSave(place);
        WeatherProvider.getInstance().updateWeather(place, weather);
        MJLocation location = new MJLocation("amap");
        location.setLatitude(23.13);
        location.setLongitude(113.26);
        HistoryLocationHelper.setNewLocation(app, MJLocationSource.AMAP_LOCATION, location);
        return place;
    }

    @Test
    public void theScreenShowsTheCitysRainAndPlaysTheRadarOnceTheMapHasLoaded() throws Exception {
        AreaInfo place = locatedGuangzhou();
        try {
            ShortTimeCastActivity activity = Robolectric.buildActivity(ShortTimeCastActivity.class).setup().get();
            TextView text = activity.findViewById(R.id.tv_short_time_content);
            // The content text arrives asynchronously; the assert repeats the condition with the
            // actual text as its message.
            await(() -> text.getText().toString().startsWith("广州"));
            assertTrue(text.getText().toString(), text.getText().toString().startsWith("广州"));
            View seekBar = activity.findViewById(R.id.pb_radar_progress);
            // The seek bar stays disabled until the map has loaded and the frames are ready.
            assertFalse(seekBar.isEnabled());

            RadarMapFragment radar = (RadarMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.short_time_map_view);
            // mapLoaded stands for the map SDK's load callback on the container view; the test
            // relies on it to start the radar frames, after which the bar becomes enabled and the
            // mask is hidden.
            mapLoaded(radar.getView().findViewById(R.id.map_view_container));
            await(seekBar::isEnabled);

            assertTrue(seekBar.isEnabled());
            assertEquals(View.GONE, radar.getView().findViewById(R.id.map_view_mask).getVisibility());
            // the timeline's seven labels run through the frames' times up to the newest, minutes before now
            java.lang.reflect.Field field = MapSeekBar.class.getDeclaredField("timeLabels");
            field.setAccessible(true);
            String[] labels = (String[]) field.get(seekBar);
            // Seven distinct values mean no two labels share a time.
            assertEquals(Arrays.toString(labels), 7, new HashSet<>(Arrays.asList(labels)).size());
            String[] newest = labels[6].split(":");
            Calendar now = Calendar.getInstance();
            // Minutes from the newest label to now, wrapped over midnight. For example, now 00:05
            // and newest 23:58 give 5 − 1438 + 1440 = 7, and 7 % 1440 = 7, which is under 10. The
            // added 1440 keeps the sum non-negative before the modulo.
            int before = (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)
                    - Integer.parseInt(newest[0]) * 60 - Integer.parseInt(newest[1]) + 1440) % 1440;
            assertTrue(Arrays.toString(labels), before < 10);
        } finally {
            // Cleanup runs even when an assertion fails, so area 201 and its weather do not reach
            // other tests.
            MJAreaManager.deleteArea(place);
            WeatherProvider.getInstance().removeWeather(place);
        }
    }

    /** The map's feedback entry switches to the users' reports around the place (its button then marks the mode). */
    @Test
    public void theFeedbackEntryShowsTheReportsAroundThePlace() throws Exception {
        AreaInfo place = locatedGuangzhou();
        try {
            // A correction report is posted at the same coordinates before the screen opens, so
            // the area around the place has a user report to show.
            new WeatherCorrectRequest(201, 1, "多云", 0, "晴", "Tianhe", 23.13, 113.26, System.currentTimeMillis(), "").executeSync();
            ShortTimeCastActivity activity = Robolectric.buildActivity(ShortTimeCastActivity.class).setup().get();
            RadarMapFragment radar = (RadarMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.short_time_map_view);
            mapLoaded(radar.getView().findViewById(R.id.map_view_container));
            View feedback = activity.findViewById(R.id.iv_short__feed_btn);
            // isShown is true only once the button and all its ancestors are visible.
            await(feedback::isShown);

            feedback.performClick();
            // The click itself disables the button; the test waits for that change of state.
            await(() -> !feedback.isEnabled());

            assertFalse(feedback.isEnabled());
        } finally {
            MJAreaManager.deleteArea(place);
            WeatherProvider.getInstance().removeWeather(place);
        }
    }
}
