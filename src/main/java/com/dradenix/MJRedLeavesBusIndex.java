/*
 * Indexes the red-leaves module's screens and a state holder for EventBus, each mapped to one
 * main-thread handler. Five of the seven entries handle SubscribeEvent through a method named
 * subscribe, so one posted SubscribeEvent reaches each of those classes that is registered at that
 * moment. The static block builds the map once, and getSubscriberInfo only reads it.
 */
package com.dradenix;

import com.dradenix.account.data.event.VipUserLoginEvent;
import com.dradenix.bus.event.BusEventCommon;
import com.dradenix.redleaves.event.SubscribeEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

public class MJRedLeavesBusIndex implements SubscriberInfoIndex {
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        putIndex(new SimpleSubscriberInfo(com.dradenix.redleaves.LeafNearbyActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("subscribe", SubscribeEvent.class, ThreadMode.MAIN),
        }));

        // RedLeavesDetailActivity is the only entry here that handles LoginSuccessEvent.
        putIndex(new SimpleSubscriberInfo(com.dradenix.redleaves.RedLeavesDetailActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("loginSuccess", BusEventCommon.LoginSuccessEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.dradenix.redleaves.RedLeavesSceneSearchActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("subscribe", SubscribeEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.dradenix.redleaves.RedLeavesSubscribeGuideActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("subscribe", SubscribeEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.dradenix.redleaves.LeafCountryActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("subscribe", SubscribeEvent.class, ThreadMode.MAIN),
        }));

        // LeafStateHolder is indexed like the screens, and EventBus calls onVipLoginEvent on it,
        // on the main thread, only while the holder instance is registered.
        putIndex(new SimpleSubscriberInfo(com.dradenix.redleaves.adapter.LeafStateHolder.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onVipLoginEvent", VipUserLoginEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.dradenix.redleaves.fragment.CnLeafFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("subscribe", SubscribeEvent.class, ThreadMode.MAIN),
        }));

    }

    private static void putIndex(SubscriberInfo info) {
        // Each call keys the entry by the class it describes, so these seven distinct classes give
        // seven map entries.
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Null tells EventBus that this index has no entry for the class.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
