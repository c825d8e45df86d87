/*
 * Opens TyphoonMapDetailActivity for one typhoon number and name, releases its map with mapLoaded,
 * then watches the activity's state. lastPoint shows where the drawn track ends, and the static
 * time counter falling below zero marks the end of the animation. The private windCircleOverlay,
 * read by reflection, gives the wind circles' position, and the title bar's text is checked last.
 */
package com.dradenix.mjweather.typhoon;

import static com.dradenix.mjweather.dailydetail.DailyDetailJobsTest.await;
import static com.dradenix.mjweather.Start.mapLoaded;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.amap.api.maps.model.GroundOverlay;
import com.amap.api.maps.model.LatLng;
import com.dradenix.mjweather.R;
import com.dradenix.stub.StubServer;
import com.dradenix.titlebar.MJTitleBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * A typhoon's track drawn on the map, point after point up to where it is now, then its wind
 * circles fading in around it until its forecast is drawn.
 */
@RunWith(RobolectricTestRunner.class)
public class TyphoonMapJobsTest {

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
    }

    @Test
    public void theTrackIsDrawnToTheTyphoonsLastPosition() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TyphoonMapDetailActivity.class)
                .putExtra("typhoonNum", "2409").putExtra("typhoonName", "摩羯");
        TyphoonMapDetailActivity activity = Robolectric.buildActivity(TyphoonMapDetailActivity.class, intent).setup().get();
        mapLoaded(activity.findViewById(R.id.map_view));
        LatLng now = new LatLng(18.9, 117.9);
        // LatLng.equals compares coordinates, so the wait ends once the track has reached the
        // typhoon's last position.
        await(() -> now.equals(activity.lastPoint));

        assertEquals(now, activity.lastPoint);
        // time is static, so it is shared across activity instances in the process; the test
        // treats a value below zero as the end of the circle animation.
        await(() -> TyphoonMapDetailActivity.time < 0);
        // windCircleOverlay is private and is read by reflection, so renaming that field breaks
        // this test.
        Field overlay = TyphoonMapDetailActivity.class.getDeclaredField("windCircleOverlay");
        overlay.setAccessible(true);
        LatLng circles = ((GroundOverlay) overlay.get(activity)).getPosition();
        // The circles are centred on the last point, within 0.01 degrees on each axis.
        assertEquals(now.latitude, circles.latitude, 0.01);
        assertEquals(now.longitude, circles.longitude, 0.01);
        assertEquals("摩羯", ((MJTitleBar) activity.findViewById(R.id.typhoon_map_title)).getTitleText());
    }
}
