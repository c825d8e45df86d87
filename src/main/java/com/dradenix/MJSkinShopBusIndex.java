/*
 * Maps each listed skin-shop activity, fragment or task class to the handler methods EventBus
 * should call on it, so registering one of them can use this table instead of scanning the class.
 * The static block fills SUBSCRIBER_INDEX once through putIndex, and getSubscriberInfo only reads
 * it afterwards. Each entry gives a method name, its single event type and, where stated, its
 * thread; entries with no ThreadMode get the library default POSTING, which runs the handler on
 * the posting thread.
 */
package com.dradenix;

import com.dradenix.skinshop.entiy.BaseDownloadEvent;
import com.dradenix.skinshop.entiy.SKinDetailCancelEvent;
import com.dradenix.skinshop.entiy.SkinInstallEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

public class MJSkinShopBusIndex implements SubscriberInfoIndex {
    /**
     * Keys are exact Class objects, so a subclass of a listed class finds no entry of its own
     * here.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // EventBus looks handlers up by name and parameter type when it reads an entry, so
        // renaming onSkinInstallEvent or changing its parameter breaks registration at run time,
        // not at compile time; true is the shouldCheckSuperclass flag.
        putIndex(new SimpleSubscriberInfo(com.dradenix.skinshop.SkinSettingActivity.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onSkinInstallEvent", SkinInstallEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.dradenix.skinshop.SkinCategoryFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("skinYetBuyEvent", String.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.dradenix.skinshop.SkinBaseFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("skinRefreshState", String.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.dradenix.skinshop.SkinDetailBaseActivity.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("skinYetBuyEvent", String.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.dradenix.skinshop.SkinDetailActivity.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("baseDownloadStateEvent", BaseDownloadEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.dradenix.skinshop.SkinSelectorActivity.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onSkinInstallEvent", SkinInstallEvent.class, ThreadMode.MAIN),
        }));

        // All four handlers take String, so one posted String reaches each of them on a registered
        // SkinLocalFragment: skinYetBuyEvent on the main thread, the other three on the posting
        // thread.
        putIndex(new SimpleSubscriberInfo(com.dradenix.skinshop.SkinLocalFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("skinYetBuyEvent", String.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("skinDownloadSuccess", String.class),
                new SubscriberMethodInfo("skinApply", String.class),
                new SubscriberMethodInfo("skinDelete", String.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.dradenix.skinshop.SkinOnlineFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("skinYetBuyEvent", String.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("eventBus", String.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.dradenix.skinshop.AsyncTask.SkinDownloadTask.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onSkinDetailCancel", SKinDetailCancelEvent.class, ThreadMode.MAIN),
        }));

    }

    private static void putIndex(SubscriberInfo info) {
        // put overwrites by key, so a second entry for the same class would replace the first.
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Unlisted classes get null, which lets EventBus find their handlers by reflection
        // instead.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
