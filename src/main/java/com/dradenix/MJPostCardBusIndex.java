/*
 * Indexes the postcard module's index and order screens for EventBus, mapping each one to
 * main-thread handlers for login, order-disabled, order-question and close-order-list events. The
 * static block fills the map once, and getSubscriberInfo only reads it.
 */
package com.dradenix;

import com.dradenix.bus.event.BusEventCommon;
import com.dradenix.postcard.domian.CloseOrderListEvent;
import com.dradenix.postcard.domian.OrderDisabledEvent;
import com.dradenix.postcard.domian.OrderQuestionEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

public class MJPostCardBusIndex implements SubscriberInfoIndex {
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        putIndex(new SimpleSubscriberInfo(com.dradenix.postcard.ui.PostCardIndexActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("loginSuccess", BusEventCommon.LoginSuccessEvent.class, ThreadMode.MAIN),
        }));

        // OrderDisabledEvent reaches closeOrder on both OrderDetailActivity and OrderListActivity,
        // so both screens handle one post while both are registered.
        putIndex(new SimpleSubscriberInfo(com.dradenix.postcard.ui.OrderDetailActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("closeOrder", OrderDisabledEvent.class, ThreadMode.MAIN),
        }));

        // OrderListActivity has three handlers, each for a different event type, and EventBus
        // resolves every name against this activity class when the activity registers.
        putIndex(new SimpleSubscriberInfo(com.dradenix.postcard.ui.OrderListActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("updateOrderQuestionView", OrderQuestionEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("finishByOrderDetail", CloseOrderListEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("closeOrder", OrderDisabledEvent.class, ThreadMode.MAIN),
        }));

        // PostCardIndexActivity and OrderListFragment both receive LoginSuccessEvent through
        // loginSuccess.
        putIndex(new SimpleSubscriberInfo(com.dradenix.postcard.ui.OrderListFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("loginSuccess", BusEventCommon.LoginSuccessEvent.class, ThreadMode.MAIN),
        }));

    }

    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Null means this index has no entry, and EventBus may then ask another added index or use
        // reflection.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
