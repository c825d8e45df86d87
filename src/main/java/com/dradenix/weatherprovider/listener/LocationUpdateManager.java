/*
 * Holds one process-wide LocationUpdateListener slot in a lazily created singleton; callers
 * register with setListener and fetch it later, getting null until one is set.
 */
package com.dradenix.weatherprovider.listener;

public class LocationUpdateManager {

    private LocationUpdateListener listener;

    public static LocationUpdateManager getInstance() {
        return InstanceHolder.instance;
    }

    public LocationUpdateListener getListener() {
        return listener;
    }

    public void setListener(LocationUpdateListener listener) {
        this.listener = listener;
    }

    private static class InstanceHolder {
        private static final LocationUpdateManager instance = new LocationUpdateManager();
    }
}
