/*
 * Supplies EventBus with a prebuilt table of the feed module's subscriber classes and their
 * handler methods, so registration reads handlers from here instead of scanning each class by
 * reflection. The static block fills the shared map once, when the class loads, and
 * getSubscriberInfo then only reads it. EventBus finds each entry's method by its name and event
 * type, so renaming a handler or changing its parameter type must be copied here.
 */
package com.dradenix;

import com.dradenix.account.data.event.VipUserLoginEvent;
import com.dradenix.bus.event.BusEventCommon;
import com.dradenix.mjweather.feed.event.EventBusChannelBack;
import com.dradenix.mjweather.feed.event.EventBusChannelMove;
import com.dradenix.mjweather.feed.event.UpdateCommentCountEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

public class MJFeedBusIndex implements SubscriberInfoIndex {
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // The true flag asks EventBus to also check the subscriber's superclasses, and
        // ThreadMode.MAIN delivers the event on the Android main thread.
        putIndex(new SimpleSubscriberInfo(com.dradenix.mjweather.feed.AbsDetailsActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onOpenMemberSuccessEvent", VipUserLoginEvent.class, ThreadMode.MAIN),
        }));

        // These three entries give no ThreadMode, so they use the library default of the posting
        // thread. The two onEventMainThread entries are overloads that differ only in event type.
        putIndex(new SimpleSubscriberInfo(com.dradenix.mjweather.feed.ZakerRootBaseProxy.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLoginSuccess", BusEventCommon.LoginSuccessEvent.class),
            new SubscriberMethodInfo("onEventMainThread", EventBusChannelBack.class),
            new SubscriberMethodInfo("onEventMainThread", EventBusChannelMove.class),
        }));

        // One UpdateCommentCountEvent reaches updateCommentCount on both ChannelBaseFragment and
        // SubjectRelativeArticleAdapter.
        putIndex(new SimpleSubscriberInfo(com.dradenix.mjweather.feed.ChannelBaseFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("updateCommentCount", UpdateCommentCountEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.dradenix.mjweather.feed.adapter.SubjectRelativeArticleAdapter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("updateCommentCount", UpdateCommentCountEvent.class, ThreadMode.MAIN),
        }));

    }

    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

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
