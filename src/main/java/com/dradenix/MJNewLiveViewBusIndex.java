/*
 * Indexes the new live-view module's subscribers for EventBus: fragments, activities, presenters,
 * adapters and a view, each mapped to handlers for praise, comment, attention, login, membership
 * and red-point events. The static initializer builds the map once through putIndex, and
 * getSubscriberInfo reads it by exact class. Several event types fan out widely. For example, one
 * posted AttentionEvent reaches refreshAttentionEvent on every registered instance of
 * DynamicCommentActivity, LiveViewDynamicFragment, PictureDetailFragment,
 * PictureRankItemPresenter, UserRankAdapter and PictureRankAdapter, each on the main thread.
 */
package com.dradenix;

import com.dradenix.account.data.event.VipUserLoginEvent;
import com.dradenix.bus.event.BusEventCommon;
import com.dradenix.newliveview.category.PraiseEvent;
import com.dradenix.newliveview.dynamic.AddPraiseEvent;
import com.dradenix.newliveview.dynamic.EventDynamicComment;
import com.dradenix.newliveview.dynamic.EventDynamicData;
import com.dradenix.newliveview.rank.AttentionEvent;
import com.dradenix.newliveview.subject.EventSubjectComment;
import com.dradenix.newliveview.subject.EventSubjectPraise;
import com.dradenix.redpoint.NewLiveModuleEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

public class MJNewLiveViewBusIndex implements SubscriberInfoIndex {
    /**
     * The map is keyed by subscriber class, so a second putIndex for the same class would replace
     * the first entry rather than merge its methods.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // PraiseEvent is also handled by refreshPraiseEvent in WordMomentActivity,
        // NearLivePresenter, NearLiveActivity and WordMomentPresenter below, and by
        // onPicturePraiseChanged in SubjectActivity. A change to that event's shape therefore
        // touches all of them.
        putIndex(new SimpleSubscriberInfo(com.dradenix.newliveview.picture.PictureFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("refreshPraiseEvent", PraiseEvent.class, ThreadMode.MAIN),
        }));

        // Comment changes and praise changes on subjects come as separate event types, so each has
        // its own handler.
        putIndex(new SimpleSubscriberInfo(com.dradenix.newliveview.subject.ui.SubjectCountryListFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onCommentChanged", EventSubjectComment.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onPraiseChanged", EventSubjectPraise.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.dradenix.newliveview.category.WordMomentActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("refreshPraiseEvent", PraiseEvent.class, ThreadMode.MAIN),
        }));

        // DynamicCommentActivity and LiveViewDynamicFragment both handle AddPraiseEvent with
        // addPraiseEvent, so one posted event reaches both while both are registered.
        putIndex(new SimpleSubscriberInfo(com.dradenix.newliveview.dynamic.DynamicCommentActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("refreshAttentionEvent", AttentionEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("addPraiseEvent", AddPraiseEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.dradenix.newliveview.home.presenter.NearLivePresenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("refreshPraiseEvent", PraiseEvent.class, ThreadMode.MAIN),
        }));

        // Each of these four handlers is found separately by name and event type, and a missing
        // one makes EventBus fail when the fragment registers.
        putIndex(new SimpleSubscriberInfo(com.dradenix.newliveview.dynamic.LiveViewDynamicFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("addCommentEvent", EventDynamicComment.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("addPraiseEvent", AddPraiseEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("refreshAttentionEvent", AttentionEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("updateDynamicEvent", EventDynamicData.class, ThreadMode.MAIN),
        }));

        // PictureDetailFragment handles both LoginSuccessEvent and VipUserLoginEvent, which are
        // distinct event types with separate handlers.
        putIndex(new SimpleSubscriberInfo(com.dradenix.newliveview.detail.PictureDetailFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onOpenMemberSuccessEvent", VipUserLoginEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("refreshAttentionEvent", AttentionEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("eventLoginSuccess", BusEventCommon.LoginSuccessEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.dradenix.newliveview.home.presenter.PictureRankItemPresenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("refreshAttentionEvent", AttentionEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.dradenix.newliveview.rank.adapter.UserRankAdapter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("refreshAttentionEvent", AttentionEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.dradenix.newliveview.category.NearLiveActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("refreshPraiseEvent", PraiseEvent.class, ThreadMode.MAIN),
        }));

        // SearchFriendFragment and SubjectActivity share the handler name loginSuccess, but
        // EventBus resolves each entry only against its own class.
        putIndex(new SimpleSubscriberInfo(com.dradenix.newliveview.search.ui.SearchFriendFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("loginSuccess", BusEventCommon.LoginSuccessEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.dradenix.newliveview.subject.ui.SubjectActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("loginSuccess", BusEventCommon.LoginSuccessEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onSubjectPraiseChanged", EventSubjectPraise.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onPicturePraiseChanged", PraiseEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.dradenix.newliveview.home.presenter.WordMomentPresenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("refreshPraiseEvent", PraiseEvent.class, ThreadMode.MAIN),
        }));

        // PointImageView is the only subscriber to NewLiveModuleEvent in this index.
        putIndex(new SimpleSubscriberInfo(com.dradenix.newliveview.home.view.PointImageView.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("updateRedPoint", NewLiveModuleEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.dradenix.newliveview.rank.adapter.PictureRankAdapter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("refreshAttentionEvent", AttentionEvent.class, ThreadMode.MAIN),
        }));

    }

    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Returns null for any class not put in the static block, including subclasses of indexed
        // classes.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
