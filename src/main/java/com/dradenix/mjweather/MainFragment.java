/*
 * Runs the main screen: a bottom tab host with weather, live-view and "me" tabs over a full-width
 * left drawer, and keeps tab ads, red dots and per-tab side effects in step with the selected tab.
 * onCreateView inflates the layout, wires the drawer and calls initTabs, which builds one tab per
 * TAB_TYPE constant and sends the first tab-ad request. Each switch arrives in onTabChanged, which
 * sets currentTab, pauses or resumes weather video, dismisses other tabs' dialogs and may call
 * requestTabAd; that request's callback stores adData and pushes it into the live or me tab. The
 * me tab is served by TabMeFragment when the language is CN and by TabPropertyFragment otherwise,
 * and child fragments are looked up by tag and cached on first need.
 */
package com.dradenix.mjweather;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.badge.BadgeEvent;
import com.dradenix.badge.BadgeView;
import com.dradenix.base.MJFragment;
import com.dradenix.base.MJFragmentTabHost;
import com.dradenix.bus.Bus;
import com.dradenix.bus.event.BusEventCommon;
import com.dradenix.card.lastscreen.LastScreenFragment;
import com.dradenix.card.lastscreen.XDrawerLayout;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.imageview.TabImageView;
import com.dradenix.mjad.MojiAdRequest;
import com.dradenix.mjad.enumdata.MojiAdPositionStat;
import com.dradenix.mjad.preferences.MojiAdPreference;
import com.dradenix.mjad.reddot.data.AdRedDot;
import com.dradenix.mjad.reddot.db.RedDotDbManager;
import com.dradenix.mjad.tab.OnBindDataListener;
import com.dradenix.mjad.tab.data.AdBlocking;
import com.dradenix.mjad.tab.data.AdTabAndBlocking;
import com.dradenix.mjad.tab.db.BlockingDbManager;
import com.dradenix.mjweather.tabme.TabMeFragment;
import com.dradenix.mjweather.weather.WeatherPageView;
import com.dradenix.mjweather.weather.window.AvatarWindowManager;
import com.dradenix.newliveview.channel.ChannelPopActivity;
import com.dradenix.novice.guide.GuideShowManager;
import com.dradenix.novice.preference.UserGuidePrefence;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.preferences.units.ELanguage;
import com.dradenix.preferences.units.SettingCenter;
import com.dradenix.redpoint.RedPointManager;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.statistics.FunctionStat;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.weatherprovider.event.CITY_STATE;
import com.dradenix.weatherprovider.update.WeatherUpdater;
import com.dradenix.dorsaren.MJSceneManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainFragment extends MJFragment implements MJFragmentTabHost.OnMJTabChangeListener {

    //天气tab，直播tab,属性tab
    private TabWeatherFragment weatherFragment;
    /**
     * Declared as TabFragment, but calls into it go through a cast to TabNewLiveViewFragment, so
     * the live tab's fragment must be of that type.
     */
    private TabFragment liveViewFragment;
    /**
     * Used only when the language is CN.
     */
    private TabMeFragment meFragment;
    /**
     * Used in place of meFragment when the language is not CN.
     */
    private TabPropertyFragment propertyFragment;

    /**
     * Found as iv_tab; passed to bindTabAd and also used to post retries while a tab fragment is
     * still detached.
     */
    private ImageView tabIcon;
    private FunctionStat functionStat;
    @Nullable
    private MJFragmentTabHost tabHost;
    /**
     * Parallel lists filled by createTabView in tab order, so index i of the icon, title and
     * resource-id lists describes the same tab; they are handed together to bindTabAd.
     */
    private List<TabImageView> tabIcons = new ArrayList<>();
    private List<TextView> tabTitles = new ArrayList<>();
    private List<Integer> tabIconResIds = new ArrayList<>();
    /**
     * Previous tab, read by onTabChanged so the live and me timing stats are switched off only
     * when leaving those tabs.
     */
    private TAB_TYPE lastSelectedTab;
    private TAB_TYPE currentTab = TAB_TYPE.WEATHER_TAB;
    /**
     * Recomputed in each onCreateView from the language setting; chooses which me-tab fragment is
     * used.
     */
    private boolean isChineseLanguage = true;
    /**
     * uptimeMillis at the last onPause; zero means no pause yet, and onResume then skips the idle
     * check.
     */
    private long lastPauseTime;
    /**
     * Remembers the requested slide state so setTabBarHidden ignores a repeated call with the same
     * value.
     */
    private boolean tabBarHidden = false;
    /**
     * 退出登录后，绑定广告时需要刷新当前tab广告
     */
    private boolean adNeedRefresh = false;
    /**
     * True when the last ad bind supplied home, live and my tab ads; updateWeatherTabIcon then
     * leaves the weather icon alone.
     */
    private boolean hasAllTabAds = false;

    /**
     * False until the first updateMeTabState on the CN path, which only sets it, so the first
     * arrival on the me tab does not call updateData.
     */
    private boolean meTabPrimed = false;


    @Nullable
    private XDrawerLayout drawerLayout;
    private FrameLayout drawerContainer;
    private BadgeView meTabBadge;
    /**
     * Static, so the 800 ms throttle in isRapidClick is shared by every instance of this fragment.
     */
    private static long lastClickTime;
    /**
     * Orientation saved when the drawer opens and compared when it closes.
     */
    private int lastOrientation;
    /**
     * Last ad data delivered by bindTabAd; null until a bind delivers data, and read by the live
     * and me tab ad methods.
     */
    public AdTabAndBlocking adData;

    /**
     * 刷新livetab广告
     */
    private void refreshLiveViewAd() {
        // With no live blocking ad the floating drag button is hidden and only the take-photo
        // bounce plays.
        if (adData == null || adData.blocking == null) {
            ((TabNewLiveViewFragment) liveViewFragment).hideDragFloatButton();
            ((TabNewLiveViewFragment) liveViewFragment).playTakePhotoBounce();
        } else {
            BlockingDbManager blockingDbManager = new BlockingDbManager(getContext());
            // If the blocking drawable is not loaded yet, or the database already records this ad
            // id for the live view, only the small icon is shown with the bounce; otherwise the
            // full blocking ad is shown.
            if (!adData.blocking.isDrawableReady() || blockingDbManager.isLiveview(adData.blocking.adId)) {
                ((TabNewLiveViewFragment) liveViewFragment).showBlockingIcon(adData.blocking);
                ((TabNewLiveViewFragment) liveViewFragment).playTakePhotoBounce();
            } else {
                ((TabNewLiveViewFragment) liveViewFragment).showBlockingAd(adData.blocking);
            }
        }
    }

    /**
     * 刷新用户Tab广告
     */
    private void updateMeTabBlocking() {
        MJLogger.debug("AdTabLoad", "changeBlockingMeTab");
        // On CN the me tab's own ad logic runs; otherwise the property fragment shows the second
        // blocking ad only when it is a popup with a blocking payload, and its frequency info is
        // then saved.
        if (isChineseLanguage) {
            showMeTabAd();
        } else {
            if (propertyFragment != null && adData != null && adData.blockingSecond != null && adData.blockingSecond.is_popup && adData.blockingSecond.blocking != null) {
                propertyFragment.showBlockingAd(adData.blockingSecond);
                saveAdFrequency(adData.blockingSecond);
            }
        }

    }

    /**
     * 创建tab view
     *
     * @param iconDefaultResID 默认icon资源id
     * @param textResID        tab文字id
     * @return tab view
     */
    private View createTabView(final int iconDefaultResID, int textResID) {
        // Inflated with no parent because the view is handed to the tab spec as its indicator.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.layout_main_tab, null);
        TabImageView iconIv = (TabImageView) v.findViewById(R.id.main_tab_iv);
        TextView textTv = (TextView) v.findViewById(R.id.main_tab_tv);
        textTv.setText(textResID);
        View container = v.findViewById(R.id.tab_container);
        // Appended once per tab in creation order, which keeps the three lists aligned by tab
        // index.
        tabIcons.add(iconIv);
        tabTitles.add(textTv);
        tabIconResIds.add(iconDefaultResID);
        iconIv.setImageResource(iconDefaultResID);
        // Only the tab whose default icon is the me selector gets a message-count badge, anchored
        // to its container with a 2 dp top and right margin.
        if (iconDefaultResID == R.drawable.weather_tab_me_selector) {//用户tab关联消息的数据
            int offset = DeviceTool.dpToPx(2.0F);
            meTabBadge = new BadgeView(getContext());
            meTabBadge.setBadgePosition(2);
            meTabBadge.setBadgeMargin(0, offset, offset, 0);
            meTabBadge.setTargetView(container);
            meTabBadge.setBadgeType(BadgeEvent.TYPE.MESSAGE_NUM_MY);
        }
        return v;
    }

    private void initTabs() {
        // setup must run before any addTab; tab contents go into the maincontent container through
        // the child fragment manager.
        tabHost.setup(getContext(), getChildFragmentManager(), R.id.maincontent);
        final TAB_TYPE[] values = TAB_TYPE.values();
        // Tabs are added in TAB_TYPE.values() order, so a tab's index equals its enum ordinal; the
        // select methods use this with indices 0, 1 and 2.
        for (TAB_TYPE value : values) {
            final View tabView = createTabView(value.mIconResID, value.mTextID);
            // Posted so the height is read after the view has been measured; every tab writes the
            // same preference, so the height of whichever post runs last is kept.
            tabView.post(new Runnable() {
                @Override
                public void run() {
                    int height = tabView.getMeasuredHeight();
                    new DefaultPrefer().setTabHeight(height);
                }
            });
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(value.mTabID).setIndicator(tabView);
            tabHost.addTab(tabSpec, value.getFragmentClz(), null);
            if (value == TAB_TYPE.WEATHER_TAB) {
                // ACTION_DOWN arrives before the host switches tabs, so the current tag still
                // equals the weather tag only when weather was already selected: refresh is true
                // for a re-tap and false when coming from another tab.
                tabView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            onWeatherTabClick(TAB_TYPE.WEATHER_TAB.mTabID.equals(tabHost.getCurrentTabTag()));
                        }
                        // Returning false leaves the touch unconsumed so the tab host still
                        // performs its normal switch.
                        return false;
                    }
                });
            } else if (value == TAB_TYPE.LIVE_VIEW_TAB) {
                tabView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            onLiveViewTabPressed();
                        }
                        return false;
                    }
                });
            }
        }

        // First tab-ad request; it passes through the isRapidClick throttle like every later
        // request.
        requestTabAd();
        RedPointManager.getInstance().requestAvatarRedPoint();//更新头像消息红点

        // The tab widget is looked up in the host itself: the view is not in the activity yet.
        ((TabWidget) tabHost.findViewById(android.R.id.tabs)).setDividerDrawable(null);
        // Registered after all tabs are added, so adding them cannot reach onTabChanged through
        // this listener.
        tabHost.setOnMJTabChangedListener(this);

        EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_TAB_SHOW);
        TAB_TYPE tabType = TAB_TYPE.WEATHER_TAB;
        // The weather tab is selected by its ordinal, and currentTab and the drawer mode are set
        // here directly instead of relying on onTabChanged.
        tabHost.setCurrentTab(tabType.ordinal());
        currentTab = tabType;
        updateDrawerMode();
        // Caches the host's height as read at this point into a shared static value.
        DeviceTool.cachedPixelValue = tabHost.getHeight();
    }


    /**
     * Synchronized on the class because it reads and writes the static lastClickTime. The time
     * advances only on accepted calls, so the window runs from the last accepted call: calls at 0,
     * 500 and 900 ms give accepted, dropped (500 < 800), accepted (900 − 0 = 900).
     */
    private synchronized static boolean isRapidClick() {
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastClickTime) < 800) {
            return true;
        }
        lastClickTime = curClickTime;
        return false;
    }

    private void onLiveViewTabPressed() {
        if (liveViewFragment != null) {
            ((TabNewLiveViewFragment) liveViewFragment).scrollToTop();
        }
    }

    /**
     * 更新tab广告
     */
    private void requestTabAd() {
        // A dropped call neither binds ads nor runs the listener, so adData stays unchanged.
        if (isRapidClick()) {
            return;
        }
        // 默认选中天气Tab
        int pgId = 1;
        // Page id sent with the ad request: weather 1 (the default), live view 2, me 3.
        switch (currentTab) {
            case LIVE_VIEW_TAB:
                pgId = 2;
                break;
            case ME_TAB:
                pgId = 3;
                break;
        }
        // The bind receives the aligned tab lists, tabIcon and the current adData; its listener
        // has a start callback and a data callback.
        new MojiAdRequest(getContext()).bindTabAd(this.tabIcons, this.tabTitles, this.tabIconResIds,
                tabIcon, adData, pgId, new OnBindDataListener() {
                    @Override
                    public void onBindStart() {
                        //更新用户tab
                        if (adNeedRefresh && adData != null && (adData.blockingSecond != null)) {
                            // Reached only after a logout set adNeedRefresh and the existing
                            // adData has a second blocking ad; the flag stays set until such data
                            // is present.
                            if (currentTab == TAB_TYPE.LIVE_VIEW_TAB) {
                                refreshLiveViewAd();
                            } else if (currentTab == TAB_TYPE.ME_TAB) {
                                updateMeTabBlocking();
                            }
                            adNeedRefresh = false;
                        }
                    }

                    @Override
                    public void onBindData(AdTabAndBlocking data) {
                        // Stored before the refresh calls below, since refreshLiveViewAd and
                        // updateMeTabBlocking read the field rather than the argument.
                        adData = data;
                        //刷新livetab/meeTab
                        if (currentTab == TAB_TYPE.LIVE_VIEW_TAB) {
                            refreshLiveViewAd();
                        } else if (currentTab == TAB_TYPE.ME_TAB) {
                            updateMeTabBlocking();
                        }
                        if (data != null && data.redDot != null) {
                            // 更新红点状态
                            if (currentTab != TAB_TYPE.ME_TAB) {
                                // Off the me tab, the me red dot follows the ad's reserved flag;
                                // on the me tab a reserved dot is hidden at once and the ad
                                // red-dot record at position 5001 is marked clicked if it was not.
                                RedPointManager.getInstance().setMyRedPointFlag(data.redDot.reserved);
                            } else if (data.redDot.reserved) {
                                // 到tab后隐藏
                                RedPointManager.getInstance().setMyRedPointFlag(false);
                                //更新db中ad相关红点已读
                                AdRedDot adRedDot = (new RedDotDbManager()).queryByPosition(5001);
                                if (adRedDot != null && !adRedDot.clicked) {
                                    (new RedDotDbManager()).markClickedByPosition(5001);
                                }
                            }
                        } else {
                            // 置空或解析失败，隐藏红点
                            RedPointManager.getInstance().setMyRedPointFlag(false);
                        }
                        // All three tab entries must be present; any null along the chain leaves
                        // this false.
                        hasAllTabAds = data != null && data.tab != null && data.tab.tabHome != null && data.tab.tabLive != null && data.tab.tabMy != null;
                    }
                });
    }

    /**
     * 直播tab被选中
     */
    private void onLiveViewTabSelected() {
        if (liveViewFragment == null) {
            return;
        }
        // A fragment not yet attached has no context, so the call is re-posted on tabIcon's queue
        // and retried until it is attached.
        if (liveViewFragment.getContext() == null) {//防止为空
            tabIcon.post(new Runnable() {
                public void run() {
                    onLiveViewTabSelected();
                }
            });
            return;
        }
        // The live-tab click is counted by the blocking tab control only when the blocking ad is
        // showing its tab icon.
        if (adData != null && adData.blocking != null && adData.blocking.tabIconShow) {
            adData.blocking.mBlockingTabControl.recordClick();
        }
        refreshLiveViewAd();
    }


    /**
     * 更新我的tab状态
     */
    private void updateMeTabState() {
        // The fragment needed depends on the language; if it does not exist yet nothing is done.
        if (isChineseLanguage) {
            if (meFragment == null) return;
        } else {
            if (propertyFragment == null) return;
        }

        if (isChineseLanguage) {
            // Same re-post retry as onLiveViewTabSelected, repeated until the fragment has a
            // context.
            if (meFragment.getContext() == null) {
                tabIcon.post(new Runnable() {
                    public void run() {
                        updateMeTabState();
                    }
                });
                return;
            }
        } else {
            if (propertyFragment.getContext() == null) {
                tabIcon.post(new Runnable() {
                    public void run() {
                        updateMeTabState();
                    }
                });
                return;
            }
        }

        if (isChineseLanguage) {
            // updateData receives the negation of the activity's pressed-background flag, and the
            // flag is reset to false afterwards on both the first and later arrivals.
            MainActivity activity = (MainActivity) getActivity();
            // 区分第一次初始化
            if (meTabPrimed) {
                meFragment.updateData(!activity.isPressedBG());
            } else {
                meTabPrimed = true;
            }
            activity.setPressedBG(false);
        } else {
            propertyFragment.refreshAd();
        }
    }

    /**
     * 保存广告频次信息
     *
     * @param ad 广告数据
     */
    private void saveAdFrequency(AdBlocking ad) {
        // Nothing is saved when the ad or its frequency info is null.
        if (ad != null && ad.adBlockingFrequencyInfo != null) {
            MJLogger.debug("AdTabLoad", "get Params =" + ad.adBlockingFrequencyInfo.toString());
            new MojiAdPreference().saveBlockingFrequencyInfo(ad.adBlockingFrequencyInfo);
        }
    }

    /**
     * 天气tab滚动回顶部
     */
    private void scrollWeatherTabToTop() {
        // Looked up by the weather tab's tag on first need; stays null if that fragment has not
        // been created yet.
        if (weatherFragment == null) {
            weatherFragment = (TabWeatherFragment) getChildFragmentManager().findFragmentByTag(TAB_TYPE.WEATHER_TAB.mTabID);
        }
        if (weatherFragment != null) {
            weatherFragment.scrollToTop(true);
        }
    }

    /**
     * 显示用户tab广告
     */
    private void showMeTabAd() {
        if (meFragment == null) {
            return;
        }
        // Without a second blocking ad the drag button is hidden.
        if (adData == null || adData.blockingSecond == null) {
            meFragment.hideDragButton();
            return;
        }
        // Self-priority ads: a popup with blocking and icon opens a dialog, otherwise an icon
        // alone is shown, and frequency info is saved in both cases; with no icon nothing changes
        // and the drag button is left as it was.
        if (adData.blockingSecond.adPositionStat == MojiAdPositionStat.AD_SELF_PRIORITY) {
            if (adData.blockingSecond.is_popup && adData.blockingSecond.blocking != null && adData.blockingSecond.icon != null) {
                // 自有运营 优先
                meFragment.showBlockingDialog(adData.blockingSecond);
                saveAdFrequency(adData.blockingSecond);
                return;
            }
            if (adData.blockingSecond.icon != null) {
                meFragment.showBlockingIcon(adData.blockingSecond);
                saveAdFrequency(adData.blockingSecond);
            }
            return;
        }

        // Third-party priority (API or SDK) popups with a blocking payload get the simple dialog;
        // every other case falls through and hides the drag button.
        if (adData.blockingSecond.is_popup && adData.blockingSecond.blocking != null && (adData.blockingSecond.adPositionStat == MojiAdPositionStat.AD_THIRD_API_PRIORITY || adData.blockingSecond.adPositionStat == MojiAdPositionStat.AD_THIRD_SDK_PRIORITY)) {
            // 三方 优先
            meFragment.showBlockingDialogSimple(adData.blockingSecond);
            saveAdFrequency(adData.blockingSecond);
            return;
        }
        meFragment.hideDragButton();
    }

    private void updateDrawerMode() {
        // Tells the drawer whether the weather tab is current; called after each place that
        // changes currentTab.
        drawerLayout.setIsWeatherTab(currentTab == TAB_TYPE.WEATHER_TAB);
    }

    /**
     * 天气tab被点击
     */
    private void onWeatherTabClick(boolean refresh) {
        // refresh is true for a re-tap on the already current weather tab and selects the
        // WEATHER_TAB update type; otherwise WEATHER_TAB_OUT is used.
        if (weatherFragment == null) {
            weatherFragment = (TabWeatherFragment) getChildFragmentManager().findFragmentByTag(TAB_TYPE.WEATHER_TAB.mTabID);
        }
        if (weatherFragment != null) {
            weatherFragment.weatherTabClick(refresh, refresh ? WeatherUpdater.UPDATE_TYPE.WEATHER_TAB : WeatherUpdater.UPDATE_TYPE.WEATHER_TAB_OUT);
        }
        EventManager.getInstance().onEvent(EVENT_TAG.WEATHER_TAB_CLICK);
    }

    @Override
    public void onTabChanged(String tabId, final Fragment currentFragment) {
        // Looked up afresh on every change rather than trusting the cached reference.
        weatherFragment = (TabWeatherFragment) getChildFragmentManager().findFragmentByTag(TAB_TYPE.WEATHER_TAB.mTabID);
        GuideShowManager.dismissAll();
        // valueOf maps the tab id back to its constant, so each mTabID must equal its constant's
        // name or an IllegalArgumentException is thrown.
        TAB_TYPE currentTabType = TAB_TYPE.valueOf(tabId);
        // Live-view timing is enabled on entering the live tab and disabled only when the previous
        // tab was the live tab.
        if (currentTabType == TAB_TYPE.LIVE_VIEW_TAB) {
            functionStat.setFunctionTime2Enabled(true);
        } else if (lastSelectedTab == TAB_TYPE.LIVE_VIEW_TAB) {
            functionStat.setFunctionTime2Enabled(false);
        }
        // Same pattern for the me tab with the third timing flag.
        if (currentTabType == TAB_TYPE.ME_TAB) {
            functionStat.setFunctionTime3Enabled(true);
        } else if (lastSelectedTab == TAB_TYPE.ME_TAB) {
            functionStat.setFunctionTime3Enabled(false);
        }
        RedPointManager.getInstance().requestAvatarRedPoint();//更新头像消息红点

        // Updated before the switch so the next change sees this tab as the previous one.
        lastSelectedTab = currentTabType;
        switch (currentTabType) {
            case WEATHER_TAB:
                currentTab = TAB_TYPE.WEATHER_TAB;
                requestTabAd();
                if (weatherFragment != null) {
                    WeatherPageView currentPageView = weatherFragment.getCurrentPageView();
                    if (currentPageView != null) {
                        currentPageView.updateTitleAndBg();
                        currentPageView.refreshConditionControl();
                    }
                }
                if (liveViewFragment != null) {
                    ((TabNewLiveViewFragment) liveViewFragment).dismissBlockingDialog();
                }
                if (meFragment != null) {
                    meFragment.dismissBlockingDialog();
                }

                if (weatherFragment != null) {
                    // Weather surface and video resume here and are paused in the live and me
                    // branches.
                    weatherFragment.setSurfaceViewPause(false);
                    //恢复视频播放
                    weatherFragment.changeVideoState(true);
                }
                break;
            case LIVE_VIEW_TAB:
                currentTab = TAB_TYPE.LIVE_VIEW_TAB;
                AvatarWindowManager.getInstance().release();

                EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_TAB_CLICK);//直播tab统计
                if (liveViewFragment == null) {
                    // Taken by tag first, otherwise from the fragment passed in when it is of the
                    // live type.
                    liveViewFragment = (TabNewLiveViewFragment) getChildFragmentManager().findFragmentByTag(TAB_TYPE.LIVE_VIEW_TAB.mTabID);
                }
                if (liveViewFragment == null && currentFragment != null && currentFragment instanceof TabNewLiveViewFragment) {
                    liveViewFragment = (TabNewLiveViewFragment) currentFragment;
                }
                //天气tab暂停视频
                if (weatherFragment != null) {
                    weatherFragment.setSurfaceViewPause(true);
                    weatherFragment.changeVideoState(false);
                }
                if (meFragment != null) {
                    meFragment.dismissBlockingDialog();
                }
                onLiveViewTabSelected();

                // A logged-in user who has not picked live channels gets the channel picker once;
                // the preference is set right away so later visits skip it, and red point 24 is
                // cleared.
                if (AccountProvider.getInstance().isLoggedIn()) {
                    UserGuidePrefence userGuidePrefence = new UserGuidePrefence();
                    if (!userGuidePrefence.isNewLiveChannelSelect()) {
                        getActivity().startActivity(new Intent(getActivity(), ChannelPopActivity.class));
                        getActivity().overridePendingTransition(R.anim.right_side_pop_enter1, 0);
                        userGuidePrefence.setNewLiveChannelSelect(true);
                        RedPointManager.getInstance().clearRedPoint(24);
                    }
                }
                break;
            case ME_TAB:
                currentTab = TAB_TYPE.ME_TAB;
                // 到tab后隐藏
                AdRedDot adRedDot = (new RedDotDbManager()).queryByPosition(5001);
                // Entering the me tab marks the ad red dot at 5001 clicked and hides the me red
                // dot, matching the bind callback's me-tab case.
                if (adRedDot != null && !adRedDot.clicked) {
                    (new RedDotDbManager()).markClickedByPosition(5001);
                }

                RedPointManager.getInstance().setMyRedPointFlag(false);

                requestTabAd();// 更新

                AvatarWindowManager.getInstance().release();
                //事件分析tab-我的被打开，形式包括1.出现小红点提醒成功且点击  2.无提醒直接点击
                if (meTabBadge != null) {
                    // Reports "1" when the badge was visible at the moment of the click and "2"
                    // otherwise.
                    EventManager.getInstance().onEventWithValue(EVENT_TAG.ME_CLICK, meTabBadge.isShown() ? "1" : "2");
                }
                if (liveViewFragment != null) {
                    ((TabNewLiveViewFragment) liveViewFragment).dismissBlockingDialog();
                }
                if (isChineseLanguage) {
                    if (meFragment == null) {
                        meFragment = (TabMeFragment) getChildFragmentManager().findFragmentByTag(TAB_TYPE.ME_TAB.mTabID);
                    }
                    if (meFragment == null && currentFragment != null && currentFragment instanceof TabMeFragment) {
                        meFragment = (TabMeFragment) currentFragment;
                    }
                } else {
                    // On the non-CN path an already known property fragment refreshes its ad here;
                    // one found only through currentFragment is refreshed by updateMeTabState
                    // below.
                    if (propertyFragment == null) {
                        propertyFragment = (TabPropertyFragment) getChildFragmentManager().findFragmentByTag(TAB_TYPE.ME_TAB.mTabID);
                    }
                    if (propertyFragment != null) {
                        propertyFragment.refreshAd();
                    }
                    if (propertyFragment == null && currentFragment != null && currentFragment instanceof TabPropertyFragment) {
                        propertyFragment = (TabPropertyFragment) currentFragment;
                    }

                }

                //天气tab暂停视频
                if (weatherFragment != null) {
                    weatherFragment.setSurfaceViewPause(true);
                    weatherFragment.changeVideoState(false);
                }
                // Runs after the lookups above so the newly found fragment is used.
                updateMeTabState();
                break;
        }
        // Any slide of the tab bar is cancelled and the bar put back in place, since hiding only
        // applies on the weather tab.
        tabHost.animate().cancel();
        tabHost.setTranslationY(0);
        updateDrawerMode();
    }

    public void setTabBarHidden(boolean hidden) {
        if (tabHost == null) {
            return;
        }
        // Hiding or showing is allowed only while the weather tab is current; a value equal to the
        // current state returns early.
        if (!currentTab.equals(TAB_TYPE.WEATHER_TAB)) {
            return;
        }
        if (hidden == tabBarHidden) {
            return;
        }

        tabBarHidden = hidden;
        if (!tabBarHidden) {
            tabHost.animate().cancel();
            tabHost.animate().setDuration(500).translationY(0).start();
        } else {
            tabHost.animate().cancel();
            // Hiding slides the bar down by its own height over 500 ms; showing slides it back to
            // 0 over the same time.
            tabHost.animate().setDuration(500).translationY(tabHost.getHeight()).start();
        }
    }

    public void updateWeatherTabIcon(CITY_STATE cityState) {
        // Returns before the state check when every tab has an ad icon.
        if (hasAllTabAds) return; // 若所有tab有广告，不切错误状态icon
        if (tabHost == null) return;

        // Child 0 is the weather tab because tabs follow enum order. Normal, update, retry and
        // success show the regular weather icon; any other state shows the error selector.
        ImageView iconIv = ((TabImageView) tabHost.getTabWidget().getChildTabViewAt(0).findViewById(R.id.main_tab_iv));
        if (cityState == CITY_STATE.NORMAL || cityState == CITY_STATE.UPDATE || cityState == CITY_STATE.RETRY || cityState == CITY_STATE.SUCCESS) {
            iconIv.setImageDrawable(ContextCompat.getDrawable(AppDelegate.getAppContext(), TAB_TYPE.WEATHER_TAB.mIconResID));
        } else {
            iconIv.setImageDrawable(ContextCompat.getDrawable(AppDelegate.getAppContext(), R.drawable.weather_tab_error_selector));
        }
    }

    public TAB_TYPE getCurrentTab() {
        return currentTab;
    }

    public XDrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public MJFragmentTabHost getTabHost() {
        return tabHost;
    }

    public void eventTopBanner() {
        if (currentTab != null && currentTab == TAB_TYPE.WEATHER_TAB && weatherFragment != null) {
            weatherFragment.eventTopBanner();
        }
    }

    public boolean handleBackPressed() {
        // An open drawer is closed first and the press is consumed.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
            return true;
        }

        if (currentTab != null && currentTab == TAB_TYPE.WEATHER_TAB && weatherFragment != null) {
            // In feeds mode, the result of scrollToTop decides whether the press is consumed.
            if (weatherFragment.getIsFeeds()) {
                return weatherFragment.scrollToTop(true);
            }
        }
        return false;
    }

    public void selectLiveViewTab() {
        if (tabHost == null) {
            return;
        }
        // Index 1 is the live-view tab by enum order; currentTab and the drawer mode are set here
        // directly.
        tabHost.setCurrentTab(1);
        currentTab = TAB_TYPE.LIVE_VIEW_TAB;
        updateDrawerMode();
    }

    public void selectMeTab() {
        if (tabHost == null) {
            return;
        }
        // Index 2 is the me tab by enum order.
        tabHost.setCurrentTab(2);
        currentTab = TAB_TYPE.ME_TAB;
        updateDrawerMode();
    }

    public void selectWeatherTab() {
        if (tabHost == null) {
            return;
        }
        tabHost.setCurrentTab(0);
        currentTab = TAB_TYPE.WEATHER_TAB;
        updateDrawerMode();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void logoutSuccess(BusEventCommon.LogoutSuccessEvent event) {
        // Only sets the flag; the refresh happens in onBindStart of the next accepted
        // requestTabAd.
        adNeedRefresh = true;//更新用户Tab
    }

    /**
     * 刷新当前页背景及相关广告信息
     */
    public void updateCurrentFragmentAd() {
        MJLogger.info("VipAdLog", "          updateCurrentFragmentAd");

        if (weatherFragment != null) {
            weatherFragment.updateAdFromBackground();// 更新背景图
            weatherFragment.updateBannerAdView();   // 更新banner相关
        }

        // 刷新直播相关
        if (liveViewFragment != null) {
            ((TabNewLiveViewFragment) liveViewFragment).requestHomePage(2,false);
        }

        // 刷新用户相关
        if (!isChineseLanguage && propertyFragment != null) {
            propertyFragment.refreshAd();
        }

        // Tab ads are requested last, after the weather, live and property parts have been asked
        // to refresh.
        requestTabAd();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for bus events such as logoutSuccess; unregistered in onDestroy.
        Bus.getInstance().register(this);
        functionStat = FunctionStat.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MJLogger.debug("TmpTest", "onCreateView:MainFragment  onCreateView");
        // Read on each view creation, so a language change takes effect the next time the view is
        // created.
        isChineseLanguage = SettingCenter.getInstance().getLanguage() == ELanguage.CN;
        View v = inflater.inflate(R.layout.fragment_main, container, false);
        tabIcon = (ImageView) v.findViewById(R.id.iv_tab);
        tabHost = (MJFragmentTabHost) v.findViewById(android.R.id.tabhost);
        drawerLayout = (XDrawerLayout) v.findViewById(R.id.drawer_layout);
        // Scrim color 0 leaves the content undimmed while the drawer is open.
        drawerLayout.setScrimColor(0);
        drawerContainer = (FrameLayout) v.findViewById(R.id.drawer);
        XDrawerLayout.setCustomLeftEdgeSize(drawerLayout, 1);
        ViewGroup.LayoutParams layoutParams = drawerContainer.getLayoutParams();
        // The drawer is made as wide as the screen; onOrientationChange resets the width after
        // rotation.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        drawerContainer.setLayoutParams(layoutParams);
        drawerLayout.addDrawerListener(new XDrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                // Scene rendering is paused while the drawer is open and restarted when it closes.
                MJSceneManager.getInstance().pause();
                weatherFragment.setTabAvatarLayout(false);
                lastOrientation = Resources.getSystem().getConfiguration().orientation;
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                showMainPageNovice();
                MJSceneManager.getInstance().restartRendering();
                weatherFragment.setTabAvatarLayout(true);

                int currentOrientation = Resources.getSystem().getConfiguration().orientation;

                // If the orientation changed while the drawer was open, the weather avatar is
                // marked for relayout and the scene refreshed.
                if (currentOrientation != lastOrientation){
                    weatherFragment.setTabAvatarNeedRelayout(true);
                    lastOrientation = currentOrientation;
                    MJSceneManager.getInstance().refreshScreen();
                }
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // The content child moves right by drawer width × offset: a 1080 px drawer at
                // offset 0.5 shifts it 540 px, so content slides along with the drawer.
                drawerLayout.getChildAt(0).setTranslationX(drawerContainer.getWidth() * slideOffset);
            }
        });
        // Runs after drawerLayout is assigned, since initTabs ends with updateDrawerMode.
        initTabs();
        RedPointManager.getInstance().registerBus();
        Fragment lastScreenFragment = getChildFragmentManager().findFragmentById(R.id.last_screen_fragment);
        if (lastScreenFragment != null) {
            // The last-screen fragment, when present in the layout, also receives drawer events.
            drawerLayout.addDrawerListener((LastScreenFragment) lastScreenFragment);
        }
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the bus subscription from onCreate and the red-point manager registration made
        // in onCreateView.
        Bus.getInstance().unregister(this);
        RedPointManager.getInstance().unregisterBus();
        Bus.getInstance().unregister(this);
    }

    @Override
    public void onOrientationChange(int orientation) {
        super.onOrientationChange(orientation);
        if (drawerContainer != null) {
            // Keeps the drawer at full screen width after rotation.
            drawerContainer.getLayoutParams().width = DeviceTool.getScreenWidth();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved for onResume's idle check.
        lastPauseTime = SystemClock.uptimeMillis();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 15 min is 900000 ms; uptimeMillis does not advance in deep sleep, so time spent asleep
        // is not counted toward the limit.
        if (lastPauseTime != 0 && SystemClock.uptimeMillis() - lastPauseTime > 1000 * 60 * 15) {//15min后触发返回首页
            scrollWeatherTabToTop();
        }
    }

    public void refreshCurrentTabAd() {
        if (currentTab != null) {
            // Ads are requested first, then the current tab's own content is refreshed; nothing
            // further happens for the live tab.
            requestTabAd();
            switch (currentTab) {
                case WEATHER_TAB:
                    if (weatherFragment != null) {
                        weatherFragment.updateAdFromBackground();
                    }
                    break;
                case ME_TAB:
                    if (isChineseLanguage) {
                        if (meFragment == null) {
                            meFragment = (TabMeFragment) getChildFragmentManager().findFragmentByTag(TAB_TYPE.ME_TAB.mTabID);
                        }
                        if (meFragment != null) {
                            // false is passed here, unlike updateMeTabState, which derives the
                            // argument from the activity flag.
                            meFragment.updateData(false);
                        }
                    } else {
                        if (propertyFragment != null) {
                            propertyFragment.refreshAd();
                        }
                    }
                    break;
                case LIVE_VIEW_TAB:
                    break;
            }
        }
    }

    public void refreshWeatherCard() {
        // Acts only while the weather tab is current.
        if (currentTab != null && currentTab == TAB_TYPE.WEATHER_TAB) {
            if (weatherFragment == null) {
                weatherFragment = (TabWeatherFragment) getChildFragmentManager().findFragmentByTag(TAB_TYPE.WEATHER_TAB.mTabID);
            }
            if (weatherFragment != null) {
                weatherFragment.updateWeatherCard(true);
            }
        }
    }

    public void showMainPageNovice() {
        // Acts only on the weather tab; also called when the drawer closes.
        if (currentTab != null && currentTab == TAB_TYPE.WEATHER_TAB) {
            if (weatherFragment == null) {
                weatherFragment = (TabWeatherFragment) getChildFragmentManager().findFragmentByTag(TAB_TYPE.WEATHER_TAB.mTabID);
            }
            if (weatherFragment != null) {
                weatherFragment.showMainPageNovice();
            }
        }
    }

    public void updateCurCity() {
        // Looks up the weather fragment by tag when not cached, then asks it for a delayed
        // current-city update.
        if (weatherFragment == null) {
            weatherFragment = (TabWeatherFragment) getChildFragmentManager().findFragmentByTag(TAB_TYPE.WEATHER_TAB.mTabID);
        }
        if (weatherFragment != null) {
            weatherFragment.updateCurCityDelay();
            MJLogger.debug("MainFragment", "updateCurCity: ************");
        }
    }

    public void updateFrontTopView(AreaInfo info) {
        // Forwards the area info to the weather fragment when it exists.
        if (weatherFragment == null) {
            weatherFragment = (TabWeatherFragment) getChildFragmentManager().findFragmentByTag(TAB_TYPE.WEATHER_TAB.mTabID);
        }
        if (weatherFragment != null) {
            weatherFragment.updateFrontTopView(info);
        }
    }

}
