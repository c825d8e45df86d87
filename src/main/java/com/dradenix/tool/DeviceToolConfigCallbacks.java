/*
 * Keeps the Application passed to the constructor so the configuration callback can read its
 * display metrics. The low-memory callback is empty.
 */
package com.dradenix.tool;

import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;

/**
 * Registered as a ComponentCallbacks on the Application. It only reacts to configuration changes,
 * and only when the font scale is positive.
 */
final class DeviceToolConfigCallbacks implements ComponentCallbacks {
    /**
     * Package-visible and set once by the constructor. It is dereferenced on every configuration
     * change with a positive font scale, so it must not be null then.
     */
    Application application;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // A null configuration is skipped before any field is read.
        if (newConfig == null)
            return;
        // A zero or negative font scale is ignored. Otherwise the current scaled density is read
        // but has no effect.
        if (newConfig.fontScale > 0.0F) {
            // the scaled density is read but not stored
            float scaledDensity = application.getResources().getDisplayMetrics().scaledDensity;
        }
    }

    @Override
    public void onLowMemory() {
    }

    DeviceToolConfigCallbacks(Application application) {
        this.application = application;

    }
}
