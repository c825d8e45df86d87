/*
 * Logs an event's server string and sends it to the event log writer, unless the filter rejects
 * the event, in which case it is only debug-logged.
 */
package com.dradenix.statistics;

import com.dradenix.statistics.fliter.LogFilterManager;
import com.dradenix.tool.log.MJLogger;

class EventServerHelper implements EventHelper {

    @Override
    public void onEvent(final EventEntity args) {
        if (LogFilterManager.getInstance().shouldFilter(args)) {
            MJLogger.logDebug("EventServerHelper", "被过滤 " + args.toServerString());
        } else {
            String offlineMsg = args.toServerString();
            MJLogger.logInfo("EventServerHelper", offlineMsg);
            EventWriterHelper.sendEventLog(offlineMsg);
        }
    }
}
