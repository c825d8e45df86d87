/*
 * Forwards an event to Umeng's MobclickAgent under "5_" plus the lower-cased tag name, so tag
 * FUNCTION_TIME becomes "5_function_time"; the Umeng parameter is passed only when it is
 * non-empty.
 */
package com.dradenix.statistics;

import android.text.TextUtils;

import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.log.MJLogger;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;

class EventUmengHelper implements EventHelper {

    public void sendUmengEvent(EVENT_TAG eventTag, String param) {
        if (TextUtils.isEmpty(param)) {
            // Locale.CHINA fixes the lower-casing rules, so the event id does not depend on the
            // device locale.
            MobclickAgent.onEvent(AppDelegate.getAppContext(), "5_" + eventTag.name().toLowerCase(Locale.CHINA));
        } else {
            MobclickAgent.onEvent(AppDelegate.getAppContext(), "5_" + eventTag.name().toLowerCase(Locale.CHINA), param);
        }
    }

    /**
     * Umeng只收集EVENT_TAG传入，数据放在params里
     */
    @Override
    public void onEvent(EventEntity args) {
        // A null parameter and an empty one both lead to the onEvent call without a parameter.
        String param = null;
        if (args.mEventParams != null) {
            param = args.mEventParams.getUmengParam();
        }
        MJLogger.logInfo("EventUmengHelper", "5_" + (args.mEventTag.name().toLowerCase(Locale.CHINA)) + " : " + param);
        sendUmengEvent(args.mEventTag, param);
    }
}
