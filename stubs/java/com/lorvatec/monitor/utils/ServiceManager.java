/* Stand-in for the lorvatec monitor SDK (not served by any registry): only the members the app's monitor classes call. */
package com.lorvatec.monitor.utils;

import android.content.Context;

public class ServiceManager {
    private static final ServiceManager INSTANCE = new ServiceManager();

    public static ServiceManager getInstance() {
        return INSTANCE;
    }

    /** Marks the monitor's settings as checked now; the next check is due 6 hours later. */
    public void update(Context context) {
        ConfigPrefs.getInstance(context).setLastCheckTime(System.currentTimeMillis());
    }
}
