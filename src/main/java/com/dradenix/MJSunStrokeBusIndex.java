/*
 * Tells EventBus which handler to call on each of two sun-stroke module classes, filled once into
 * SUBSCRIBER_INDEX by the static block and read through getSubscriberInfo; both handlers run on
 * the main thread.
 */
package com.dradenix;

import com.dradenix.base.event.AppIntoBackground;
import com.dradenix.mjsunstroke.adapter.ModuleContentAdapter;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

public class MJSunStrokeBusIndex implements SubscriberInfoIndex {
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        putIndex(new SimpleSubscriberInfo(com.dradenix.mjsunstroke.SunStrokeMainActivity.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("eventSyncClientID", AppIntoBackground.class, ThreadMode.MAIN),
        }));

        // The adapter receives OnCheckedChangeEvent only while it is itself registered with
        // EventBus; the nested event class must match the handler's parameter type exactly.
        putIndex(new SimpleSubscriberInfo(com.dradenix.mjsunstroke.adapter.ModuleContentAdapter.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onCheckedChanged", ModuleContentAdapter.OnCheckedChangeEvent.class, ThreadMode.MAIN),
        }));

    }

    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Null for an unlisted class leaves EventBus to locate that class's handlers another way.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
