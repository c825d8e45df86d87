/*
 * Lists ahead of time which methods of 31 classes receive which EventBus events, so EventBus can
 * look them up instead of scanning each class by reflection. The static block builds one
 * SimpleSubscriberInfo per subscriber class and hands it to putIndex, which stores it in
 * SUBSCRIBER_INDEX keyed by that class. getSubscriberInfo then answers EventBus's per-class
 * lookups from that map. Each SubscriberMethodInfo pairs a method name with the one event type
 * that method takes and the thread it is called on. The map is filled once during class
 * initialization and only read afterwards.
 */
package com.dradenix;

import com.dradenix.account.data.event.OpenMemberSuccess;
import com.dradenix.account.data.event.VipUserLoginEvent;
import com.dradenix.appupdate.GetTuiPushStatsEvent;
import com.dradenix.appupdate.HomeUpdateDialogEvent;
import com.dradenix.appupdate.SettingNoUpgradeEvent;
import com.dradenix.appupdate.SettingUpdateDialogEvent;
import com.dradenix.base.event.AppIntoBackground;
import com.dradenix.bus.event.BusEventCommon;
import com.dradenix.credit.CreditEvent;
import com.dradenix.http.rdimg.ShortFeedResp;
import com.dradenix.mjad.background.event.WeatherBgAdSwitchEvent;
import com.dradenix.mjad.common.receiver.NetWorkChangeEvent;
import com.dradenix.mjad.event.WeatherBottomAdCloseEvent;
import com.dradenix.mjad.tab.event.AdUpdateRecyclerViewEvent;
import com.dradenix.mjad.tab.event.UpdateTopTabEvent;
import com.dradenix.mjweather.MainActivity;
import com.dradenix.mjweather.MainFragment;
import com.dradenix.mjweather.PermissionChangeEvent;
import com.dradenix.mjweather.TabNewLiveViewFragment;
import com.dradenix.mjweather.TabPropertyFragment;
import com.dradenix.mjweather.TabWeatherFragment;
import com.dradenix.mjweather.aqi.event.EventAqiValueIsDifferent;
import com.dradenix.mjweather.aqi.presenter.AqiPresenter;
import com.dradenix.mjweather.assshop.event.AvatarAdCardResumeEvent;
import com.dradenix.mjweather.assshop.event.AvatarDismisDialogEvent;
import com.dradenix.mjweather.assshop.event.AvatarStateChangedEvent;
import com.dradenix.mjweather.assshop.event.AvatarSuitChangeEvent;
import com.dradenix.mjweather.assshop.fragment.AvatarMoFragment;
import com.dradenix.mjweather.assshop.fragment.AvatarStarFragment;
import com.dradenix.mjweather.dailydetail.DailyDetailActivity;
import com.dradenix.mjweather.dailydetail.event.ConstellationChangeEvent;
import com.dradenix.mjweather.event.ChangeAccountEvent;
import com.dradenix.mjweather.event.SplashDismissEvent;
import com.dradenix.mjweather.event.UpdateAqiDataEvent;
import com.dradenix.mjweather.feed.event.UpdateCommentCountEvent;
import com.dradenix.mjweather.me.activity.BaseAccountInputActivity;
import com.dradenix.mjweather.me.activity.FindPassUsePhoneActivity;
import com.dradenix.mjweather.me.activity.InputSnsCodeActivity;
import com.dradenix.mjweather.me.activity.LoginByUsernameActivity;
import com.dradenix.mjweather.me.activity.LoginDialogActivity;
import com.dradenix.mjweather.me.activity.MojiAboutActivity;
import com.dradenix.mjweather.me.activity.UpdateEmailActivity;
import com.dradenix.mjweather.me.control.MeHeadActionControl;
import com.dradenix.mjweather.me.control.MeHeadActionControlCN;
import com.dradenix.mjweather.orientation.OrientationChangeEvent;
import com.dradenix.mjweather.scenestore.SceneDetailActivity;
import com.dradenix.mjweather.scenestore.SceneStatChangeEvent;
import com.dradenix.mjweather.scenestore.list.SceneShopActivity;
import com.dradenix.mjweather.scenestore.model.SceneDownloadEvent;
import com.dradenix.mjweather.setting.event.FixEmailEvent;
import com.dradenix.mjweather.setting.fragment.AccountSettingCenterFragment;
import com.dradenix.mjweather.shorttimedetail.view.RadarMapViewContainerView;
import com.dradenix.mjweather.shorttimedetail.view.TopMapIndicator;
import com.dradenix.mjweather.tabme.TabMeFragment;
import com.dradenix.mjweather.voice.VoiceAnimationEvent;
import com.dradenix.mjweather.weather.WeatherPagePresenter;
import com.dradenix.mjweather.weather.adapter.WeatherListAdapter;
import com.dradenix.mjweather.weather.avatar.AvatarCurrentCityChangeEvent;
import com.dradenix.mjweather.weather.avatar.AvatarView;
import com.dradenix.mjweather.weather.avatar.BaseAvatarView;
import com.dradenix.mjweather.weather.avatar.TabAvatarView;
import com.dradenix.mjweather.weather.event.ChangeAssistPropsAdvert;
import com.dradenix.mjweather.weather.event.ChangeAvatarEvent;
import com.dradenix.mjweather.weather.event.ChangeCurCityEvent;
import com.dradenix.mjweather.weather.event.SwitchAvatarEvent;
import com.dradenix.mjweather.weather.event.UpdateTitleBarEvent;
import com.dradenix.mjweather.weather.event.WidgetChangeCityEvent;
import com.dradenix.mjweather.weather.view.WeatherAndShortView;
import com.dradenix.mjweather.weather.window.AdWindowSix;
import com.dradenix.mjweather.weathercorrect.ui.WeatherCorrectActivity;
import com.dradenix.newliveview.channel.ChannelChangeEvent;
import com.dradenix.newliveview.channel.ShowChannelSelectTipEvent;
import com.dradenix.novice.MonaClickEvent;
import com.dradenix.push.event.EveryDayWeatherEvent;
import com.dradenix.redleaves.event.ConnectivityChangeEvent;
import com.dradenix.weatherprovider.event.UpdateCityStateEvent;
import com.dradenix.dorsaren.AvatarResetEvent;
import com.dradenix.dorsaren.SceneLoadSuccessEvent;
import com.dradenix.dorsaren.SceneSwitchEvent;
import com.dradenix.webview.event.OptOutEvent;
import com.garvenia.area.event.AddCityEvent;
import com.garvenia.area.event.ChangeCityEvent;
import com.garvenia.area.event.DeleteAreaEvent;
import com.garvenia.area.event.ShowLocationDialogInNeedEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/**
 * Has effect only once an instance is handed to the EventBus builder; EventBus then asks it about
 * every class passed to register and about each superclass it walks to.
 */
public class MJWeatherBoxBusIndex implements SubscriberInfoIndex {
    /**
     * Keyed by the exact subscriber class, so an entry for a superclass is not found through a
     * subclass key, and the reverse is also true; EventBus queries each class in the hierarchy
     * separately.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        // Written only by this static block, which the JVM completes before any thread can call
        // getSubscriberInfo; nothing changes the map afterwards.
        SUBSCRIBER_INDEX = new HashMap<>();

        // The true argument, used by every entry here, lets EventBus go on to the superclass and
        // query again. eventUpgradeDialog appears twice because EventBus resolves a method by name
        // and parameter type together, so each line must match an overload declared in
        // MojiAboutActivity itself, or registration fails with an EventBusException.
        putIndex(new SimpleSubscriberInfo(MojiAboutActivity.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("optOut", OptOutEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("eventUpgradeDialog", SettingNoUpgradeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("eventUpgradeDialog", SettingUpdateDialogEvent.class, ThreadMode.MAIN),
        }));

        // The event type is the nested class ShortFeedResp.Data. With EventBus's default event
        // inheritance, posting a subclass of it would also reach onFeedSuccess.
        putIndex(new SimpleSubscriberInfo(RadarMapViewContainerView.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onFeedSuccess", ShortFeedResp.Data.class, ThreadMode.MAIN),
        }));

        // Lists the same three handlers as InputSnsCodeActivity further down, so one
        // CancelFindPassByMobile, ResetPassSuccessEvent or ChangeAccountEvent post reaches both
        // screens while both are registered.
        putIndex(new SimpleSubscriberInfo(FindPassUsePhoneActivity.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("eventCancelFindPass", BusEventCommon.CancelFindPassByMobile.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("eventResetPassSuccess", BusEventCommon.ResetPassSuccessEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("changeAccount", ChangeAccountEvent.class, ThreadMode.MAIN),
        }));

        // No thread mode is given, so the two-argument constructor uses ThreadMode.POSTING: the
        // method runs on whichever thread posts BindPhoneSuccessEvent, which may be a background
        // thread.
        putIndex(new SimpleSubscriberInfo(AccountSettingCenterFragment.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("eventUpdateBindPhoneSuccess", BusEventCommon.BindPhoneSuccessEvent.class),
        }));

        // MeHeadActionControlCN and MeHeadActionControl each need their own entry because lookups
        // match the exact class; both route CreditEvent to refreshCredit on the main thread.
        putIndex(new SimpleSubscriberInfo(MeHeadActionControlCN.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("refreshCredit", CreditEvent.class, ThreadMode.MAIN),
        }));

        // With MAIN, a post from the main thread calls closeEmailEvent at once, while a post from
        // any other thread is queued to the main thread.
        putIndex(new SimpleSubscriberInfo(UpdateEmailActivity.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("closeEmailEvent", FixEmailEvent.class, ThreadMode.MAIN),
        }));

        // The string OnSceneChange starts with a capital letter and must match the declared
        // method's spelling exactly. SceneSwitchEvent, SceneDownloadEvent and SceneStatChangeEvent
        // are also subscribed by SceneDetailActivity, so a single post updates both screens while
        // both are registered.
        putIndex(new SimpleSubscriberInfo(SceneShopActivity.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("OnSceneChange", SceneSwitchEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onSceneDownload", SceneDownloadEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onSceneDelete", SceneStatChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onOpenMemberSuccessEvent", VipUserLoginEvent.class, ThreadMode.MAIN),
        }));

        // onOpenMemberSuccessEvent is listed twice, once for OpenMemberSuccess and once for
        // VipUserLoginEvent, so MainActivity must declare both overloads. onLanguageChange has no
        // thread mode and runs on the posting thread; the other eight run on the main thread.
        putIndex(new SimpleSubscriberInfo(MainActivity.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLanguageChange", BusEventCommon.LanguageChangeEvent.class),
            new SubscriberMethodInfo("eventOnNetWorkChange", NetWorkChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("processPermission", PermissionChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("eventUpgradeDialog", HomeUpdateDialogEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("eventSyncClientID", AppIntoBackground.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("eventPushLock", GetTuiPushStatsEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onOpenMemberSuccessEvent", OpenMemberSuccess.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMonaClick", MonaClickEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onOpenMemberSuccessEvent", VipUserLoginEvent.class, ThreadMode.MAIN),
        }));

        // The largest entry, with 18 handlers, all on the main thread. AppIntoBackground also
        // reaches MainActivity and AdWindowSix, and ConnectivityChangeEvent also reaches
        // TabNewLiveViewFragment and TabMeFragment, so each of those posts reaches every
        // registered instance of all these classes, not only this fragment.
        putIndex(new SimpleSubscriberInfo(TabWeatherFragment.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("updateTitleBarStateEvent", UpdateCityStateEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onSceneLoadSuccess", SceneLoadSuccessEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onAvatarReset", AvatarResetEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onSplashEndEvent", SplashDismissEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("adUpdateRecyclerViewEvent", AdUpdateRecyclerViewEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("eventAreaManagementChange", ChangeCityEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onSceneSwitch", SceneSwitchEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("eventAddAreaWeather", AddCityEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("eventDeleteAreaWeather", DeleteAreaEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("eventWidgetChangeCity", WidgetChangeCityEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("connectivityChange", ConnectivityChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("everyDayEvent", EveryDayWeatherEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("UpdateTopTitleBg", UpdateTopTabEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("updateTitleBarEvent", UpdateTitleBarEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("changeBgAd", WeatherBgAdSwitchEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onBackToFront", AppIntoBackground.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onOpenMemberSuccessEvent", VipUserLoginEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onWeatherBottomAdClose", WeatherBottomAdCloseEvent.class, ThreadMode.MAIN),
        }));

        // LogoutSuccessEvent is also handled by TabNewLiveViewFragment and TabMeFragment, each
        // under its own method name.
        putIndex(new SimpleSubscriberInfo(MainFragment.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("logoutSuccess", BusEventCommon.LogoutSuccessEvent.class, ThreadMode.MAIN),
        }));

        // Only ChangeAccountEvent is indexed for this class; if one of its superclasses has no
        // entry here, EventBus scans that superclass by reflection instead.
        putIndex(new SimpleSubscriberInfo(LoginByUsernameActivity.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("changeAccount", ChangeAccountEvent.class, ThreadMode.MAIN),
        }));

        // OnPageAvatarViewChange is nested in BaseAvatarView, but matching is on the event class
        // alone, so where it is declared does not matter to delivery.
        putIndex(new SimpleSubscriberInfo(TabAvatarView.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onPageAvatarViewVisibleChanged", BaseAvatarView.OnPageAvatarViewChange.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onAvatarCityChange", AvatarCurrentCityChangeEvent.class, ThreadMode.MAIN),
        }));

        // LoginSuccessEvent reaches LoginDialogActivity, TabNewLiveViewFragment and
        // BaseAccountInputActivity from this index, and BrowserActivity when the web view index is
        // also installed.
        putIndex(new SimpleSubscriberInfo(LoginDialogActivity.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("eventLoginSuccess", BusEventCommon.LoginSuccessEvent.class, ThreadMode.MAIN),
        }));

        // avatarChangeEvent appears twice, for ChangeAssistPropsAdvert and for ChangeAvatarEvent.
        // One SubscriberMethodInfo binds exactly one event type, so every overload needs its own
        // line.
        putIndex(new SimpleSubscriberInfo(WeatherAndShortView.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("avatarAdCardResumeEvent", AvatarAdCardResumeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("eventVoiceAnimation", VoiceAnimationEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("changeCurCityEvent", ChangeCurCityEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("avatarChangeEvent", ChangeAssistPropsAdvert.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("avatarChangeEvent", ChangeAvatarEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("avatarSuitChangeEvent", AvatarSuitChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("switchAvatarEvent", SwitchAvatarEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("orientationChangeEvent", OrientationChangeEvent.class, ThreadMode.MAIN),
        }));

        // connectivityChange shares its name with handlers in TabWeatherFragment and
        // TabMeFragment; names only have to match within the class that declares them.
        putIndex(new SimpleSubscriberInfo(TabNewLiveViewFragment.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("loginSuccess", BusEventCommon.LoginSuccessEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("logoutSuccess", BusEventCommon.LogoutSuccessEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("connectivityChange", ConnectivityChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("channelChange", ChannelChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("showChannelSelectTip", ShowChannelSelectTipEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(MeHeadActionControl.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("refreshCredit", CreditEvent.class, ThreadMode.MAIN),
        }));

        // updateCommentCount is called on the main thread whenever UpdateCommentCountEvent is
        // posted while an adapter instance is registered.
        putIndex(new SimpleSubscriberInfo(WeatherListAdapter.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("updateCommentCount", UpdateCommentCountEvent.class, ThreadMode.MAIN),
        }));

        // VipUserLoginEvent is subscribed by seven classes in this index, each receiving it on the
        // main thread.
        putIndex(new SimpleSubscriberInfo(TabPropertyFragment.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onVipLoginEvent", VipUserLoginEvent.class, ThreadMode.MAIN),
        }));

        // AvatarMoFragment and AvatarStarFragment both list onStateChangedEvent for
        // AvatarStateChangedEvent, so one post reaches both.
        putIndex(new SimpleSubscriberInfo(AvatarMoFragment.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onStateChangedEvent", AvatarStateChangedEvent.class, ThreadMode.MAIN),
        }));

        // Three handlers on the main thread; LogoutSuccessEvent arrives here as onLogoutEvent but
        // as logoutSuccess in MainFragment and TabNewLiveViewFragment.
        putIndex(new SimpleSubscriberInfo(TabMeFragment.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("connectivityChange", ConnectivityChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onVipLoginEvent", VipUserLoginEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onLogoutEvent", BusEventCommon.LogoutSuccessEvent.class, ThreadMode.MAIN),
        }));

        // onDownloadEvent here and onSceneDownload in SceneShopActivity take the same
        // SceneDownloadEvent; each string is checked only against its own class.
        putIndex(new SimpleSubscriberInfo(SceneDetailActivity.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onDownloadEvent", SceneDownloadEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onSceneSwitch", SceneSwitchEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onSceneDelete", SceneStatChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onOpenMemberSuccessEvent", VipUserLoginEvent.class, ThreadMode.MAIN),
        }));

        // Both event types are nested in AvatarView and are handled on the main thread, one per
        // press state.
        putIndex(new SimpleSubscriberInfo(AvatarView.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("setPressedClear", AvatarView.AvatarPressClearEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("setPressedPress", AvatarView.AvatarPressPutEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(AqiPresenter.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("updateAqiDataEvent", UpdateAqiDataEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(DailyDetailActivity.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("refreshConstellationView", ConstellationChangeEvent.class, ThreadMode.MAIN),
        }));

        // The same three entries as FindPassUsePhoneActivity, but not shared: adding a handler to
        // one class does not index it for the other.
        putIndex(new SimpleSubscriberInfo(InputSnsCodeActivity.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("eventCancelFindPass", BusEventCommon.CancelFindPassByMobile.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("eventResetPassSuccess", BusEventCommon.ResetPassSuccessEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("changeAccount", ChangeAccountEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(AvatarStarFragment.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onStateChangedEvent", AvatarStateChangedEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(WeatherPagePresenter.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("eventLogoutSuccess", EventAqiValueIsDifferent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("eventAddAreaWeather", ShowLocationDialogInNeedEvent.class, ThreadMode.MAIN),
        }));

        // eventLoginSuccess is delivered on the main thread, while eventUpdateBindPhoneSuccess has
        // no mode and runs on the posting thread.
        putIndex(new SimpleSubscriberInfo(BaseAccountInputActivity.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("eventLoginSuccess", BusEventCommon.LoginSuccessEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("eventUpdateBindPhoneSuccess", BusEventCommon.BindPhoneSuccessEvent.class),
        }));

        // RainToSnowEvent is nested in TopMapIndicator; with no thread mode,
        // onTopShortRainDateChange runs on the thread that posts it.
        putIndex(new SimpleSubscriberInfo(TopMapIndicator.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onTopShortRainDateChange", TopMapIndicator.RainToSnowEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(WeatherCorrectActivity.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onOpenMemberSuccessEvent", VipUserLoginEvent.class, ThreadMode.MAIN),
        }));

        // AppIntoBackground also triggers MainActivity's eventSyncClientID and
        // TabWeatherFragment's onBackToFront, all on the main thread.
        putIndex(new SimpleSubscriberInfo(AdWindowSix.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("changeVideo", AppIntoBackground.class, ThreadMode.MAIN),
        }));

    }

    /**
     * Keys each entry by the class it describes. A second call for the same class would replace
     * the earlier entry instead of merging methods, so all of a class's handlers must sit in one
     * SimpleSubscriberInfo.
     */
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    /**
     * Called by EventBus for each class in a subscriber's hierarchy. A null result is not an
     * error: EventBus tries any further installed index and otherwise finds that class's handlers
     * by reflection.
     */
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        // Both branches return what the map gave, so any class not listed above yields null.
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
