/*
 * Maps BrowserActivity, the only subscriber here, to its four main-thread handlers so EventBus can
 * register it without scanning by reflection; the static map is filled once and getSubscriberInfo
 * reads it.
 */
package com.dradenix;

import com.dradenix.bus.event.BusEventCommon;
import com.dradenix.webview.BrowserActivity;
import com.dradenix.webview.event.BindPhoneEvent;
import com.dradenix.webview.event.LoginActionEvent;
import com.dradenix.webview.event.ShareDataGotEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

public class MJWebViewModuleBusIndex implements SubscriberInfoIndex {
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<>();

        // Each name must match a method declared in BrowserActivity that takes exactly that event
        // type, or registration fails with an EventBusException; LoginSuccessEvent here is also
        // handled by the login screens in the box index.
        putIndex(new SimpleSubscriberInfo(BrowserActivity.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("jsShare", ShareDataGotEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("eventLoginSuccess", BusEventCommon.LoginSuccessEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("loginActionEvent", LoginActionEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("bindPhoneEvent", BindPhoneEvent.class, ThreadMode.MAIN),
        }));

    }

    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    /**
     * Any class other than BrowserActivity yields null, which sends EventBus to the next index or
     * to reflection.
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
