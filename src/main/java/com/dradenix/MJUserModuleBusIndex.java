/*
 * Tells EventBus which handlers to call on the user-module screens, fragments and adapter listed
 * below, built once in the static block and read through getSubscriberInfo. Every handler here
 * runs on the main thread. Several event types are shared: CollectionNumChangeEvent,
 * CertificateStatusChangeEvent, DeletePictureListEvent and LoginSuccessEvent each go to two listed
 * classes. So one post updates every registered one of those classes at once.
 */
package com.dradenix;

import com.dradenix.bus.event.BusEventCommon;
import com.dradenix.newliveview.category.PraiseEvent;
import com.dradenix.newliveview.detail.CollectionNumChangeEvent;
import com.dradenix.newliveview.detail.DeletePictureListEvent;
import com.dradenix.newliveview.dynamic.AddPraiseEvent;
import com.dradenix.newliveview.dynamic.EventDynamicComment;
import com.dradenix.newliveview.rank.AttentionEvent;
import com.dradenix.user.frienddynamic.forum.holderView.DynamicAction;
import com.dradenix.user.homepage.event.CertificateStatusChangeEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

public class MJUserModuleBusIndex implements SubscriberInfoIndex {
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // Two handlers with different event types; each runs only when an event of exactly its
        // type, or a subtype, is posted.
        putIndex(new SimpleSubscriberInfo(com.dradenix.user.homepage.fragment.UserDynamicFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("addCommentEvent", EventDynamicComment.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("addPraiseEvent", AddPraiseEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.dradenix.user.homepage.CollectionActivity.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onCollectionNumChangeEvent", CollectionNumChangeEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.dradenix.user.homepage.fragment.InformationFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("connectivityChange", CertificateStatusChangeEvent.class, ThreadMode.MAIN),
        }));

        // A single LoginSuccessEvent reaches both this activity and a registered
        // AttentionFragment; if the video index is also added to the same bus, RootListFragment's
        // onLoginSuccess receives it too, but on the posting thread.
        putIndex(new SimpleSubscriberInfo(com.dradenix.user.homepage.UserCenterActivity.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("eventLoginSuccess", BusEventCommon.LoginSuccessEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("refreshAttentionEvent", AttentionEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onCollectionNumChangeEvent", CollectionNumChangeEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.dradenix.user.frienddynamic.forum.BaseRecyclerAdapter.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("eventDoLike", DynamicAction.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.dradenix.user.homepage.fragment.AttentionFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("eventLoginSuccess", BusEventCommon.LoginSuccessEvent.class, ThreadMode.MAIN),
        }));

        // The handler name starts with a capital letter and is matched as written, so it must stay
        // exactly DeletePictureEvent in the fragment.
        putIndex(new SimpleSubscriberInfo(com.dradenix.user.homepage.fragment.UserPhotoAlbumFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("DeletePictureEvent", DeletePictureListEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.dradenix.user.homepage.CurrentMorePictureActivity.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("DeletePictureEvent", DeletePictureListEvent.class, ThreadMode.MAIN),
        }));

        // connectivityChange here takes CertificateStatusChangeEvent; the lookup uses this
        // pairing, so the method's parameter type must not change.
        putIndex(new SimpleSubscriberInfo(com.dradenix.user.homepage.ChoiceCertificateActivity.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("connectivityChange", CertificateStatusChangeEvent.class, ThreadMode.MAIN),
        }));

    }

    private static void putIndex(SubscriberInfo info) {
        // Re-adding a class would silently replace its earlier entry.
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Classes missing from the map return null and are resolved by reflection.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
