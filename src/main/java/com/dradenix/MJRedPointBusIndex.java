/*
 * Indexes RedPointManager, the one subscriber in this module, so EventBus can send it login and
 * logout events without reflection.
 */
package com.dradenix;

import com.dradenix.bus.event.BusEventCommon;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

public class MJRedPointBusIndex implements SubscriberInfoIndex {
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // Both handlers run on the main thread: eventLoginSuccess takes LoginSuccessEvent and
        // eventLogoutSuccess takes LogoutSuccessEvent, and both event types are nested in
        // BusEventCommon.
        putIndex(new SimpleSubscriberInfo(com.dradenix.redpoint.RedPointManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("eventLoginSuccess", BusEventCommon.LoginSuccessEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("eventLogoutSuccess", BusEventCommon.LogoutSuccessEvent.class, ThreadMode.MAIN),
        }));

    }

    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Lookup is by exact Class key, so only RedPointManager itself gets an entry.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
