/*
 * Tests MJLocationManager.locateFrom with the AMap GPS source and the IP source, and tests
 * reGeoCode, against the stub server and Robolectric's location service. setUp starts the stub,
 * initialises AppDelegate, grants network and location permissions and marks the tutorial
 * agreement shown. It also registers the location history provider, where a located position is
 * stored. locate waits for the listener while resending a fresh GPS fix; the reverse-geocode test
 * waits for its callback the same way.
 */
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
import com.dradenix.location.geo.MJLatLonPoint;
import com.dradenix.location.geo.MJReGeoCodeAddress;
import com.dradenix.location.geo.MJReGeoCodeQuery;
import com.dradenix.location.geo.MJReGeoCodeResult;
import com.dradenix.location.provider.HistoryLocationHelper;
import com.dradenix.location.provider.HistoryLocationProvider;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.stub.StubServer;
import com.dradenix.tool.AppDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.time.Duration;

/**
 * Locate: the device's GPS fix reaches the code's listener through the AMap SDK and is kept; the IP
 * location asks the stand-in (through the setting, not the host the code names) for the caller's
 * city, and without an answer fails as the code says. A map point's address comes from the AMap
 * search service (its stand-in) through the SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class MJLocationManagerTest {
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StubServer.start();
        AppDelegate.init(app, false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        new DefaultPrefer().setTutorialAgreeShown();
        // The provider is registered under the package name plus .location.history, so that saving
        // and reading the history reach it.
        Robolectric.setupContentProvider(HistoryLocationProvider.class, app.getPackageName() + ".location.history");
    }

    /** Locates from the source, giving the device's GPS fix (if any) now and then, until the listener hears back. */
    private MJLocation locate(MJLocationSource source, LocationManager gps, Location fix) throws InterruptedException {
        // Single-element arrays let the anonymous listener and the lambda store their results for
        // the test method to read.
        MJLocation[] located = new MJLocation[1];
        new MJLocationManager().locateFrom(app, source, new MJLocationListener() {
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
        // Runs up to 200 rounds of 100 ms, about 20 s. When a fix is given, it is resent on rounds
        // 5, 15, 25 and so on (i % 10 == 5), once a second, with its time and elapsed realtime set
        // to now each time.
        for (int i = 0; i < 200 && located[0] == null; i++) {
            if (fix != null && i % 10 == 5) {
                fix.setTime(System.currentTimeMillis());
                fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf(gps).simulateLocation(fix);
            }
            Thread.sleep(100);
            // Idling the main looper for the slept span runs the callbacks the SDK posts there.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // A missing result fails here with a clear assertion instead of later in the caller.
        assertNotNull(located[0]);
        return located[0];
    }

    @Test
    public void theDevicesGpsFixComesBackThroughAmapAndIsKept() throws Exception {
        // the device's GPS receiver: a fix with its satellites and height
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Location and the GPS provider are switched on so the SDK's request for updates reaches
        // the simulated receiver.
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
        // The fix is sent once before locating, so it is already the last known position.
        shadowOf(locationManager).simulateLocation(fix);

        MJLocation located = locate(MJLocationSource.AMAP_LOCATION, locationManager, fix);

        // The result's toString is the failure message, so a nonzero code shows its details.
        assertEquals(located.toString(), 0, located.getErrorCode());
        // the SDK gives the position on its own map datum, a few hundred metres off the receiver's
        assertEquals(30.66, located.getLatitude(), 0.01);
        assertEquals(104.07, located.getLongitude(), 0.01);
        // The fix is written to history after the listener has run. The loop therefore waits up to
        // 50 x 50 ms for isLocationNeeded to turn false before reading the stored latitude.
        for (int i = 0; i < 50 && HistoryLocationHelper.isLocationNeeded(app, MJLocationSource.AMAP_LOCATION); i++) {
            Thread.sleep(50);
        }
        assertEquals(30.66, HistoryLocationHelper.getHistoryLocation(app, MJLocationSource.AMAP_LOCATION).getLatitude(), 0.01);
    }

    @Test
    public void theIpLocationGivesTheCityOfTheCallersAddress() throws Exception {
        // the stand-in's data puts 127.0.0.0/8 in Beijing, its box centred on the city
        MJLocation located = locate(MJLocationSource.IP_LOCATION, null, null);

        // Error code 0 is success, as in the GPS test.
        assertEquals(0, located.getErrorCode());
        assertEquals("北京", located.getCity());
        assertEquals(39.904, located.getLatitude(), 0.001);
        assertEquals(116.407, located.getLongitude(), 0.001);
    }

    @Test
    public void theIpLocationWithoutAnAnswerFailsWithCode10() throws Exception {
        String server = System.getProperty("mj.server");
        int closed;
        // Port 0 makes the system pick a free port. Closing the socket straight away leaves a port
        // with no listener, so requests to it fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        System.setProperty("mj.server", "http://127.0.0.1:" + closed);
        try {
            // When the server cannot be reached, the IP source must report error code 10, and the
            // listener still hears back.
            assertEquals(10, locate(MJLocationSource.IP_LOCATION, null, null).getErrorCode());
        } finally {
            System.setProperty("mj.server", server);
        }
    }

    @Test
    public void aMapPointsAddressComesFromTheAmapSearchService() throws Exception {
        MJReGeoCodeResult[] found = new MJReGeoCodeResult[1];
        int[] code = new int[1];
        // The callback receives both the result and a result code, which are stored for the
        // assertions below.
        new MJLocationManager().reGeoCode(app, new MJReGeoCodeQuery(new MJLatLonPoint(22.552, 114.055), 0), (result, rCode) -> {
            found[0] = result;
            code[0] = rCode;
        });
        for (int i = 0; i < 200 && found[0] == null; i++) {
            Thread.sleep(50);
            // Only the main looper is idled here; the wait itself is real time.
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(1000, code[0]);
        // The result carries its query, so the point can be compared with the one sent.
        assertEquals(22.552, found[0].getQuery().getPoint().getLat(), 1e-6);
        MJReGeoCodeAddress address = found[0].getAddress();
        // City, district and formatted address come from the stub's search answer for that point.
        assertEquals("深圳市", address.getCity());
        assertEquals("福田区", address.getDistrict());
        assertEquals("广东省深圳市福田区莲花街道红荔路6030号莲花山公园", address.getFormatAddress());
    }
}
