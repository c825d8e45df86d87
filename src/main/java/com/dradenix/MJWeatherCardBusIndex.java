/*
 * Tells EventBus that RunningCard's updateLabel takes RunSettingEvent and LastScreenFragment's
 * onAppBackground takes AppIntoBackground, both on the main thread, using a static map filled once
 * and read by getSubscriberInfo.
 */
package com.dradenix;

import com.dradenix.base.event.AppIntoBackground;
import com.dradenix.card.card.RunningCard;
import com.dradenix.card.event.RunSettingEvent;
import com.dradenix.card.lastscreen.LastScreenFragment;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

public class MJWeatherCardBusIndex implements SubscriberInfoIndex {
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<>();

        putIndex(new SimpleSubscriberInfo(RunningCard.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("updateLabel", RunSettingEvent.class, ThreadMode.MAIN),
        }));

        // AppIntoBackground is also subscribed in the box index, so when both indexes are
        // installed one post reaches these handlers as well.
        putIndex(new SimpleSubscriberInfo(LastScreenFragment.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAppBackground", AppIntoBackground.class, ThreadMode.MAIN),
        }));

    }

    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    /**
     * Returns null for any other class, so EventBus tries another index or reflection.
     */
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
