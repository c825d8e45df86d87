package com.dradenix.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The device's GPS receiver with a fix: a listener that asks it for updates hears its position at
 * once (the last one given with simulateLocation), as from a receiver that is already locked on,
 * and then every time the position is given again.
 */
@Implements(LocationManager.class)
public class ShadowDeviceGps extends ShadowLocationManager {

    @Override
    @Implementation
    protected void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener, Looper looper) {
        super.requestLocationUpdates(provider, minTime, minDistance, listener, looper);
        Location fix = getLastKnownLocation(provider);
        if (fix != null && isProviderEnabled(provider)
                && (looper == null ? Looper.getMainLooper() : looper) == Looper.myLooper()) {
            fix = new Location(fix);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            listener.onLocationChanged(fix);
        }
    }
}
