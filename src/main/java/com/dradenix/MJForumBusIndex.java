/*
 * Registers the forum module's one indexed subscriber with EventBus, using the same map that is
 * built once and then only read, as in the other bus indexes here.
 */
package com.dradenix;

import com.dradenix.forum.event.NewTopicSuccessEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

public class MJForumBusIndex implements SubscriberInfoIndex {
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // AllTopicListFragment must declare refreshData taking a NewTopicSuccessEvent, or EventBus
        // fails when it resolves this entry. The method runs on the main thread.
        putIndex(new SimpleSubscriberInfo(com.dradenix.forum.ui.AllTopicListFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("refreshData", NewTopicSuccessEvent.class, ThreadMode.MAIN),
        }));

    }

    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Lookup is by exact class, so a subclass of an indexed class gets null here, and EventBus
        // then falls back to its own discovery for it.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
