/*
 * Tells EventBus which handlers to call on each listed video-tab activity and fragment, built once
 * in the static block and read through getSubscriberInfo. No entry names a ThreadMode, so every
 * handler uses POSTING and runs on whatever thread posted the event. Code posting from a
 * background thread therefore reaches these UI classes off the main thread.
 */
package com.dradenix;

import com.dradenix.bus.event.BusEventCommon;
import com.dradenix.tab.video.event.VideoCommentEvent;
import com.dradenix.tab.video.event.VideoPraiseEvent;
import com.dradenix.tab.video.event.VideoStateEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

public class MJVideoTabModuleBusIndex implements SubscriberInfoIndex {
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // VideoWatchActivity, VideoWatchADFragment, VideoWatchFragment and RootCompetFragment
        // share this pair of handlers, so one VideoStateEvent updates each of them that is
        // registered.
        putIndex(new SimpleSubscriberInfo(com.dradenix.tab.video.ui.VideoWatchActivity.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onCommentEvent", VideoCommentEvent.class),
                new SubscriberMethodInfo("onVideoStateEvent", VideoStateEvent.class),
        }));

        // onCommentEvent is also listed on the four watch classes, so a VideoCommentEvent reaches
        // this fragment and those.
        putIndex(new SimpleSubscriberInfo(com.dradenix.tab.video.ui.RootListFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onPraiseEvent", VideoPraiseEvent.class),
                new SubscriberMethodInfo("onCommentEvent", VideoCommentEvent.class),
                new SubscriberMethodInfo("onLoginSuccess", BusEventCommon.LoginSuccessEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.dradenix.tab.video.ui.VideoWatchADFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onCommentEvent", VideoCommentEvent.class),
                new SubscriberMethodInfo("onVideoStateEvent", VideoStateEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.dradenix.tab.video.ui.VideoWatchFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onCommentEvent", VideoCommentEvent.class),
                new SubscriberMethodInfo("onVideoStateEvent", VideoStateEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.dradenix.tab.video.ui.RootCompetFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onCommentEvent", VideoCommentEvent.class),
                new SubscriberMethodInfo("onVideoStateEvent", VideoStateEvent.class),
        }));

    }

    private static void putIndex(SubscriberInfo info) {
        // A duplicate class key would overwrite the earlier entry.
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // A null result makes EventBus fall back to reflection for that class.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
