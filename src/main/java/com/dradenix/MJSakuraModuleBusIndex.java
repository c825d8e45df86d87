/*
 * Indexes the sakura module's detail activity and main fragment for EventBus. SakuraMainFragment
 * receives two event types nested in SakuraMainActivityPresenter on the main thread, and
 * SakuraDetailActivity receives VipUserLoginEvent. The static block builds the map once, and
 * getSubscriberInfo reads it by exact class.
 */
package com.dradenix;

import com.dradenix.account.data.event.VipUserLoginEvent;
import com.dradenix.sakura.main.SakuraMainActivityPresenter;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

public class MJSakuraModuleBusIndex implements SubscriberInfoIndex {
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // No ThreadMode is given here, so onVIPStatusChange runs in the library default mode, on
        // the thread that posted the event, unlike the other two entries.
        putIndex(new SimpleSubscriberInfo(com.dradenix.sakura.detail.SakuraDetailActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onVIPStatusChange", VipUserLoginEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.dradenix.sakura.main.SakuraMainFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onOperationDataLoad", SakuraMainActivityPresenter.SakuraOperationEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onLiveViewDataLoad", SakuraMainActivityPresenter.SakuraLiveViewLoadEvent.class, ThreadMode.MAIN),
        }));

    }

    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Returns null for any class this index does not list.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
