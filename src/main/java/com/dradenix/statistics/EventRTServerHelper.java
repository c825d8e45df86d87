/*
 * Sends an event's real-time JSON form to the event log writer unless the filter rejects it; a
 * filtered event is only logged, and a null JSON form is dropped.
 */
package com.dradenix.statistics;

import com.dradenix.statistics.fliter.LogFilterManager;
import com.dradenix.tool.log.MJLogger;

import org.json.JSONObject;

class EventRTServerHelper implements EventHelper {

    @Override
    public void onEvent(final EventEntity args) {
        if (LogFilterManager.getInstance().shouldFilter(args)) {
            MJLogger.logDebug("EventServerHelper", "被过滤 " + args.toServerString());
        } else {
            JSONObject jsonObject = args.toRTJSONObject();
            if (null == jsonObject) {
                return;
            }
            EventWriterHelper.sendEventLog(jsonObject.toString());
        }
    }
}
