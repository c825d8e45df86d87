/* Stand-in for the lorvatec monitor SDK (not served by any registry): only the members the app's monitor classes call. */
package com.lorvatec.monitor;

import android.content.Context;

import com.lorvatec.monitor.tracking.EventTracker;

import java.util.Map;

public class LorvatecMonitorAgent {
    private static final LorvatecMonitorAgent INSTANCE = new LorvatecMonitorAgent();

    public static LorvatecMonitorAgent getInstance() {
        return INSTANCE;
    }

    /** Stores an event ("EI" id, "EN" name, "EPD" payload map) for the next upload. */
    public void eventInfo(Context context, Map<String, Object> event) {
        EventTracker.getInstance(context).trackEvent(event);
    }
}
