/*
 * Indexes RainbowActivity as the only subscriber in this module, handling the praise event type
 * that is declared in the new live-view package.
 */
package com.dradenix;

import com.dradenix.newliveview.category.PraiseEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

public class MJRainbowBusIndex implements SubscriberInfoIndex {
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // Every PraiseEvent post reaches refreshPraiseEvent here on the main thread while this
        // activity is registered, alongside the live-view subscribers of the same event.
        putIndex(new SimpleSubscriberInfo(com.dradenix.rainbow.RainbowActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("refreshPraiseEvent", PraiseEvent.class, ThreadMode.MAIN),
        }));

    }

    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Returns null for every class except RainbowActivity.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
