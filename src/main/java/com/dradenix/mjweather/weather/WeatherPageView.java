/*
 * Shows one city's weather page: a multi-status layout that wraps a HomePageFrameLayout holding a
 * ListView, whose WeatherListAdapter supplies card controls, while a WeatherPagePresenter created
 * in initView loads the data. Scrolling drives most of the logic. One OnScrollListener, registered
 * on both the list and the frame layout, recomputes totalScroll from adapter item heights and sets
 * title, avatar and background alpha on the TabWeatherFragment. When the list settles, the same
 * listener snaps the condition card and times how long forecast, index, ad and feeds sections stay
 * on screen. The page lifecycle calls (show, resume, pause, hide, attach, detach) start, report or
 * reset those timers and the adapter's visible range, and the dialogs handle location and
 * notification prompts.
 */
package com.dradenix.mjweather.weather;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.card.mainpage.MainPageCardManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogDefaultControl;
import com.dradenix.dialog.type.ETypeAction;
import com.dradenix.http.fdsapi.entity.cards.BaseCard;
import com.dradenix.mjad.enumdata.GDTVideoControlType;
import com.dradenix.mjweather.MainFragment;
import com.dradenix.mjweather.NavigationManager;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.TAB_TYPE;
import com.dradenix.mjweather.TabWeatherFragment;
import com.dradenix.mjweather.me.MultipleStatusLayoutImpl;
import com.dradenix.mjweather.me.SingleStatusLoadingImpl;
import com.dradenix.mjweather.weather.adapter.WeatherListAdapter;
import com.dradenix.mjweather.weather.control.MJWhetherViewControl;
import com.dradenix.mjweather.weather.control.WeatherBottomAdViewControl;
import com.dradenix.mjweather.weather.control.WeatherForecastViewControl;
import com.dradenix.mjweather.weather.control.WeatherIndexViewControl;
import com.dradenix.mjweather.weather.control.WeatherMiddleAdViewControl;
import com.dradenix.mjweather.weather.control.WeatherServiceCardViewControl;
import com.dradenix.mjweather.weather.control.WeatherShorterAndInfoViewControl;
import com.dradenix.mjweather.weather.view.HomePageFrameLayout;
import com.dradenix.mjweather.weather.view.WeatherAndShortView;
import com.dradenix.mjweather.weather.window.AvatarWindowManager;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.mvpframe.IMJMvpView;
import com.dradenix.mvpframe.delegate.AbsStatusViewDelegate;
import com.dradenix.mvpframe.delegate.ILoadingCallback;
import com.dradenix.mvpframe.delegate.IStatusLoad;
import com.dradenix.notify.NotifyPreference;
import com.dradenix.notify.NotifyService;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.push.PushDeviceTool;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.entity.IResult;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.statistics.FunctionStat;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.permission.EasyPermissions;
import com.dradenix.viewcontrol.CardType;
import com.dradenix.viewcontrol.MJViewControl;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.event.CITY_STATE;
import com.dradenix.weatherprovider.provider.WeatherProvider;
import com.dradenix.weatherprovider.update.WeatherUpdater;
import com.dradenix.dorsaren.MJSceneManager;
import com.dradenix.webview.BrowserActivity;

import java.util.List;

import org.json.JSONObject;

public class WeatherPageView extends MJMultipleStatusLayout implements IMJMvpView, IWeatherPageView, HomePageFrameLayout.CheckAbsorbListener {
    private static final String TAG = "WeatherPageFragment";
    /**
     * Created in initView; checkPresenter throws if it is still null, and nearly every method
     * reaches the area, weather and TabWeatherFragment through it.
     */
    protected WeatherPagePresenter presenter;
    /**
     * Created lazily in updateScrollAlpha, which onScroll calls on every frame; refreshCards uses
     * it directly.
     */
    private ProcessPrefer processPrefer;
    /**
     * Passed to hasPermissionRationale by checkLocationPermission; only the fine-location entry
     * can take the app-op shortcut there.
     */
    public static final String[] LOCATION_PERMISSIONS = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private HomePageFrameLayout homePageLayout;
    private ListView listView;
    private ImageView returnTopView;
    private WeatherListAdapter listAdapter;
    /**
     * Last first-visible index seen by onScroll; refreshCards compares it with
     * pendingScrollPosition to report which way the list slid.
     */
    private int lastFirstVisible = 0;
    /**
     * Set by showLocationClosedDialog on its first run, so that dialog is offered at most once per
     * view instance.
     */
    private boolean isLocationDialogShown = false;
    /**
     * Read by showLocationAccuracyDialog to skip the low-accuracy variant and returned by
     * isLocationWarningShowing; the Wi-Fi-failure variant ignores it.
     */
    private boolean isLocationWarningShown = false;
    /**
     * Last value accepted by setAvatarAlpha, always within 0..1; setAvatarAlphaHorizontalScroll
     * scales it so horizontal paging fades from the vertical-scroll value.
     */
    private float avatarAlpha = 1f;
    /**
     * Becomes true on any scroll-state change or on a sync from another page; restoreScrollState
     * recomputes alpha while it is still false.
     */
    private boolean isUserScrolling = false;
    /**
     * Set by showLocationError and dealRequestError and cleared by showContentView; bindCityInfo
     * reads it to bring content back once weather exists.
     */
    private boolean isLoadFailed = false;//用来判断加载是否失败（没网显示的）
    /**
     * Holds the result of the presenter's loadWeatherData from the last bind or clear; hasContent
     * ORs it with the adapter being non-empty.
     */
    private boolean hasCachedData = false; // 判断是否有缓存，需要是否要显示loading
    private MJDialog locationDialog;
    private MJDialog notifyDialog;
    /**
     * Set by onSizeChanged on a real width change; the next idle scroll and onFinalPosition then
     * refetch the condition range and low-judge values, and only the idle handler clears it.
     */
    private boolean isSizeChanged = false;//是否尺寸改变

    /**
     * Pixel heights cached from card views by the get*Height helpers; a hidden ad or service card
     * stores 0, while a missing control or view leaves the previous value.
     */
    private int weatherViewHeight = 0; //卡片的高度
    private int middleAdHeight = 0;  //中广告的高度
    private int bottomAdHeight = 0;  //底广告的高度
    private int serviceCardHeight = 0;  //访问服务卡片的高度
    private int indexHeight = 0;   //指数的高度

    /**
     * forecastRange and day15Range are the scroll spans of the 24-hour and 15-day strips (range
     * end minus start); the stay trackers subtract them from weatherViewHeight to size each
     * visibility window.
     */
    private int forecastRange = 0;   //24小时滚动范围的高度
    private int day15Range = 0;  //   15日可以滚动的范围
    private int conditionTop;   //卡片整体的边界，只有上下，左右的可忽略
    private int conditionBottom;
    private int lowJudgeOffset;   //低于条件直接判断是不能超过的值
    private int lowJudgeRange;    //conditionBottom减去lowJudgeOffset
    /**
     * Set by getTotalScroll as the summed height of items above the first visible one minus that
     * child's top, e.g. items above totalling 800 with the child's top at -120 give 920.
     */
    private int totalScroll;  //总滚动的距离,可能是负数
    private int firstVisiblePosition;   //List对应的View能显示的第一条
    private int lastVisiblePosition;  //List对应的View能显示的最后一条
    /**
     * forecast24Top, day15Top and day15Bottom are strip range offsets plus weatherViewHeight, so
     * they share totalScroll's coordinates; 0 means not yet measured and triggers a refetch.
     */
    private int forecast24Top = 0;
    private int day15Top = 0;
    private int day15Bottom = 0;
    /**
     * Set by setIsCurrentFragment; gates checkFeedsTabVisible and refreshAdPositions.
     */
    private boolean isCurrentFragment;
    /**
     * Read by isScrolling and restoreScrollState; restoreScrollState also forces it back to idle.
     */
    private int scrollState;//ScrollState状态

    /**
     * Set to 65dp in setUpOnCreateView; calcTitleAlpha subtracts it from the first item's height,
     * so alpha reaches 0 once only this much of the first item is still visible.
     */
    private int titleBarOffset;

    //Feed
    private float feedsThreshold;
    /**
     * feedsThreshold is 90dp and sets the band in which getFeedsAlpha returns 2..3; feedsTopLimit
     * adds the status bar height and is the lowest top the index card may have to count as
     * visible.
     */
    private float feedsTopLimit;
    /**
     * True while the feeds card is at or above the list top, as decided in updateTitleVisibility;
     * passed to the adapter's forced range update and to FunctionStat.
     */
    private boolean isFeedsVisible;
    private float tabBarHeight;
    /**
     * Makes the feeds new-tab event fire only once per view instance.
     */
    private boolean isFeedsTabReported = false;
    /**
     * 0 means no feeds-tab timing is running; checkFeedsTabVisible starts it, recordFeedsDuration
     * reports and clears it, and show, resume and attach reset it without reporting.
     */
    private long feedsTabStartTime;
    /**
     * Receives every loading, empty and error call; its status load is backed by this layout
     * through MultipleStatusLayoutImpl.
     */
    private AbsStatusViewDelegate statusDelegate;

    /**
     * First-visible index at the start of a scroll gesture, or -1 when none is pending; onScroll
     * captures it and refreshCards reports the direction and resets it.
     */
    private int pendingScrollPosition = -1;
    /**
     * totalScroll at the previous handled idle; in the middle snap zone its difference from the
     * current offset decides whether to snap down or back up.
     */
    private int lastTotalScroll = 0;
    /**
     * Kept as a field so onAbsorbCheck can replay an idle state change through the same handler.
     */
    private AbsListView.OnScrollListener scrollListener;
    /**
     * Set by scrollToTop's posted runnable and passed to the adapter in onPageResume; any
     * scroll-state change, pause or attach clears it.
     */
    private boolean isScrollPending = false;
    /**
     * Gates checkFeedsTabVisible; attach, show and resume set it, while detach, pause and hide
     * clear it.
     */
    private boolean isAttached = false;

    /**
     * Handles the notify dialog's negative button. It logs value "1" under the first-open or
     * second-open event depending on whether the switch was on when shown, turns the switch off,
     * stamps the time that showNotifyDialogIfNeeded checks against its interval, and cancels the
     * notification.
     */
    private void onNotifyDialogLater(@NonNull NotifyPreference notifyPreference, @NonNull MJDialog dialog, @NonNull ETypeAction actionType) {
        dialog.dismiss();
        if (notifyPreference.isNotifyWeatherSwitch()) {
            EventManager.getInstance().onEventWithValue(EVENT_TAG.SET_NOTIFY_FIRSTOPEN, "1");
        } else {
            EventManager.getInstance().onEventWithValue(EVENT_TAG.SET_NOTIFY_SECONDOPEN, "1");
        }
        notifyPreference.setNotifyWeatherSwitch(false);
        notifyPreference.setNotifyDialogShotTime(System.currentTimeMillis());
        NotifyService.cancelNotify(getActivity());
    }

    /**
     * Handles the positive button with the same event split but value "0", then turns the switch
     * on and starts the notification; no time stamp is stored here.
     */
    private void onNotifyDialogEnable(@NonNull NotifyPreference notifyPreference, @NonNull MJDialog dialog, @NonNull ETypeAction actionType) {
        dialog.dismiss();
        if (notifyPreference.isNotifyWeatherSwitch()) {
            EventManager.getInstance().onEventWithValue(EVENT_TAG.SET_NOTIFY_FIRSTOPEN, "0");
        } else {
            EventManager.getInstance().onEventWithValue(EVENT_TAG.SET_NOTIFY_SECONDOPEN, "0");
        }
        notifyPreference.setNotifyWeatherSwitch(true);
        NotifyService.startNotify(getActivity());
    }

    /**
     * Retry target of every status screen: shows loading with a 1000 ms value, then asks for a
     * non-first-load refresh only when this page's area is the app's current area, so a background
     * page only shows loading.
     */
    private void retryLoad() {
        showLoading(getContext().getString(R.string.loading), 1000);
        if (getPresenter().getCurrentArea() != null && getPresenter().getCurrentArea().equals(MJAreaManager.getCurrentArea()))
            getPresenter().refreshWeather(false, null);
    }

    /**
     * Does nothing unless this page's area is the current one. With cached Weather the first-load
     * refresh is delayed by 3000 ms so the cache is shown first; without it the refresh starts at
     * once.
     */
    private void loadWeatherIfNeeded() {
        if (getPresenter().getCurrentArea() != null && getPresenter().getCurrentArea().equals(MJAreaManager.getCurrentArea())) {
            Weather weather = WeatherProvider.getInstance().getWeather(getPresenter().getCurrentArea());
            if (weather != null) {
                getPresenter().refreshWeatherDelayed(true, null, 3 * 1000);
            } else {
                getPresenter().refreshWeather(true, null);
            }
        }
    }

    /**
     * Reports the feeds-tab stay under two duration events and clears the start. Nothing is
     * reported when no timing is running, and stays under 200 ms return early without clearing the
     * start, so the timing continues.
     */
    private void recordFeedsDuration() {
        if (feedsTabStartTime == 0) {
            return;
        }
        long stayDurationExecute = System.currentTimeMillis() - feedsTabStartTime;
        if (stayDurationExecute < 200) {
            return;
        }

        EventManager.getInstance().onEventWithDuration(EVENT_TAG.FEEDS_CATEGORYL_DURATION, "1", stayDurationExecute);
        EventManager.getInstance().onEventWithDuration(EVENT_TAG.LENGTH_OF_STAY, "4", stayDurationExecute);
        feedsTabStartTime = 0;
    }

    /**
     * Callers pass 2 from the go-to-settings button and 1 from the cancel button of the location
     * permission dialog.
     */
    private void recordCityPromptSetting(final int privacy) {
        EventManager.getInstance().onEventWithValue(EVENT_TAG.CITY_PROMPT_SETTING, privacy + "");
    }

    /**
     * Each constructor runs initView, so the layout, presenter, adapter and listeners all exist
     * before the view is used.
     */
    public WeatherPageView(Context context) {
        super(context);
        initView(context);
    }

    public WeatherPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public WeatherPageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * 滚动时刷新标题、头像与背景的透明度
     *
     * @param firstVisibleItem
     * @param isLastCityVisible 为true时把滚动同步给TabWeatherFragment
     */
    private void updateScrollAlpha(int firstVisibleItem, boolean isLastCityVisible) {
        TabWeatherFragment fragment = getPresenter().getTabWeatherFragment(getActivity());
        if (processPrefer == null) {
            processPrefer = new ProcessPrefer();
        }
        // Only the page showing the app's current area drives the shared title and background;
        // other pages leave them unchanged.
        if (fragment != null && getPresenter().getCurrentArea() != null && getPresenter().getCurrentArea().equals(MJAreaManager.getCurrentArea())) {
            //当前栈顶可见的View的对象
            if (listView.getChildAt(0) != null) {
                // The first child's top is negative once the first visible item has begun to
                // scroll out, and positive while the list is pulled down past its top.
                int itemTop = listView.getChildAt(0).getTop();
                if (isLastCityVisible) fragment.disPatchScroll(this, firstVisibleItem, itemTop);
                // E.g. first item at position 0 with top -100, measured height 600 and
                // titleBarOffset 200 gives 1 - 100/400 = 0.75.
                float alpha = calcTitleAlpha(firstVisibleItem, itemTop);
                // Inside the first item the title, avatar, background and title ad fade together;
                // a pull-down value of -1 fails this test and falls through to the last branch,
                // which only reaches the title bar.
                if (firstVisibleItem == 0 && 0 <= alpha && alpha <= 1) {
                    setAvatarAlpha(alpha);
                    setBackgroundAlpha(fragment, alpha);
                    setTitleAdAlpha(alpha);
                    fragment.setTitleBarAlpha(alpha);
                } else if (alpha >= 2) {
                    //Feeds的alpha刷新
                    fragment.setTitleBarAlpha(alpha);
                    // In the feeds branch the title bar has already received the 2..3 value
                    // unchanged, and the background is hidden.
                    setBackgroundAlpha(fragment, 0);
                } else {
                    fragment.setTitleBarAlpha(alpha);
                }
                // Past the first item the background and avatar are forced off whichever branch
                // ran above.
                if (firstVisibleItem != 0) {
                    setBackgroundAlpha(fragment, 0);
                    setAvatarAlpha(0);
                }
            }
        }
    }

    /**
     * Builds one OnScrollListener, registers it on both the list and the frame layout, and
     * installs the fling-end hook that moves final positions out of the condition card.
     */
    private void initListeners() {
        scrollListener = new AbsListView.OnScrollListener() {
            private int lastScrollState;  //滚动之前的状态

            // An idle state that follows a touch scroll is handled only once the finger is off the
            // frame layout; an idle after any other state is always handled.
            private boolean shouldHandleScroll() {
                if (lastScrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    return true;
                }
                return !homePageLayout.isTouching();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Keeps totalScroll current on every frame, since the idle handler and the stay
                // trackers read it.
                getTotalScroll();
                updateScrollAlpha(firstVisibleItem, false);
                // The first frame after a reset records where this gesture started, for the
                // slide-direction event in refreshCards.
                if (-1 == pendingScrollPosition) {
                    pendingScrollPosition = firstVisibleItem;
                }
                if (firstVisibleItem >= 0 && lastFirstVisible != firstVisibleItem) {
                    lastFirstVisible = firstVisibleItem;
                }
                updateTitleVisibility();
                checkFeedsTabVisible();
                FunctionStat.getInstance().setFunctionTime1Pending(isFeedsVisible);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any state change, including the idle replayed by onAbsorbCheck, counts as user
                // scrolling and clears the pending programmatic scroll.
                WeatherPageView.this.scrollState = scrollState;
                isScrollPending = false;
                isUserScrolling = true;
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && shouldHandleScroll()) {
                    getTotalScroll();
                    firstVisiblePosition = view.getFirstVisiblePosition();
                    lastVisiblePosition = view.getLastVisiblePosition();
                    // The condition card's height and scroll range are cached on the first handled
                    // idle and fetched again after a width change; range[0] and range[1] become
                    // conditionTop and conditionBottom.
                    if (conditionTop == 0 || conditionBottom == 0 || isSizeChanged) {
                        WeatherShorterAndInfoViewControl control = (WeatherShorterAndInfoViewControl) listAdapter.getControlByType(CardType.CONDITION);
                        if (control != null) {
                            View conditionView = control.getView();
                            if (conditionView != null) weatherViewHeight = conditionView.getHeight();
                            int[] range = control.getScrollRange();
                            if (range != null) {
                                conditionTop = range[0];
                                conditionBottom = range[1];
                            }
                        }
                    }
                    // lowJudgeOffset is the condition control's two-days height, and lowJudgeRange
                    // is conditionBottom minus it, e.g. bottom 1200 and offset 300 give 900.
                    if (lowJudgeOffset == 0 || isSizeChanged) {
                        getLowJudge();
                    }

                    if (lowJudgeRange == 0 || isSizeChanged) {
                        lowJudgeRange = conditionBottom - lowJudgeOffset;
                    }
                    // Cleared only here, so onFinalPosition still sees a size change until the
                    // next handled idle.
                    isSizeChanged = false;

                    //首先处理条件卡片上方（包括条件卡片）的滑动
                    //唯一参考在上方能看见的部分，滚动的距离可能是正可能是负
                    boolean hasCommand = false;
                    int scrollCommand = 0;
                    // Snapping runs only when all four values are non-zero. With offset 300, range
                    // 900 and bottom 1200: an offset of 150 snaps to 0; 600 snaps to 1200 if it
                    // grew since the last idle, otherwise to 0; 1000 snaps to 1200; 0, or 1200 and
                    // beyond, is left alone.
                    if (conditionTop != 0 && conditionBottom != 0 && lowJudgeOffset != 0 && lowJudgeRange != 0) {
                        if ((lowJudgeOffset < totalScroll && totalScroll < lowJudgeRange)) {
                            if (totalScroll - lastTotalScroll > 0) {
                                // The value returned by startFinalScroll is kept as scrollCommand,
                                // and refreshCards uses it as the delay in ms before alpha is
                                // recomputed.
                                scrollCommand = homePageLayout.startFinalScroll(conditionBottom - totalScroll, 2f);//消除残余的滑动
                            } else {
                                scrollCommand = homePageLayout.startFinalScroll(-totalScroll, 2f);//消除残余的滑动
                            }
                            hasCommand = true;
                        } else if (totalScroll > 0 && totalScroll <= lowJudgeOffset) {
                            //往顶部滑动,将滚动条归0
                            scrollCommand = homePageLayout.startFinalScroll(-totalScroll, 2f);
                            hasCommand = true;
                        } else if (lowJudgeRange <= totalScroll && totalScroll < conditionBottom) {
                            scrollCommand = homePageLayout.startFinalScroll(conditionBottom - totalScroll, 2f);
                            hasCommand = true;
                        }
                    }

                    //再处理滑动Feed处的状态.主要是alpha
                    if (getFeedsAlpha() > 2 && getFeedsAlpha() < 3) {
                        // getFeedsAlpha is strictly between 2 and 3 only when the feeds top lies
                        // between 0 and feedsThreshold, so the frame layout scrolls by the last
                        // child's top to bring the feeds fully up.
                        homePageLayout.startFinalScroll(getFeedsLast(), 2f);//滚动条拉到最底部
                    }

                    // Cards and stay trackers are refreshed only while the feeds card has not
                    // reached the list top.
                    if (!isFeedsAtTop()) {
                        refreshCards(hasCommand, scrollCommand);
                    }
                    // Saved after any snap has been started, so the next idle compares against
                    // this offset.
                    lastTotalScroll = totalScroll;
                }
                // Starting a new touch scroll releases the avatar window.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    AvatarWindowManager.getInstance().release();
                }
                this.lastScrollState = scrollState;
            }
        };

        listView.setOnScrollListener(scrollListener);

        homePageLayout.setOnScrollListener(scrollListener);
        // Receives a fling's distance dy. If the fling would end inside the condition card (0 <
        // totalScroll + dy < conditionBottom), the end is moved to 0 for an upward fling or to
        // conditionBottom for a downward one; e.g. totalScroll 200, bottom 1200 and dy 500 would
        // end at 700, so the final Y becomes 1000 to land at 1200.
        homePageLayout.setScrollerFinalListener(new HomePageFrameLayout.ScrollerFinalListener() {
            @Override
            public void onFinalPosition(int startY, int dy) {
                if (conditionTop == 0 || conditionBottom == 0 || isSizeChanged) {
                    WeatherShorterAndInfoViewControl control = (WeatherShorterAndInfoViewControl) listAdapter.getControlByType(CardType.CONDITION);
                    if (control != null) {
                        int[] range = control.getScrollRange();
                        if (range != null) {
                            conditionTop = range[0];
                            conditionBottom = range[1];
                        }
                    }
                }

                if (conditionTop != 0 && conditionBottom != 0) {
                    int finalScroll = totalScroll + dy;
                    if (finalScroll > 0 && finalScroll < conditionBottom) {
                        if (dy < 0) {
                            homePageLayout.setFinalY(-totalScroll);
                        } else {
                            homePageLayout.setFinalY(conditionBottom - totalScroll);
                        }
                    }
                }
            }
        });
    }

    public void setHomePageCanScroll(boolean isCanScroll) {
        if (homePageLayout != null) homePageLayout.setCanScrroll(isCanScroll);
    }

    public void setIsCurrentFragment(boolean isCurrentFragment) {
        this.isCurrentFragment = isCurrentFragment;
    }

    /**
     * 请求显示位置权限
     */
    private void requestLocationPermission(TabWeatherFragment fragment) {
        fragment.requestLocationPermission();
    }

    /**
     * Start times of the section stay timers, 0 meaning not timing; each starts when its section
     * first counts as visible and is reported under LENGTH_OF_STAY with its own value once it no
     * longer does.
     */
    private long day15StayStart = 0L;
    private long hour24StayStart = 0L;
    private long indexStayStart = 0L;
    private long middleAdStayStart = 0L;
    private long bottomAdStayStart = 0L;

    /**
     * With isRefresh false (pause and hide) every running timer is reported and reset; with true
     * (show and resume) all are reset without reporting, so timing restarts at the next visibility
     * check.
     */
    private void recordStayTimes(boolean isRefresh) {
        if (!isRefresh) {
            if (day15StayStart != 0) {
                EventManager.getInstance().onEventWithDuration(EVENT_TAG.LENGTH_OF_STAY, "2", System.currentTimeMillis() - day15StayStart);
                day15StayStart = 0L;
            }
            if (hour24StayStart != 0) {
                EventManager.getInstance().onEventWithDuration(EVENT_TAG.LENGTH_OF_STAY, "1", System.currentTimeMillis() - hour24StayStart);
                hour24StayStart = 0L;
            }
            if (indexStayStart != 0) {
                EventManager.getInstance().onEventWithDuration(EVENT_TAG.LENGTH_OF_STAY, "3", System.currentTimeMillis() - indexStayStart);
                indexStayStart = 0L;
            }
            if (middleAdStayStart != 0) {
                EventManager.getInstance().onEventWithDuration(EVENT_TAG.LENGTH_OF_STAY, "5", System.currentTimeMillis() - middleAdStayStart);
                middleAdStayStart = 0L;
            }
            if (bottomAdStayStart != 0) {
                EventManager.getInstance().onEventWithDuration(EVENT_TAG.LENGTH_OF_STAY, "6", System.currentTimeMillis() - bottomAdStayStart);
                bottomAdStayStart = 0L;
            }
        } else {
            day15StayStart = 0L;
            hour24StayStart = 0L;
            indexStayStart = 0L;
            middleAdStayStart = 0L;
            bottomAdStayStart = 0L;
        }
    }

    /**
     * Called right after the presenter is created in initView; it fails fast because almost every
     * method dereferences the presenter.
     */
    private void checkPresenter() {
        if (presenter == null) {
            throw new IllegalStateException("mPresenter can nor be null,please init it in instancePresenter method");
        }
    }

    /**
     * The blur background and the plain background always receive the same alpha.
     */
    private void setBackgroundAlpha(TabWeatherFragment fragment, float alpha) {
        fragment.setBlurBGAlpha(alpha);
        fragment.setBgAlpha(alpha);
    }

    /**
     * Shows or hides the service card through its control; pause passes false and resume passes
     * true.
     */
    private void updateWeatherCard(boolean isVisible) {
        WeatherServiceCardViewControl cardControl = (WeatherServiceCardViewControl) listAdapter.getControlByType(CardType.WEATHER_CARD);
        if (cardControl != null) {
            cardControl.setCardVisible(isVisible);
        }
    }

    /**
     * 判断是否可以直接再次申请定位权限，否则引导去设置
     */
    private boolean hasPermissionRationale(String[] perms, TabWeatherFragment fragment) {
        boolean rationale = false;
        try {
            for (String permission : perms) {
                // For fine location, when app-op checking applies and the op mode equals 4,
                // returns true at once, which makes checkLocationPermission request the permission
                // rather than show the settings dialog.
                if (permission.equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)
                        && EasyPermissions.shouldCheckAppOps() && EasyPermissions.getAppOpMode(getActivity(),
                        EasyPermissions.toAppOpName(permission)) == 4) {
                    return true;
                }
                // Otherwise the result follows the fragment's rationale flag and stays true once
                // set by an earlier permission; exceptions are logged and the value reached so far
                // is returned.
                if (rationale || fragment.shouldShowRequestPermissionRationale(permission)) {
                    rationale = true;
                } else {
                    rationale = false;
                }
            }
        } catch (Exception e) {
            MJLogger.e(TAG, e);
        }
        return rationale;
    }

    /**
     * 清空List中所有的条目
     */
    private void clearListData() {
        // scrollToTop only posts its work, so the cards are already cleared when that scroll runs.
        scrollToTop(true);
        listAdapter.clearCards();
    }

    /**
     * 显示定位权限框
     */
    private void showLocationPermissionDialog() {
        // The message is the will-exit template filled with the permission's title and info
        // strings.
        String title = DeviceTool.getString(R.string.first_permission_location);
        String info = DeviceTool.getString(R.string.first_permission_location_info);
        String message = String.format(DeviceTool.getString(R.string.first_permission_will_exit), title, info);
        if (getActivity() != null) {
            // Only one location dialog is kept: a showing one is dismissed and the field is reused
            // for the new one.
            if (locationDialog != null && locationDialog.isShowing()) {
                locationDialog.dismiss();
            }
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_permission_setting, null);
            TextView titleTv = (TextView) view.findViewById(R.id.rational_text_title);
            TextView contentTv = (TextView) view.findViewById(R.id.rational_text_content);
            TextView positiveTv = (TextView) view.findViewById(R.id.rational_positive);
            TextView negativeTv = (TextView) view.findViewById(R.id.rational_negative);
            titleTv.setText(R.string.first_permission_can_not_run);
            contentTv.setText(message);
            positiveTv.setText(R.string.permission_go_setting);
            negativeTv.setText(R.string.action_cancel);
            locationDialog = new MJDialogDefaultControl.Builder(getActivity()).build();
            locationDialog.setContentView(view);
            // Neither back nor an outside touch closes it, so one of the two buttons has to be
            // used.
            locationDialog.setCancelable(false);
            locationDialog.setCanceledOnTouchOutside(false);

            positiveTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    locationDialog.dismiss();
                    openLocationSettings();
                    recordCityPromptSetting(2);
                }
            });
            // Cancel shows a toast, marks this city PERMISSION_FAIL on the tab fragment and shows
            // the status screen for code 7 through showLocationError.
            negativeTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    locationDialog.dismiss();
                    if (getActivity() != null) {
                        MJLogger.info(TAG, "location no perm dialog quit click");
                        ToastTool.showStringRes(R.string.permission_location_city_no_location);
                        TabWeatherFragment mTabWeatherFragment = getPresenter().getTabWeatherFragment(getActivity());
                        if (mTabWeatherFragment != null) {
                            mTabWeatherFragment.setCityState(getCityArea(), CITY_STATE.PERMISSION_FAIL);
                            showLocationError(7);
                        }

                    }
                    recordCityPromptSetting(1);
                }
            });
            if (getActivity() != null && !getActivity().isFinishing()) {
                locationDialog.show();
            }
        }
        // Logged even when there is no activity and no dialog was shown.
        EventManager.getInstance().onEvent(EVENT_TAG.SETTING_SHOWS);
    }

    /**
     * Reads the bottom ad's height; a hidden ad stores 0, and a missing control or view leaves the
     * previous value.
     */
    private void getBottomADHeight() {
        // 接下来处理底部广告
        WeatherBottomAdViewControl bottomAdControl = (WeatherBottomAdViewControl) listAdapter.getControlByType(CardType.BOTTOM_AD);
        if (bottomAdControl != null) {
            View view = bottomAdControl.getView();
            if (view != null) {
                if (view.getVisibility() == VISIBLE) {
                    bottomAdHeight = view.getHeight();
                } else {
                    bottomAdHeight = 0;
                }
            }
        }
    }

    /**
     * Same pattern as getBottomADHeight, but for the service card.
     */
    private void getCardHeight() {
        // 接下来处理服务卡片
        WeatherServiceCardViewControl bottomAdControl = (WeatherServiceCardViewControl) listAdapter.getControlByType(CardType.WEATHER_CARD);
        if (bottomAdControl != null) {
            View adView = bottomAdControl.getView();
            if (adView != null) {
                if (adView.getVisibility() == VISIBLE) {
                    serviceCardHeight = adView.getHeight();
                } else {
                    serviceCardHeight = 0;
                }
            }
        }
    }

    /**
     * Converts the 15-day strip's range into totalScroll coordinates by adding the condition card
     * height, e.g. range [300, 900] with weatherViewHeight 1200 gives top 1500, bottom 2100 and a
     * span of 600.
     */
    private void getDay15Max() {
        //处理15日天气的滚动范围
        WeatherForecastViewControl baseControl = (WeatherForecastViewControl) listAdapter.getControlByType(CardType.FORECAST_15_DAYS_24_HOURS);
        if (baseControl != null) {
            if (weatherViewHeight == 0) {
                getWeatherViewHeight();
            }
            int[] range = baseControl.getDay15ScrollRange();
            if (range != null) {
                day15Top = range[0] + weatherViewHeight;   //在15日条目头部的时候，条件卡片的底部滚动的距离
                day15Bottom = range[1] + weatherViewHeight;
                day15Range = range[1] - range[0];
            }
        }
    }

    /**
     * Returns the feeds card view only when the adapter has more than 3 items, the list is past
     * its second item and the view has a parent; a null result makes isFeedsAtTop return false and
     * checkFeedsTabVisible return early.
     */
    private View getFeedRootView() {
        if (null != listAdapter && listAdapter.getCount() > 3 && listView.getFirstVisiblePosition() > 1) {
            MJViewControl control = listAdapter.getControlByType(CardType.FEEDS_LIST);
            if (control != null && control.getView() != null && control.getView().getParent() != null) {
                return control.getView();
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns 1 unless this is the visible current-area page, the last adapter item is on screen
     * and the feeds view is attached. In that case a top above feedsThreshold still gives 1, and
     * otherwise the result is top / feedsThreshold + 2: with a threshold of 270 px, a top of 135
     * gives 2.5, a top of 0 gives 2, and a negative top gives less than 2, which calcTitleAlpha
     * turns into 0.
     */
    private float getFeedsAlpha() {
        float alpha = 1.0f;
        if (getVisibility() == VISIBLE && getPresenter().getCurrentArea() != null && getPresenter().getCurrentArea().equals(MJAreaManager.getCurrentArea())) {
            if (listView.getChildCount() > 0 && null != listAdapter && listAdapter.getCount() > 3 && listView.getLastVisiblePosition() == (listAdapter.getCount() - 1)) {
                MJViewControl control = listAdapter.getControlByType(CardType.FEEDS_LIST);
                if (control != null && control.getView() != null && ViewCompat.isAttachedToWindow(control.getView()) && control.getView().getParent() != null) {
                    View lastView = control.getView();
                    //Feeds滑动状态
                    if (lastView.getTop() > feedsThreshold) {
                        alpha = 1f;
                    } else {
                        alpha = ((float) lastView.getTop()) / feedsThreshold + 2.0f;
                    }
                }
            }
        }
        return alpha;
    }

    /**
     * Returns the top of the last laid-out child, used as the distance that brings the feeds to
     * the top; it needs at least one child.
     */
    private int getFeedsLast() {
        return listView.getChildAt(listView.getChildCount() - 1).getTop();
    }

    /**
     * 获取指数卡的高度
     */
    private void getIndexHeight() {
        MJViewControl index = (WeatherIndexViewControl) listAdapter.getControlByType(CardType.INDEX);
        if (index != null) {
            View view = index.getView();
            if (view != null) indexHeight = view.getHeight();
        }

    }

    /**
     * Stores the condition control's two-days height as the lower snap bound; nothing changes when
     * the control is missing.
     */
    private void getLowJudge() {
        WeatherShorterAndInfoViewControl control = (WeatherShorterAndInfoViewControl) listAdapter.getControlByType(CardType.CONDITION);
        if (control != null) lowJudgeOffset = control.getTwoDaysHeight();
    }

    private void getMiddleADHeight() {
        // 首先需要获取当前中广告的高度
        WeatherMiddleAdViewControl bottomAdControl = (WeatherMiddleAdViewControl) listAdapter.getControlByType(CardType.MIDDLE_AD);
        if (bottomAdControl != null) {
            View view = bottomAdControl.getView();
            if (view != null) {
                if (view.getVisibility() == VISIBLE) {
                    middleAdHeight = view.getHeight();
                } else {
                    middleAdHeight = 0;
                }
            }
        }
    }

    /**
     * When the list has no children the previous value is kept.
     */
    private void getTotalScroll() {
        if (listView != null) {
            int startPosition = listView.getFirstVisiblePosition();
            if (listView.getChildAt(0) != null) {
                //视窗顶部可见的位置距离坐标原点的距离
                totalScroll = listAdapter.getHeightBeforePosition(startPosition) - listView.getChildAt(0).getTop();
            }
        }
    }

    private void getWeatherViewHeight() {
        WeatherShorterAndInfoViewControl base = (WeatherShorterAndInfoViewControl) listAdapter.getControlByType(CardType.CONDITION);
        if (base != null) {
            View view = base.getView();
            if (view != null) {
                weatherViewHeight = view.getHeight();
            }
        }
    }

    /**
     * Tracks the 24-hour and 15-day strips. Their bounds are measured lazily when still 0; each
     * strip logs its show event on every call inside its window, but its timer starts only once.
     */
    private void recordStayDurations() {
        boolean is24hoursInEye = false;
        boolean is15daysInEye = false;

        //首先处理24小时天气的停留时间
        if (forecast24Top == 0)  //在上面拿不到的情况，必须另外取值
        {
            WeatherForecastViewControl baseControl = (WeatherForecastViewControl) listAdapter.getControlByType(CardType.FORECAST_15_DAYS_24_HOURS);
            if (baseControl != null) {
                if (weatherViewHeight == 0) {
                    getWeatherViewHeight();
                }
                int[] range = baseControl.getHour24ScrollRange();
                if (range != null) {
                    forecast24Top = range[0] + weatherViewHeight;
                    forecastRange = range[1] - range[0];
                }
            }
        }

        // The 15-day bounds are fetched lazily as well, through getDay15Max.
        if (day15Top == 0 || day15Bottom == 0) {
            getDay15Max();
        }

        //24小时天气预报

        if (forecast24Top != 0 && weatherViewHeight != 0 && totalScroll <= forecast24Top && totalScroll >= forecast24Top - (weatherViewHeight - forecastRange)) {
            // The 24-hour window runs from forecast24Top - (weatherViewHeight - forecastRange) up
            // to forecast24Top; e.g. top 1500, height 1200 and span 400 give 700..1500.
            is24hoursInEye = true;
            EventManager.getInstance().onEvent(EVENT_TAG.WEATHER_24HOUR_SHOW);
            if (0L == hour24StayStart) hour24StayStart = System.currentTimeMillis();
        }

        //15日天气预报

        if (day15Top != 0 && weatherViewHeight != 0 && totalScroll <= day15Top && totalScroll >= day15Top - (weatherViewHeight - day15Range)) {
            // The 15-day strip uses the same window shape, built from day15Top and day15Range.
            is15daysInEye = true;
            EventManager.getInstance().onEvent(EVENT_TAG.WEATHER_15DAYS_SHOW);
            if (0L == day15StayStart) day15StayStart = System.currentTimeMillis();
        }

        // A timer is reported with its elapsed ms and reset only after its strip has left the
        // window.
        if (!is15daysInEye && day15StayStart != 0) {
            EventManager.getInstance().onEventWithDuration(EVENT_TAG.LENGTH_OF_STAY, "2", System.currentTimeMillis() - day15StayStart);
            day15StayStart = 0L;
        }

        if (!is24hoursInEye && hour24StayStart != 0) {
            EventManager.getInstance().onEventWithDuration(EVENT_TAG.LENGTH_OF_STAY, "1", System.currentTimeMillis() - hour24StayStart);
            hour24StayStart = 0L;
        }
    }

    /**
     * Times how long the index card stays visible, using the card's position in the list and its
     * top within the list.
     */
    private void recordIndexStay() {
        boolean isIndexVisible = false;
        MJWhetherViewControl indexControl = listAdapter.getControlByType(CardType.INDEX);
        if (indexControl != null) {
            View iv = indexControl.getView();
            if (iv != null) {
                int viewHeight = iv.getHeight();
                if (viewHeight != 0) {
                    int localTop = iv.getTop();
                    int pos = indexControl.getPosition();
                    if (listView.getFirstVisiblePosition() <= pos && listView.getLastVisiblePosition() >= pos) {
                        // Visible means the index top lies between feedsTopLimit and its own
                        // height plus the tab bar height, e.g. limit 330, height 500 and tab bar
                        // 150 give 330..650.
                        if (feedsTopLimit <= localTop && localTop <= viewHeight + tabBarHeight) {
                            isIndexVisible = true;
                            EventManager.getInstance().onEvent(EVENT_TAG.WEATHER_INDEX_SHOW);
                            if (0L == indexStayStart) indexStayStart = System.currentTimeMillis();
                        }
                    }
                }
            }
        }

        if (!isIndexVisible && indexStayStart != 0) {
            EventManager.getInstance().onEventWithDuration(EVENT_TAG.LENGTH_OF_STAY, "3", System.currentTimeMillis() - indexStayStart);
            indexStayStart = 0L;
        }
    }

    /**
     * Runs on each handled idle: resets the stored scroll position, updates the feeds entrance
     * event, the service card, all stay trackers and the condition card, then refreshes alpha.
     */
    private void refreshCards(boolean isMove, int delta) {
        processPrefer.setWeatherScrollPosition(-1);
        //记录停留时间
        recordStayDurations();
        checkFeedsEntrance();
        updateServiceCard(true);
        recordIndexStay();
        recordAdStay();
        updateConditionScroll();
        // After a snap with a positive delay, alpha is recomputed once that delay has passed, from
        // the list's new first position; otherwise it is recomputed at once from the cached
        // position.
        if (isMove && delta > 0) {
            //延时后再刷新透明度
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (listView != null) {
                        updateScrollAlpha(listView.getFirstVisiblePosition(), true);
                    }
                }
            }, delta);

        } else {
            updateScrollAlpha(firstVisiblePosition, true);
        }
        // The forced visible-range update runs only when no snap was started.
        if (!isMove) {
            listAdapter.applyVisibleRangeForced(firstVisiblePosition, lastVisiblePosition, isFeedsVisible);
        }

        // A higher first-visible index than at the gesture's start logs the slide-up event with a
        // JSON property, a lower one logs slide-down, both carrying the new index; an equal index
        // logs nothing and keeps the pending start.
        if (pendingScrollPosition >= 0 && lastFirstVisible != pendingScrollPosition) {
            try {
                if (lastFirstVisible > pendingScrollPosition) {
                    JSONObject args = new JSONObject();
                    args.put("property1", "0");
                    EventManager.getInstance().logEventWithJson(EVENT_TAG.WEATHER_SLIDE_TO_UP, String.valueOf(lastFirstVisible), args);
                } else {
                    EventManager.getInstance().onEventWithValue(EVENT_TAG.WEATHER_SLIDE_TO_DOWN, String.valueOf(lastFirstVisible));
                }
            } catch (Exception e) {
                MJLogger.e(TAG, e);
            }
            pendingScrollPosition = -1;
        }
    }

    /**
     * Skipped until day15Bottom is known, because both ad windows are offsets from it.
     */
    private void recordAdStay() {

        if (day15Bottom == 0) return;
        boolean isMid = false;
        boolean isBottom = false;

        getMiddleADHeight();
        getBottomADHeight();
        getCardHeight();  //底部的服务卡片也需要获取
        getIndexHeight();

        //首先处理的是中广告的停留时间

        if (middleAdHeight != 0 && totalScroll <= day15Bottom && totalScroll >= (day15Bottom - (weatherViewHeight - middleAdHeight))) {
            // The middle ad window ends at day15Bottom and reaches weatherViewHeight -
            // middleAdHeight below it, e.g. bottom 2100, height 1200 and ad 300 give 1200..2100.
            isMid = true;
            if (0L == middleAdStayStart) middleAdStayStart = System.currentTimeMillis();
        }

        // The bottom ad comes after the middle ad, service card and index, so its window ends at
        // day15Bottom plus those heights; a hidden one adds 0.
        if (bottomAdHeight != 0 && totalScroll <= (day15Bottom + middleAdHeight + serviceCardHeight + indexHeight) && totalScroll >= (day15Bottom + middleAdHeight + serviceCardHeight + indexHeight - (weatherViewHeight - bottomAdHeight))) {
            isBottom = true;
            if (0L == bottomAdStayStart) bottomAdStayStart = System.currentTimeMillis();
        }

        if (!isMid && middleAdStayStart != 0) {
            EventManager.getInstance().onEventWithDuration(EVENT_TAG.LENGTH_OF_STAY, "5", System.currentTimeMillis() - middleAdStayStart);
            middleAdStayStart = 0L;
        }

        if (!isBottom && bottomAdStayStart != 0) {
            EventManager.getInstance().onEventWithDuration(EVENT_TAG.LENGTH_OF_STAY, "6", System.currentTimeMillis() - bottomAdStayStart);
            bottomAdStayStart = 0L;
        }
    }

    /**
     * 设置头像透明度
     */
    private void setAvatarAlpha(float alpha) {
        // Values outside 0..1, such as -1 from a pull-down or feeds values of 2..3, are ignored.
        if (0 <= alpha && alpha <= 1) {
            avatarAlpha = alpha;
            if (listAdapter.getConditionControl() != null) {
                listAdapter.getConditionControl().setAlpha(alpha);
            }
            getPresenter().getTabWeatherFragment(getActivity()).setAvatarAlpha(alpha);
        }
    }

    private void setTitleAdAlpha(float alpha) {
        getPresenter().getTabWeatherFragment(getActivity()).setTitleAdAlpha(alpha);
    }

    /**
     * 计算标题透明度
     */
    private float calcTitleAlpha(int firstVisibleItem, int itemTop) {
        // A first child pushed below the top (a pull-down) returns -1, which updateScrollAlpha
        // passes only to the title bar.
        if (itemTop > 0) {
            return -1;
        }

        float alpha = 0;
        if (firstVisibleItem == 0) {
            ListView absListView = this.listView;
            // A missing list or child, or a zero measured height, counts as fully opaque.
            if (absListView == null || listView.getChildAt(0) == null) {
                return 1;
            }
            int listMeasureHeight = this.listView.getChildAt(0).getMeasuredHeight();
            if (listMeasureHeight == 0) {
                return 1;
            }

            //根据首个条目滚出的比例估算标题的Alpha值
            alpha = 1 - Math.abs((itemTop / (float) (this.listView.getChildAt(0).getMeasuredHeight() - titleBarOffset)));
        } else {
            // Beyond the first item only the feeds band of 2..3 keeps its value; anything else
            // becomes 0.
            alpha = getFeedsAlpha();
            if (alpha < 2) {
                alpha = 0;
            }
        }

        // Clamps the first-item case once its item has scrolled beyond height minus
        // titleBarOffset.
        if (alpha < 0) {
            alpha = 0;
        }
        return alpha;
    }

    /**
     * Runs inside initView, so the tab weather fragment must already be reachable from the
     * activity when the view is inflated.
     */
    private void initAdapter() {
        FragmentManager manager = getPresenter().getTabWeatherFragment(getActivity()).getChildFragmentManager();
        listAdapter = new WeatherListAdapter(getActivity(), manager, getPresenter(), getCityArea());
        listView.setAdapter(listAdapter);
        returnTopView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTop(true);
            }
        });
    }


    //-----------------------public method-----------------------------

    @Override
    public void showLocationClosedDialog() {
        if (getActivity() == null) {
            return;
        }
        // Shown once per view instance; the flag is set even when the activity was finishing and
        // show() was skipped.
        if (isLocationDialogShown) {
            return;
        }
        if (locationDialog != null && locationDialog.isShowing()) {
            locationDialog.dismiss();
        }
        MJDialogDefaultControl.Builder builder = new MJDialogDefaultControl.Builder(getActivity());
        builder.setTitleRes(R.string.location_closed);
        builder.setMessageRes(R.string.location_closed_notice);
        builder.setNegativeTextRes(android.R.string.cancel);
        builder.setPositiveTextRes(R.string.open_location_setting);
        builder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which) {
                dialog.dismiss();
                // Opens the system location settings in a new task only when an activity resolves
                // the intent; no resolver, or a failed start, falls through to a long toast.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ComponentName componentName = intent.resolveActivity(getActivity().getPackageManager());
                if (componentName != null) {
                    try {
                        intent.setComponent(componentName);
                        getActivity().startActivity(intent);
                        return;
                    } catch (Throwable e) {
                        MJLogger.e(TAG, e);
                    }
                }
                Toast.makeText(getActivity(), R.string.open_location_setting_failed, Toast.LENGTH_LONG).show();
            }
        });
        builder.setCancelable(false);
        builder.setCanceledOnTouchOutside(false);
        locationDialog = builder.build();
        if (getActivity() != null && !getActivity().isFinishing()) {
            locationDialog.show();
        }
        isLocationDialogShown = true;
    }

    /**
     * True once the feeds card's top reaches or passes the list top; false while the feeds view is
     * not available.
     */
    public boolean isFeedsAtTop() {
        View view = getFeedRootView();
        if (view == null) return false;
        return view.getTop() <= 0;
    }

    @Override
    public void showLocationAccuracyDialog(boolean isLocationFailedWifi) {
        if (getActivity() == null) {
            return;
        }
        // The Wi-Fi failure variant is always shown; the low-accuracy variant is skipped while the
        // warning flag is set.
        if (!isLocationFailedWifi && isLocationWarningShown) {
            return;
        }
        if (locationDialog != null && locationDialog.isShowing()) {
            locationDialog.dismiss();
        }
        MJDialogDefaultControl.Builder builder = new MJDialogDefaultControl.Builder(getActivity());
        if (isLocationFailedWifi) {
            builder.setTitleRes(R.string.location_failed_wifi_closed);
            builder.setMessageRes(R.string.location_failed_wifi_closed_notice);
        } else {
            builder.setTitleRes(R.string.location_accuracy_low);
            builder.setMessageRes(R.string.location_accuracy_low_notice);
        }
        builder.setNegativeTextRes(android.R.string.cancel);
        builder.setPositiveTextRes(R.string.location_accuracy_open_setting);
        builder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which) {
                dialog.dismiss();
                // Uses the same resolve-then-toast fallback as the location-closed dialog, but for
                // the Wi-Fi settings screen.
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ComponentName componentName = intent.resolveActivity(getActivity().getPackageManager());
                if (componentName != null) {
                    try {
                        intent.setComponent(componentName);
                        getActivity().startActivity(intent);
                        return;
                    } catch (Throwable e) {
                        MJLogger.e(TAG, e);
                    }
                }
                Toast.makeText(getActivity(), R.string.location_accuracy_open_failed, Toast.LENGTH_LONG).show();
            }
        });
        builder.setCancelable(false);
        builder.setCanceledOnTouchOutside(false);
        locationDialog = builder.build();
        if (getActivity() != null && !getActivity().isFinishing()) {
            locationDialog.show();
        }
    }

    public boolean isLoadFailed() {
        return isLoadFailed;
    }

    /**
     * Based on the last computed totalScroll, not on a fresh measurement.
     */
    public boolean isListAtTop() {
        return totalScroll == 0;
    }

    public boolean isScrolling() {
        return scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    }

    /**
     * True only when the tab fragment reports UPDATE for this page's area; no presenter, no
     * fragment or a null state gives false.
     */
    public boolean isCityUpdating() {
        if (getPresenter() != null) {
            TabWeatherFragment mTabWeatherFragment = getPresenter().getTabWeatherFragment(getActivity());
            CITY_STATE mCityState = null;
            if (mTabWeatherFragment != null) {
                mCityState = mTabWeatherFragment.getCityState(getCityArea());
            }
            if (mCityState != null && mCityState == CITY_STATE.UPDATE) {
                return true;
            }
        }
        return false;
    }

    public void openLocationSettings() {
        if (getActivity() != null) {
            NavigationManager.openPermissionSetting(getActivity(), 111);
        }
    }

    /**
     * Treats the page as idle and recomputes offset, first position and alpha when a scroll was
     * left unfinished or the user never scrolled this page.
     */
    public void restoreScrollState() {
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                || !isUserScrolling) {
            scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
            getTotalScroll();
            firstVisiblePosition = listView.getFirstVisiblePosition();
            updateScrollAlpha(firstVisiblePosition, true);
        }
    }

    public void checkFeedsTabVisible() {
        // Only the current, attached and visible page whose feeds card and indicator are present
        // is checked.
        if (!isCurrentFragment) {
            return;
        }

        if (!isAttached) {
            return;
        }

        if (getVisibility() != VISIBLE) {
            return;
        }

        View location = getFeedRootView();
        if (location == null) {
            return;
        }
        View tab = location.findViewById(R.id.indicator);
        if (tab == null) {
            return;
        }
        int[] pos = new int[2];
        tab.getLocationOnScreen(pos);
        // The indicator counts as shown when its screen y is above the screen height minus the
        // bottom tab bar and 40sp, e.g. 2000 - 150 - 120 = 1730; showing logs the new-tab event
        // once and starts timing, and otherwise any running timing is reported.
        final float showThreshold = DeviceTool.getScreenHeight() - DeviceTool.getDimension(R.dimen.main_fragment_tab_height) - DeviceTool.spToPx(40);
        if (pos[1] < showThreshold) {
            if (!isFeedsTabReported) {
                isFeedsTabReported = true;
                EventManager.getInstance().onEvent(EVENT_TAG.FEEDS_CATEGORYL_NEW_TAB);
            }
            if (feedsTabStartTime == 0) {
                feedsTabStartTime = System.currentTimeMillis();
            }
        } else {
            recordFeedsDuration();
        }
    }

    @Override
    public void updateCards(List<BaseCard> cards) {
        if (listAdapter != null) {
            listAdapter.setCards(cards);
        }
    }

    @Override
    public boolean hasContent() {

        boolean hasAnyData = listAdapter != null && !listAdapter.isEmpty();
        // 即使无网也有缓存数据
        return hasCachedData || hasAnyData;
    }

    public void initView(Context context) {
        // Attaches the inflated layout directly to this view, so setUpOnCreateView can look its
        // children up.
        View rootView = LayoutInflater.from(context).inflate(R.layout.fragment_weather_list_layout, this, true);
        setLightMode(true);
        setOnRetryClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                retryLoad();
            }
        });

        // The delegate creates a SingleStatusLoadingImpl for loading, and its status load is then
        // replaced with one that drives this layout.
        statusDelegate = new AbsStatusViewDelegate(getContext()) {
            @Override
            protected IStatusLoad createStatusLoad() {
                return new SingleStatusLoadingImpl(WeatherPageView.this.getContext());
            }
        };
        statusDelegate.setStatusLoad(new MultipleStatusLayoutImpl(this));

        // The presenter must exist and have run onCreate before setUpOnCreateView, because
        // initAdapter asks it for the tab fragment and the area.
        presenter = new WeatherPagePresenter(this);
        checkPresenter();
        getPresenter().onCreate();
        setUpOnCreateView(rootView);
        // onFinishInflate is called here by hand once all views are wired up.
        super.onFinishInflate();
    }

    /**
     * Re-reads the visible range and hands it to the adapter along with the pending-scroll flag,
     * refreshes the title, shows the service card and restarts every stay timer without reporting.
     */
    public void onPageResume() {
        isAttached = true;
        if (listAdapter != null) {
            if (listView != null) {
                firstVisiblePosition = listView.getFirstVisiblePosition();
                lastVisiblePosition = listView.getLastVisiblePosition();
            }
            listAdapter.updateVisibleRangeWithFlag(firstVisiblePosition, lastVisiblePosition, isScrollPending);
        }

        updateTitleVisibility();

        feedsTabStartTime = 0;
        recordStayTimes(true);
        updateWeatherCard(true);
    }

    @Override
    public void showNotifyDialogIfNeeded() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        MainFragment mainFragment = getPresenter().getMainFragment(activity);
        // Only prompts while the main fragment is on the weather tab.
        if (mainFragment == null || mainFragment.getCurrentTab() != TAB_TYPE.WEATHER_TAB) {
            return;
        }
        NotifyPreference notifyPreference = NotifyPreference.getInstance(activity);
        if (notifyPreference == null) {
            return;
        }
        // With the switch on, the prompt needs system notifications enabled and appears only until
        // hasShowedCloseNotify is set.
        if (notifyPreference.isNotifyWeatherSwitch()) {
            if (!PushDeviceTool.isNotificationEnabled()) {
                return;
            }
            if (notifyPreference.hasShowedCloseNotify()) {
                return;
            }
        } else {
            // With the switch off, it waits until at least the configured interval has passed
            // since the last stamp; a stamp later than now blocks it.
            long lastShotTime = notifyPreference.getNotifyDialogShotTime();
            long currentTime = System.currentTimeMillis();
            if (currentTime < lastShotTime) {
                return;
            }
            if (currentTime - lastShotTime < PushDeviceTool.getNotifyDialogInterval()) {
                return;
            }
        }
        if (notifyDialog != null && notifyDialog.isShowing()) {
            notifyDialog.dismiss();
        }
        MJDialogDefaultControl.Builder builder = new MJDialogDefaultControl.Builder(activity);
        if (notifyPreference.isNotifyWeatherSwitch()) {
            builder.setTitleRes(R.string.notify_dialog_title);
            builder.setMessageRes(R.string.notify_dialog_content);
        } else {
            builder.setTitleRes(R.string.notify_dialog_title_closed);
            builder.setMessageRes(R.string.notify_dialog_content_closed);
        }
        builder.setNegativeTextRes(R.string.notify_dialog_close);
        builder.setNegativeCallback((dialog, action) -> onNotifyDialogLater(notifyPreference, dialog, action));
        builder.setPositiveTextRes(R.string.notify_dialog_enable);
        builder.setPositiveCallback((dialog, action) -> onNotifyDialogEnable(notifyPreference, dialog, action));
        builder.setCancelable(false);
        builder.setCanceledOnTouchOutside(false);
        notifyDialog = builder.build();
        if (getActivity() != null && !getActivity().isFinishing()) {
            notifyDialog.show();
            // The first showing only sets hasShowedCloseNotify; later showings stamp the time used
            // by the interval check.
            if (notifyPreference.hasShowedCloseNotify()) {
                notifyPreference.setNotifyDialogShotTime(System.currentTimeMillis());
            } else {
                notifyPreference.setHasShowedCloseNotify(true);
            }
        }
    }

    /**
     * Clears isAttached and any pending scroll, passes the adapter an empty range (first after
     * last), reports feeds and section stay times, hides the service card and releases this city's
     * card layout.
     */
    public void onPagePause() {
        isAttached = false;
        isScrollPending = false;
        if (listAdapter != null) {
            listAdapter.updateVisibleRange(1, 0);
        }
        recordFeedsDuration();
        recordStayTimes(false);
        updateWeatherCard(false);
        MainPageCardManager.INSTANCE.releaseCardLayout(getCityArea());
    }

    /**
     * Like onPagePause, but leaves the adapter range and the card layout alone and updates the
     * service card with isTabBtnClick false.
     */
    public void onPageHide() {
        isAttached = false;
        recordFeedsDuration();
        recordStayTimes(false);
        updateServiceCard(false);
    }

    /**
     * Gives the presenter and adapter the new area first, then refreshes the scene or clears the
     * list depending on existing weather, loads cached data, shows loading only when needed and
     * finally requests a refresh if this is the current area.
     */
    public void bindCityInfo(AreaInfo areaInfo, boolean isCurrentLocation) {
        MJLogger.info(TAG, "WeatherPageView bindingCityID :" + areaInfo);
        getPresenter().setCurrentArea(areaInfo);
        listAdapter.setAreaInfo(areaInfo); // 绑定城市
        if (listView.getAdapter() != listAdapter) {
            listView.setAdapter(listAdapter);
        }

        Weather weather = getPresenter().getWeather();
        if (weather != null) {
            //天气不空才刷新单例的天气条件数据
            MJSceneManager.getInstance().switchScreenDefault(weather.mDetail.mCondition.mIcon, weather.mDetail.isDay());
            if (isLoadFailed()) {
                showContentView();
            }

        } else {
            // A non-location city without weather is cleared, while the location city is always
            // cleared below, even when weather exists.
            if (!isCurrentLocation) {
                clearListData();
            }
        }

        if (isCurrentLocation) {
            clearListData();
        }

        // 如果有缓存数据则显示缓存数据
        hasCachedData = getPresenter().loadWeatherData();
        // 只有在真正无数据时候才显示loading，有缓存数据时静默更新
        if (!hasContent() || (!hasCachedData && isCurrentLocation)) {
            // Loading appears when there is no content at all, or for the location city whenever
            // nothing was cached.
            showLoading(getContext().getString(R.string.loading), 1000);
        }
        loadWeatherIfNeeded();
    }

    /**
     * Resets the feeds and section timers; on later shows it also re-syncs the service card with a
     * fresh offset.
     */
    public void onPageShow(boolean isFirst) {
        isAttached = true;
        feedsTabStartTime = 0;
        recordStayTimes(true);
        if (!isFirst) {
            updateServiceCard(true);
        }
    }

    /**
     * With the feeds card at the top the tab fragment shows its feeds title and the feed-show
     * event is logged on every such call; the bottom ad visibility is reset only when the fragment
     * was not already in feeds mode. Exceptions are logged, not thrown.
     */
    public void updateTitleVisibility() {
        if (getVisibility() == VISIBLE) {
            try {
                TabWeatherFragment fragment = null;
                WeatherPagePresenter presenter = getPresenter();
                if (presenter != null) {
                    fragment = getPresenter().getTabWeatherFragment(getActivity());
                }
                if (fragment == null) {
                    return;
                }
                if (!isFeedsAtTop()) {
                    isFeedsVisible = false;
                    fragment.showTitle(false);
                } else {
                    isFeedsVisible = true;
                    if (!fragment.getIsFeeds()) {
                        listAdapter.resetBottomAdVisibility(); // 从普通态切换至feeds
                    }
                    fragment.showTitle(true);
                    EventManager.getInstance().onEvent(EVENT_TAG.WEATHER_FEED_SHOW);
                }
            } catch (Exception e) {
                MJLogger.e(TAG, e);
            }
        }
    }

    /**
     * Copies another page's position onto this one and is ignored when called with itself; an
     * alpha from calcTitleAlpha outside 0..1 leaves the avatar unchanged.
     */
    public void syncScrollPosition(WeatherPageView view, int firstVisibleItem,
                                   int topMargin) {
        if (this != view && listView != null) {
            isUserScrolling = true;
            listView.setSelectionFromTop(firstVisibleItem, topMargin);
            getTotalScroll();
            setAvatarAlpha(calcTitleAlpha(firstVisibleItem, topMargin));
        }
    }

    /**
     * Runs the same feeds-completion scroll as the idle handler, for callers outside a scroll.
     */
    public void updateFeedsAlphaOnce() {
        if (getFeedsAlpha() > 2 && getFeedsAlpha() < 3) {
            homePageLayout.startFinalScroll(getFeedsLast(), 2f);//滚动条拉到最底部
        }
    }

    /**
     * Recomputes alpha from the current first position without syncing other pages, then re-syncs
     * the service card.
     */
    public void refreshScrollState() {
        firstVisiblePosition = listView.getFirstVisiblePosition();
        updateScrollAlpha(firstVisiblePosition, false);
        updateServiceCard(true);
    }

    /**
     * Callback from the frame layout that replays an idle state, so snapping and card refresh run
     * without a real list state change.
     */
    @Override
    public void onAbsorbCheck() {
        if (scrollListener != null && listView != null) {
            scrollListener.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        }
    }

    //定位失败重新显示导致MainFragment的bug,所以判断自身是否显示再showError
    @Override
    public void showLocationError(final int errorStatus) {
        if (getVisibility() == View.VISIBLE
                && getActivity() != null) {
            // The failure flag is set before the screen is chosen; other codes set it but show no
            // new screen.
            isLoadFailed = true;
            // 14: 定位关闭, 7: 无定位权限, 2: 定位失败
            switch (errorStatus) {
                case 14:
                    showStatusAction(R.drawable.location_exception_light, getResources().getString(R.string.weather_update_location_close), "", getResources().getString(R.string.click_retry), new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            retryLoad();
                        }
                    });
                    break;
                case 7:
                    showStatusAction(R.drawable.location_exception_light, getResources().getString(R.string.weather_update_location_per), "", getResources().getString(R.string.click_retry), new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            retryLoad();
                        }
                    });
                    break;
                case 2:
                    showStatusAction(R.drawable.location_exception_light, getResources().getString(R.string.weather_update_location_fail), "", getResources().getString(R.string.click_retry), new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            retryLoad();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Moves the frame layout's final Y by the last child's top, the same distance used to bring
     * the feeds up.
     */
    public void scrollToFeedsEnd() {
        if (homePageLayout != null && listView != null && listView.getChildCount() > 0) {
            homePageLayout.setFinalY(listView.getChildAt(listView.getChildCount() - 1)
                    .getTop());
        }
    }

    /**
     * Posted to the list, and only when animation is requested. It sets the frame layout's final Y
     * to three times the negative totalScroll and resets the visible range to items 0..1 with
     * isScrollPending set.
     */
    public void scrollToTop(boolean enableAnimation) {
        if (listView != null && enableAnimation) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    homePageLayout.setFinalY(-totalScroll * 3);
                    firstVisiblePosition = 0;
                    lastVisiblePosition = 1;
                    if (listAdapter != null) {
                        isScrollPending = true;
                        listAdapter.updateVisibleRange(firstVisiblePosition, lastVisiblePosition);
                    }
                }
            });
        }
    }

    @Override
    public void showNoLocationPermissionDialog() {
        // Replaces any showing location dialog, and shows nothing when there is no activity.
        if (getActivity() == null) {
            return;
        }
        if (locationDialog != null && locationDialog.isShowing()) {
            locationDialog.dismiss();
        }
        MJDialogDefaultControl.Builder builder = new MJDialogDefaultControl.Builder(getActivity());
        builder.setTitleRes(R.string.no_location_permission);
        builder.setMessageRes(R.string.no_location_permission_notice);
        builder.setNegativeTextRes(R.string.cancel);
        builder.setNegativeCallback(new MJDialogDefaultControl.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which) {
                dialog.dismiss();
                EventManager.getInstance().onEventWithValue(EVENT_TAG.CANCEL_OPEN_CLICK, "1");
            }
        });
        builder.setPositiveTextRes(R.string.open_location_permission);
        builder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which) {
                dialog.dismiss();
                // The positive button opens an in-app browser page titled with the how-to string;
                // both buttons log their choice under CANCEL_OPEN_CLICK.
                Intent intent = new Intent(getActivity(), BrowserActivity.class);
                intent.putExtra("title", getActivity().getResources().getString(R.string.how_open_location_permission));
                intent.putExtra("target_url", "http://cdn.weatherapp.example/webpush/h5/app/position/position04.html");
                getActivity().startActivity(intent);
                EventManager.getInstance().onEventWithValue(EVENT_TAG.CANCEL_OPEN_CLICK, "2");
            }
        });
        builder.setCancelable(false);
        builder.setCanceledOnTouchOutside(false);
        locationDialog = builder.build();
        if (getActivity() != null && !getActivity().isFinishing()) {
            locationDialog.show();
        }
    }

    @Override
    public void dealRequestError(MJException exception) {
        // Acts only while visible with an activity. Two codes get the no-network-style action
        // screen, three get the generic error view, one gets the no-data message and all others
        // get the no-network view; every retry goes to retryLoad.
        if (getVisibility() == View.VISIBLE && getActivity() != null) {
            isLoadFailed = true;
            switch (exception.getCode()) {
                case 1001:
                case 1002:
                    showStatusAction(R.drawable.view_icon_no_network_light, getResources().getString(R.string.network_unaviable), "", getResources().getString(R.string.click_retry), new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            retryLoad();
                        }
                    });
                    break;
                case 600:
                case 601:
                case 602:
                    showErrorListener(new OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            retryLoad();
                        }
                    });
                    break;
                case 603:
                    showStatusAction(R.drawable.view_icon_no_network_light, getResources().getString(R.string.server_no_data), "", getResources().getString(R.string.click_retry), new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            retryLoad();
                        }
                    });
                    break;
                default:
                    showNoNetworkListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            retryLoad();
                        }
                    });
                    break;
            }
        }
    }

    @Override
    public void dealResponseResult(IResult result, boolean isFinish) {
        // The result's description is shown as a toast only when the request has finished.
        if (isFinish) {
            ToastTool.showMessage(result.getDesc());
        }
    }

    @Override
    public void refreshAdPositions() {
        // Ad positions reload only for the current page.
        if (listAdapter != null && isCurrentFragment) {
            listAdapter.loadAdPositions();
        }
    }

    /**
     * Unlike bindCityInfo, this leaves the adapter's area and the scene alone, always clears the
     * list and shows loading whenever nothing was cached.
     */
    public void clearCurrDataSetLoading(AreaInfo areaInfo) {
        MJLogger.info(TAG, "WeatherPageView clearCurrDataSetLoading :" + areaInfo);
        getPresenter().setCurrentArea(areaInfo);
        clearListData();
        // 如果有缓存数据则显示缓存数据
        hasCachedData = getPresenter().loadWeatherData();
        // 只有在真正无数据时候才显示loading，有缓存数据时静默更新
        if (!hasCachedData) {
            showLoading(getContext().getString(R.string.loading), 1000);
        }
        loadWeatherIfNeeded();
    }

    public void expandConditionCard() {
        MJViewControl control = (WeatherShorterAndInfoViewControl) listAdapter.getControlByType(CardType.CONDITION);
        if (control != null && control.getView() != null && control.getView() instanceof WeatherAndShortView) {
            ((WeatherAndShortView) control.getView()).showUserGuideIfNeeded(true);
        }
    }

    /**
     * Null when the view was inflated with a non-Activity context, which makes the dialogs, the
     * notify prompt and the error screens return early.
     */
    public Activity getActivity() {
        if (getContext() instanceof Activity) {
            return (Activity) getContext();
        } else {
            return null;
        }
    }

    public AreaInfo getCityArea() {
        return getPresenter().getCurrentArea();
    }

    /**
     * Prefers the tab fragment's activity and falls back to this view's own context cast to an
     * Activity.
     */
    @Override
    public Context getMJContext() {
        Fragment weatherFragment = getPresenter().getTabWeatherFragment(getActivity());
        if (weatherFragment != null) {
            return weatherFragment.getActivity();
        }
        return getActivity();
    }

    public WeatherPagePresenter getPresenter() {
        return presenter;
    }

    /**
     * Passes scrollability and the last known visible range to the adapter's ad visibility; attach
     * enables it and detach disables it.
     */
    public void setCardsScrollable(boolean isScrollable) {
        if (null != listAdapter) {
            listAdapter.updateAdsVisibility(isScrollable, firstVisiblePosition, lastVisiblePosition);
        }
    }

    public void collapseConditionCard() {
        WeatherShorterAndInfoViewControl control = (WeatherShorterAndInfoViewControl) listAdapter.getControlByType(CardType.CONDITION);
        if (control != null) {
            control.refreshTop();
        }
    }

    @Override
    public void hideLoading(ILoadingCallback callback) {
        if (statusDelegate != null) {
            statusDelegate.hideLoading(callback);
        }
    }

    @Override
    public void hideLoading() {
        if (statusDelegate != null) {
            statusDelegate.hideLoading();
        }
    }

    @Override
    public void showLoading() {
        if (statusDelegate != null) {
            statusDelegate.showLoading();
        }
    }

    @Override
    public void showLoading(long minLoading) {
        if (statusDelegate != null) {
            statusDelegate.showLoading(minLoading);
        }
    }

    @Override
    public void showLoading(@StringRes int resId, long minLoading) {
        if (statusDelegate != null) {
            statusDelegate.showLoading(resId, minLoading);
        }
    }

    /**
     * Only releases the adapter's share bitmaps.
     */
    public void notifyCardsChanged() {
        if (listAdapter != null) {
            listAdapter.destroyShareBitmaps();
        }
    }

    public void updateTitleAndBg() {
        if (getPresenter() != null) {
            TabWeatherFragment weatherFragment = getPresenter().getTabWeatherFragment(getActivity());
            if (weatherFragment != null) {
                weatherFragment.updateTitleAndBg();
            }
        }
    }

    public void refreshAllCards() {
        if (listAdapter != null) listAdapter.ensureAdCards();
        updateTitleAndBg();
    }

    /**
     * While waiting for a weather update, it only marks a pending card update on the presenter,
     * and only when info is this page's area; otherwise it refreshes the condition card's module
     * at once with info.
     */
    public void updateWeatherCardInfo(AreaInfo info, boolean isWaitForWeatherUpdate) {
        if (isWaitForWeatherUpdate) {
            if (info != null && info.equals(getPresenter().getCurrentArea())) {
                MJLogger.info(TAG, "updateWeatherCard wait for weather update done info:" + info);
                getPresenter().markWeatherCardUpdatePending();
            }
        } else {
            WeatherShorterAndInfoViewControl control = (WeatherShorterAndInfoViewControl) listAdapter.getControlByType(CardType.CONDITION);
            if (control != null && control.getView() != null && control.getView() instanceof WeatherAndShortView) {
                ((WeatherAndShortView) control.getView()).refreshCardModule(info);
            }
        }
    }

    public void requestWeatherUpdate(boolean isFirstLoad, WeatherUpdater.UPDATE_TYPE updateType) {
        getPresenter().refreshWeather(isFirstLoad, updateType);
    }

    public void checkFeedsEntrance() {
        checkFeedbackEntrance(getPresenter().getCurrentArea());
    }

    @Override
    public void showContentView() {
        isLoadFailed = false;
        super.showContentView();
    }

    public void checkFeedbackEntrance(AreaInfo areaInfo) {
        // Logs the entrance-show event only for the location city with the list at rest at its
        // very top (items 0..1, zero offset); areaInfo must be non-null.
        if (firstVisiblePosition == 0 && lastVisiblePosition <= 1 && totalScroll == 0 && areaInfo.isLocation) {
            EventManager.getInstance().onEventWithValue(EVENT_TAG.FEEDBACK_ENTRANCE_SHOW, "4");
        }
    }

    /**
     * Starts the presenter, clears the pending scroll and feeds timing, and enables card
     * scrolling; onDetachedFromWindow undoes these steps.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttached = true;
        getPresenter().onStart();
        isScrollPending = false;
        MJLogger.debug(TAG, " onResumesss" + this.isCurrentFragment);
        setCardsScrollable(true);
        feedsTabStartTime = 0;
    }

    /**
     * Destroys the card controls before the presenter.
     */
    public void onDestroy() {
        if (null != listAdapter) {
            listAdapter.destroyControls();
        }
        getPresenter().onDestroy();
    }

    /**
     * Unregisters the presenter's event bus, dismisses any showing location dialog and disables
     * card scrolling.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAttached = false;
        getPresenter().unregisterEventBus();
        if (locationDialog != null && locationDialog.isShowing()) {
            locationDialog.dismiss();
        }
        setCardsScrollable(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listAdapter == null) return;
        // Only a width change after the first layout sets isSizeChanged and refreshes totalScroll;
        // the first layout (oldw 0) and height-only changes are ignored.
        if (oldw == 0 || oldw == w) {
            //初始化的状态或者改变的状态,不做处理
        } else if (oldw != w) {
            //改变的值不一样，表示真正触发回调事件
            isSizeChanged = true;
            getTotalScroll();
        }
    }

    public void refreshConditionControl() {
        WeatherShorterAndInfoViewControl mCardCurWeatherViewControl = (WeatherShorterAndInfoViewControl) listAdapter.getControlByType(CardType.CONDITION);
        if (null != mCardCurWeatherViewControl) {
            mCardCurWeatherViewControl.onShow();
        }
    }

    /**
     * E.g. avatarAlpha 0.8 and coefficient 0.5 give 0.4 for both the window and the card.
     */
    public void setAvatarAlphaHorizontalScroll(float coefficient) {
        if (listAdapter != null && listAdapter.getConditionControl() != null) {
            float newAlpha = avatarAlpha * coefficient;
            listAdapter.getConditionControl().setWindowAlpha(newAlpha);
            listAdapter.getConditionControl().setCardAlpha(newAlpha);
        }
    }

    /**
     * Finds the views, turns off dividers and the selector, and computes the pixel constants
     * before building the adapter and then the listeners.
     */
    protected void setUpOnCreateView(View rootView) {
        homePageLayout = (HomePageFrameLayout) rootView.findViewById(R.id.fl_container);
        homePageLayout.setCheckAbsorbListener(this);
        listView = (ListView) rootView.findViewById(android.R.id.list);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setSelector(R.color.transparent);
        returnTopView = (ImageView) rootView.findViewById(R.id.iv_return_top);
        titleBarOffset = DeviceTool.dpToPx(65);
        feedsThreshold = DeviceTool.dpToPx(90);
        feedsTopLimit = feedsThreshold + DeviceTool.getStatusBarHeight();
        tabBarHeight = getContext().getResources().getDimension(R.dimen.main_fragment_tab_height);
        initAdapter();
        initListeners();
    }

    @Override
    public void showEmptyView(String message) {
        if (statusDelegate != null) {
            statusDelegate.showEmptyView(message);
        }
    }

    @Override
    public void showErrorView(String message) {
        if (statusDelegate != null) {
            statusDelegate.showErrorView(message);
        }
    }

    @Override
    public void showLoading(String message) {
        if (statusDelegate != null) {
            statusDelegate.showLoading(message);
        }
    }

    /**
     * Passes the current totalScroll to the condition card.
     */
    public void updateConditionScroll() {
        WeatherShorterAndInfoViewControl control = (WeatherShorterAndInfoViewControl) listAdapter.getControlByType(CardType.CONDITION);
        if (control != null) {
            control.onScrollChanged(totalScroll);
        }
    }

    @Override
    public void checkLocationPermission() {
        // Acts only when neither location permission is granted and a tab fragment exists; a
        // rationale or the app-op shortcut leads to a runtime request, and otherwise the
        // go-to-settings dialog is shown.
        if (!EasyPermissions.hasPermissions(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) &&
                !EasyPermissions.hasPermissions(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
            TabWeatherFragment tabWeatherFragment = getPresenter().getTabWeatherFragment(getActivity());
            if (tabWeatherFragment == null) {
                return;
            }
            if (hasPermissionRationale(LOCATION_PERMISSIONS, tabWeatherFragment)) {
                requestLocationPermission(tabWeatherFragment);
            } else {
                showLocationPermissionDialog();
            }
        }
    }

    /**
     * With isTabBtnClick true, the offset, condition height, 15-day bounds and middle-ad height
     * are measured first. The service card then receives its start (day15Bottom plus the middle
     * ad), the condition height and totalScroll.
     */
    public void updateServiceCard(boolean isTabBtnClick) {
        WeatherServiceCardViewControl mServiceControl = (WeatherServiceCardViewControl) listAdapter.getControlByType(CardType.WEATHER_CARD);
        //需要重新获取当前的位置信息，包括数据，天气，中广告等的高度等
        if (isTabBtnClick) {
            getTotalScroll();

            if (weatherViewHeight == 0) {
                getWeatherViewHeight();
            }

            getDay15Max();
            getMiddleADHeight();
        }

        if (mServiceControl != null && day15Bottom != 0) {
            mServiceControl.setCardScroll(day15Bottom + middleAdHeight, weatherViewHeight, totalScroll, isTabBtnClick);

        }
        // The card manager's refresh flag is true only on the tab-click path with the list at or
        // above its top.
        MainPageCardManager.INSTANCE.refreshLastCard(getCityArea(), totalScroll <= 0 && isTabBtnClick);
    }

    @Override
    public boolean isLocationWarningShowing() {
        return isLocationWarningShown;
    }

    public void setVideoControlType(GDTVideoControlType videoControlType) {
        if (null != listAdapter) {
            listAdapter.onVideoControlChanged(videoControlType);
        }

    }

    public void setShareImgListener(final WeatherListAdapter.WeatherShareImgListener listener) {
        listAdapter.collectShareBitmaps(listener);
    }

    @Override
    public void showEmptyView(@StringRes int resId) {
        if (statusDelegate != null) {
            statusDelegate.showEmptyView(resId);
        }
    }

    @Override
    public void showErrorView(@StringRes int resId) {
        if (statusDelegate != null) {
            statusDelegate.showErrorView(resId);
        }
    }

    @Override
    public void showLoading(String message, long delayMills) {
        if (statusDelegate != null) {
            statusDelegate.showLoading(message, delayMills);
        }
    }
}
