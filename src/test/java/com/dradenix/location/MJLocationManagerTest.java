package com.dradenix.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.dradenix.location.entity.MJLocation;
import com.dradenix.location.provider.HistoryLocationHelper;
import com.dradenix.location.provider.HistoryLocationProvider;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.tool.AppDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Locate: the device's GPS fix reaches the code's listener through the AMap SDK, and is kept. */
@RunWith(RobolectricTestRunner.class)
public class MJLocationManagerTest {

    @Test
    public void theDevicesGpsFixComesBackThroughAmapAndIsKept() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppDelegate.init(app, false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        new DefaultPrefer().setTutorialAgreeShown();
        Robolectric.setupContentProvider(HistoryLocationProvider.class, app.getPackageName() + ".location.history");
        // the device's GPS receiver: a fix with its satellites and height
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.66);
        fix.setLongitude(104.07);
        fix.setAccuracy(10);
        fix.setAltitude(500);
        Bundle extras = new Bundle();
        extras.putInt("satellites", 8);
        fix.setExtras(extras);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(fix);

        MJLocation[] located = new MJLocation[1];
        new MJLocationManager().locateFrom(app, MJLocationSource.AMAP_LOCATION, new MJLocationListener() {
            @Override
            public void onLocateSuccess(MJLocation location) {
                located[0] = location;
            }

            @Override
            public void onLocateError(MJLocation location) {
                located[0] = location;
            }

            @Override
            public void onOtherDataReady(MJLocation location) {
            }
        });
        for (int i = 0; i < 200 && located[0] == null; i++) {
            if (i % 10 == 5) {
                fix.setTime(System.currentTimeMillis());
                fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf(locationManager).simulateLocation(fix);
            }
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        assertNotNull(located[0]);
        assertEquals(located[0].toString(), 0, located[0].getErrorCode());
        // the SDK gives the position on its own map datum, a few hundred metres off the receiver's
        assertEquals(30.66, located[0].getLatitude(), 0.01);
        assertEquals(104.07, located[0].getLongitude(), 0.01);
        for (int i = 0; i < 50 && HistoryLocationHelper.isLocationNeeded(app, MJLocationSource.AMAP_LOCATION); i++) {
            Thread.sleep(50);
        }
        assertEquals(30.66, HistoryLocationHelper.getHistoryLocation(app, MJLocationSource.AMAP_LOCATION).getLatitude(), 0.01);
    }
}
