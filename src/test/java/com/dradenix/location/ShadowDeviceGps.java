/*
 * Extends Robolectric's location manager shadow with a locked GPS position that answers GPS update
 * requests at once. lockOn keeps a template fix in a static field and sends one fresh copy. Each
 * later request for GPS updates first goes through the parent, and then, if a fix is kept, gets
 * its own fresh copy on the requested looper. kept writes a position into the app's location
 * history and waits until it reads back. The resetter clears the template between tests.
 */
package com.dradenix.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.dradenix.location.entity.MJLocation;
import com.dradenix.location.provider.HistoryLocationHelper;
import com.dradenix.weatherprovider.provider.WeatherProvider;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The device's GPS receiver, locked on a position: a listener that asks it for updates hears the
 * position at once, as from a receiver that already has its fix, and the position is the last
 * known one. Registered for every test (robolectric.properties: the AMap SDK keeps the location
 * service of the first context it saw); until lockOn it is Robolectric's location service.
 */
@Implements(LocationManager.class)
public class ShadowDeviceGps extends ShadowLocationManager {
    /**
     * A null template means no lock, and requests then get only the parent's behaviour.
     */
    private static Location sFix;

    /** Location on, and the GPS receiver locked on the position, with its satellites. */
    public static void lockOn(LocationManager manager, double latitude, double longitude) {
        // Shadow.extract returns the shadow registered for this manager, whose location and
        // provider switches are set next.
        ShadowLocationManager shadow = org.robolectric.shadow.api.Shadow.extract(manager);
        shadow.setLocationEnabled(true);
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(10);
        fix.setAltitude(20);
        Bundle extras = new Bundle();
        extras.putInt("satellites", 8);
        fix.setExtras(extras);
        // The template carries no time; fresh stamps each copy when it is sent.
        sFix = fix;
        shadow.simulateLocation(fresh());
    }

    private static Location fresh() {
        // Copying leaves the template unchanged, so every delivery gets its own current time and
        // elapsed realtime.
        Location fix = new Location(sFix);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }

    /**
     * The position the app kept from the device's last fix (its location history, fresh), which
     * the located city's update locates with.
     */
    public static void kept(double latitude, double longitude) throws InterruptedException {
        MJLocation here = new MJLocation("test");
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setErrorCode(0);
        // Stored under the MOJI_V3_LOCATION source with error code 0, as a successful fix.
        HistoryLocationHelper.setNewLocation(WeatherProvider.getContext(), MJLocationSource.MOJI_V3_LOCATION, here);
        // it is kept on the io pool, in place of one an earlier test may have left
        for (int i = 0; i < 100; i++) {
            // Polls up to 100 x 50 ms, about 5 s, until both coordinates match exactly. On timeout
            // it returns without failing.
            MJLocation now = HistoryLocationHelper.getHistoryLocation(WeatherProvider.getContext(), MJLocationSource.MOJI_V3_LOCATION);
            if (now != null && now.getLatitude() == latitude && now.getLongitude() == longitude) {
                return;
            }
            Thread.sleep(50);
        }
    }

    @Resetter
    public static void reset() {
        // The parent's static state is reset along with the template.
        ShadowLocationManager.reset();
        sFix = null;
    }

    @Override
    @Implementation
    protected void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener, Looper looper) {
        // The parent still registers the listener, so later simulateLocation calls reach it too.
        super.requestLocationUpdates(provider, minTime, minDistance, listener, looper);
        // Only GPS requests get the immediate fix; other providers, or no lock, behave as in the
        // parent.
        if (sFix == null || !LocationManager.GPS_PROVIDER.equals(provider)) {
            return;
        }
        Location fix = fresh();
        // A null looper means delivery on the main looper.
        Looper on = looper == null ? Looper.getMainLooper() : looper;
        // When the call comes on that looper's own thread, the listener is called directly. From
        // any other thread the fix is posted at the front of that looper's queue, ahead of
        // messages already waiting.
        if (on == Looper.myLooper()) {
            listener.onLocationChanged(fix);
        } else {
            new Handler(on).postAtFrontOfQueue(() -> listener.onLocationChanged(fix));
        }
    }
}
