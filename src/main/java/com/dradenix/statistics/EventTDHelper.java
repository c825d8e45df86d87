/*
 * Forwards an event to TDAgent under the lower-cased tag name, adding the TD parameter as a label
 * only when it is non-empty.
 */
package com.dradenix.statistics;

import android.text.TextUtils;

import com.dradenix.tdhelper.TDAgent;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.log.MJLogger;

import java.util.Locale;

public class EventTDHelper implements EventHelper {

    public void sendTdEvent(EVENT_TAG eventTag, String param) {
        if (TextUtils.isEmpty(param)) {
            TDAgent.onEvent(AppDelegate.getAppContext(), eventTag.name().toLowerCase(Locale.CHINA));
        } else {
            TDAgent.onEventWithLabel(AppDelegate.getAppContext(), eventTag.name().toLowerCase(Locale.CHINA), param);
        }
    }

    /**
     * TD只收集EVENT_TAG传入，数据放在params里
     */
    @Override
    public void onEvent(EventEntity args) {
        // param stays null when there are no EventParams, and getTDParam gives "" when no TD entry
        // is set; both cases reach the call without a label.
        String param = null;
        if (args.mEventParams != null) {
            param = args.mEventParams.getTDParam();
        }
        MJLogger.logDebug("EventTDHelper", (args.mEventTag.name().toLowerCase(Locale.CHINA)) + ":" + param);
        sendTdEvent(args.mEventTag, param);
    }
}
