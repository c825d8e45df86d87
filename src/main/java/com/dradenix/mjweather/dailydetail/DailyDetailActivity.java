/*
 * Shows a detail page for each forecast day of one city: a horizontal strip of day tabs sits above
 * a ViewPager whose pages come from DailyDetailPagerAdapter. onCreate runs initView, which reads
 * the intent and the cached weather in initData, builds the tabs, and then attaches the adapter at
 * the chosen index. Tab clicks and page swipes both end in onPageSelected, which keeps tab
 * styling, strip scroll and vertical page scroll in step. selectedIndex, settledIndex and the
 * scrollViews map are shared by the tab listener, the page listener and the adapter. Stay time,
 * tide display and page switches are reported as statistics events, and sharing composes a
 * screenshot on a background task while the share content goes to MJThirdShareManager.
 */
package com.dradenix.mjweather.dailydetail;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.viewpager.widget.ViewPager;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.base.ISwitchFrontAndBack;
import com.dradenix.base.MJActivity;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.index.DailyTideBriefInfo;
import com.dradenix.index.TidePresenter;
import com.dradenix.mjad.common.listener.AbsCommonViewVisibleListenerImpl;
import com.dradenix.mjad.common.view.DailyDetailMiddleAdView;
import com.dradenix.mjad.enumdata.MojiAdGoneType;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.dailydetail.event.ConstellationChangeEvent;
import com.dradenix.mjweather.helper.UIHelper;
import com.dradenix.opevent.OperationEventManager;
import com.dradenix.opevent.OperationEventUpdateListener;
import com.dradenix.opevent.model.OperationEventPage;
import com.dradenix.preferences.units.SettingCenter;
import com.dradenix.router.annotation.Router;
import com.dradenix.share.MJThirdShareManager;
import com.dradenix.share.ShareImageManager;
import com.dradenix.share.ShareImageManager.BitmapCompose;
import com.dradenix.share.entity.ShareContentConfig;
import com.dradenix.share.entity.ShareFromType;
import com.dradenix.share.image.ShareImageControl;
import com.dradenix.skinshop.util.Util;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.statistics.FunctionStat;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.FileTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.task.MJAsyncTask;
import com.dradenix.weatherprovider.data.Detail;
import com.dradenix.weatherprovider.data.ForecastDayList;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherProvider;
import com.dradenix.dorsaren.MJSceneManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements ISwitchFrontAndBack so the stay timer can be flushed in onForeToBackground and
 * restarted in onBackToForeground.
 */
@Router
public class DailyDetailActivity extends MJActivity implements ISwitchFrontAndBack {
    /**************************forecast 数据块******************************/
    public  AreaInfo       areaInfo;
    private ISwitchFrontAndBack frontBackSwitchListener;
    private DailyDetailViewPage viewPager;
    /**
     * Kept in a field because Picasso holds only a weak reference to a Target, and a collected
     * target would never receive the loaded background.
     */
    private Target backgroundTarget;
    private LinearLayout   titleLayout;         // 标题滚动条所在的容器组
    private HorizontalScrollView titleScrollView;
    /**
     * Page scroll views keyed by pager position, handed to the adapter in initData. onPageSelected
     * looks them up by position, and closing the middle ad walks every entry.
     */
    private ArrayMap<Integer, ObservableScrollView> scrollViews = new ArrayMap<>(16); // 滚动视图容器
    private Weather                         weather;
    private DailyDetailPagerAdapter         pagerAdapter;
    /**
     * Filled once in initData from the cached weather. Tab i in titleLayout, page i and element i
     * of this list all describe the same day.
     */
    private List<ForecastDayList.ForecastDay> forecastDays = new ArrayList<>(); // forecastday 数据块
    private ForecastDayList.ForecastDay selectedDay;
    private int                             screenWidth;    // 屏幕宽度
    /**
     * Index of the day being shown. It stays -1 when the intent gives neither an index nor a today
     * or tomorrow flag, and buildShareConfig refuses to share while it is out of range.
     */
    private int                             selectedIndex; // 当前选中的位置
    /**
     * Start of the current stay interval in milliseconds. Zero means no interval is open, so
     * reportStayTime reports at most once and onBackToForeground only restarts after a report.
     */
    private long                            stayStartTime;
    /**
     * Set true by a tab click and read and cleared when the pager goes idle, so the cutover event
     * can tell a tab switch from a swipe.
     */
    private boolean                         pageSwitchByTab;
    /**
     * Vertical scroll offset of the last settled page, copied onto the newly selected page so the
     * reading position carries across days.
     */
    private int                             savedScrollY;
    /**
     * Last page the pager came to rest on. It differs from selectedIndex only between
     * onPageSelected and the following idle state.
     */
    private volatile int                    settledIndex; // 切换完成的位置
    private ImageView backgroundImage; // 背景图
    private String                          cityName = "";
    public boolean                          isFirstOK = false;
    /**************************tide 数据块******************************/
    private TidePresenter tidePresenter;
    /**
     * Makes the tide show event fire only for the first tide list delivered.
     */
    private boolean tideShowPending = true;
    /*************************share 数据块*******************************/
    private MJThirdShareManager             shareManager;
    public static final String FORECAST_15DAYS_SHARE_PREFIX_URL = "http://m.weather.example/param"
            + "/forecast15?internal_id=";
    public static final String FORECAST_15DAYS_SHARE_POSFIX_URL = "&from=weatherapp";
    /************************** stat 数据块*******************************/
    private FunctionStat functionStat;
    /****************************************************************/
    private Context context;
    /**
     * Shared Calendar set to the city's time zone by updateTimeZone. isSameDay and buildDayTabs
     * overwrite its time on every call, so no method may rely on a value it held earlier.
     */
    private Calendar calendar;
    protected MJTitleBar titleBar;
    private TimeZone timeZone; // 时区
    /**
     * Makes sure the tab strip is scrolled to the selected day only on the first window focus,
     * when the strip has been laid out.
     */
    private boolean initialScrollPending = true;

    /**
     * Returns true so the ConstellationChangeEvent subscriber at the end of the class can receive
     * events.
     */
    @Override
    protected boolean useEventBus() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. calendar must exist before initView, because initData calls
        // updateTimeZone on it, and updateTitle must follow initView, which sets areaInfo and
        // cityName.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_details);
        // The application context is kept for getWeekOfDate's resource lookup.
        context = this.getApplicationContext();
        screenWidth = DeviceTool.getScreenWidth();
        calendar = Calendar.getInstance();
        frontBackSwitchListener = this;
        initView();
        updateTitle();
        initShareManager();
        functionStat = FunctionStat.getInstance();
        functionStat.setFunctionTime4Enabled(true);
        stayStartTime = System.currentTimeMillis();
    }

    /**
     * Scrolls the tab strip so one tab stays visible left of the selected one. With 15 days on a
     * 1080px screen, dayWidth is 1080 / 6 = 180, and selectedIndex 3 gives a target of (3 - 1) *
     * 180 = 360.
     */
    private void decideScrollToPos() {
        int tabCount = forecastDays.size();
        if (tabCount > 0) {
            // At most six tabs share the screen width. Fewer days than six are spread across the
            // whole width instead.
            int tabCountAtScreen = tabCount > 6 ? 6 : tabCount;
            int dayWidth = screenWidth / tabCountAtScreen;
            int currentScrollPos = titleScrollView.getScrollY();
            int needScrollTo = (selectedIndex - 1) * dayWidth;
            if (currentScrollPos != needScrollTo) {
                titleScrollView.smoothScrollTo((selectedIndex - 1) * dayWidth, 0);
            }
            MJLogger.debug("mScrollView init:", selectedIndex + ":" + dayWidth);
        }
    }

    /**
     * Compares only the day-of-year field in the calendar's time zone, moving the shared calendar
     * first to now and then to the given time.
     */
    private boolean isSameDay(long timeMills) {
        calendar.setTimeInMillis(System.currentTimeMillis());
        int nowDayInYear = calendar.get(Calendar.DAY_OF_YEAR);
        calendar.setTimeInMillis(timeMills);
        int nextDayInYear = calendar.get(Calendar.DAY_OF_YEAR);
        return nowDayInYear == nextDayInYear;
    }

    /**
     * Reports tide display only when the adapter's tide list reaches the selected index, meaning
     * the current page has tide data.
     */
    private void reportTidePageShow() {
        if (pagerAdapter != null && pagerAdapter.tideBriefInfos != null && pagerAdapter.tideBriefInfos.size() > selectedIndex) {
            EventManager.getInstance().onEvent(EVENT_TAG.TIDE_PAGE_SHOW);
            EventManager.getInstance().onEvent(EVENT_TAG.TTIDE_DATEPAGE_SHOW);
        }
    }

    /**
     * Called each time tides arrive. It reports tide display only for the first delivery.
     */
    private void onTideReady() {
        if (tideShowPending) {
            tideShowPending = false;
            reportTidePageShow();
        }
    }

    /**
     * Receives tides from TidePresenter and pushes them into the adapter before reporting. Errors
     * are ignored, so the pages just show no tide data.
     */
    class MyTideCallBack implements TidePresenter.TideCallBack {
        @Override
        public void showTides(List<DailyTideBriefInfo> list) {
            pagerAdapter.setTideBriefInfos(list);
            onTideReady();
        }

        @Override
        public void onTidesError() {

        }
    }

    /**
     * Drives tab styling, scroll carry-over and page-switch statistics from ViewPager callbacks.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            MJLogger.debug("DailyDetailActivity", "vige page scroll" + state);
            // State 0 is the pager's idle state. The check against settledIndex makes the switch
            // reported once per real page change, not each time the pager stops.
            if (state == 0 && settledIndex != selectedIndex) {
                settledIndex = selectedIndex;
                reportTidePageShow();
                // Property "1" marks a switch started from a tab click and "2" any other switch,
                // such as a swipe. The flag is then cleared for the next switch.
                EventManager.getInstance().onEventWithProperty(EVENT_TAG.FORCAST_PAGE_CUTOVER_CLICK, pageSwitchByTab ? "1" :
                        "2");
                pageSwitchByTab = false;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public void onPageSelected(int position) {
            // selectedIndex is updated first because the adapter, the strip scroll and the
            // statistics below all read it.
            selectedIndex = position;
            if (pagerAdapter != null) {
                pagerAdapter.setCurrentPosition(position);
            }
            ScrollView preScroll;
            ScrollView nowScroll;
            RelativeLayout layout = (RelativeLayout) titleLayout.getChildAt(position);
            // 显示标题的名字
            TextView tv = (TextView) layout.findViewWithTag("text");
            TextView dataText = (TextView) layout.findViewWithTag("data");
            // 显示滚动条
            ImageView line = (ImageView) layout.findViewWithTag("line");
            // 相隔天数文字
            TextView interval = (TextView) layout.findViewWithTag("interval");
            // The old page's scroll offset is read through settledIndex, which still names the
            // page being left, and is then applied to the new page.
            preScroll = scrollViews.get(settledIndex);
            if (preScroll != null) {
                savedScrollY = preScroll.getScrollY();
            }
            nowScroll = scrollViews.get(position);
            if (nowScroll != null) {
                // The ad listener and the almanac check are rebound each time a page becomes
                // current, so they act on the visible page's views.
                bindMiddleAd((ObservableScrollView) nowScroll);
                bindLunarCalendar((ObservableScrollView) nowScroll, position);
                MJLogger.debug("DailyDetailActivity", nowScroll.getChildAt(0).getHeight() + "-------------");
                nowScroll.scrollTo(0, savedScrollY);
                nowScroll.smoothScrollTo(0, savedScrollY);
            }
            if (isFirstOK) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                dataText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                tv.setTextColor(0xffffffff);
                dataText.setTextColor(0xffffffff);
                line.setVisibility(View.VISIBLE);
                interval.setVisibility(View.VISIBLE);
                // Once the page is scrolled more than 40dp down, the day-span text under the tab
                // is made fully transparent, and it is shown again when the page is near the top.
                if (nowScroll != null && savedScrollY > DeviceTool.dp2px((40))) {
                    interval.setAlpha(0f);
                } else {
                    interval.setAlpha(1f);
                }
            }

            if (position == selectedIndex) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                dataText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                tv.setTextColor(0xffffffff);
                dataText.setTextColor(0xffffffff);
                line.setVisibility(View.VISIBLE);
                interval.setVisibility(View.VISIBLE);
                if (nowScroll != null && savedScrollY > DeviceTool.dp2px((40))) {
                    interval.setAlpha(0f);
                } else {
                    interval.setAlpha(1f);
                }
                isFirstOK = true;
            }

            // This always assumes six tabs per screen, whatever the day count, unlike
            // decideScrollToPos and buildDayTabs.
            int  tabCountAtScreen = 6;
            int dayWidth = DeviceTool.getScreenWidth() / tabCountAtScreen;
            titleScrollView.scrollTo((selectedIndex - 1) * dayWidth, 0);
            titleScrollView.smoothScrollTo((position - 1) * dayWidth, 0);
            MJLogger.debug("mScrollView change:", position + ":" + dayWidth);

            // Restores every other tab to the unselected look: 13dp text, a dimmer colour, hidden
            // underline and no day-span text.
            int i;
            for (i = 0; i < forecastDays.size(); i++) {
                RelativeLayout child = (RelativeLayout) titleLayout.getChildAt(i);
                if (child != layout) {
                    tv = (TextView) child.findViewWithTag("text");
                    dataText = (TextView) child.findViewWithTag("data");
                    line = (ImageView) child.findViewWithTag("line");
                    interval = (TextView) child.findViewWithTag("interval");
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                    tv.setTextColor(Integer.MAX_VALUE);
                    dataText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                    dataText.setTextColor(Integer.MAX_VALUE);
                    line.setVisibility(View.INVISIBLE);
                    interval.setVisibility(View.GONE);
                }
            }
            // Reports each selected day, using the same event initData sends for the first day
            // shown.
            EventManager.getInstance().onEventWithProperty(EVENT_TAG.FORCAST_DETAIL_SHOW,
                    String.valueOf(selectedIndex));
        }
    }

    /**
     * Resets the adapter's pending flag before checking, so the almanac show check runs again for
     * each page selected, not only once.
     */
    private void bindLunarCalendar(ObservableScrollView observableScrollView, int position) {
        LinearLayout lunarContainer = ((LinearLayout) observableScrollView.findViewById(R.id
                .daily_detail_lunar_calendar_lay));
        pagerAdapter.almanacShowPending = true;
        pagerAdapter.checkAlmanacShow(lunarContainer, position);
    }

    /**
     * With true it passes a back press to the video player and returns whether the player consumed
     * it. With false it resumes playback and always returns false.
     */
    private boolean handleVideoPlayback(boolean handle) {
        if (handle) {
            return JCVideoPlayer.backPress();
        } else {
            JCVideoPlayer.goOnPlayOnResume();
            return false;
        }
    }

    /**
     * Sends the time since stayStartTime as a duration event and clears the start, so a later call
     * reports nothing until onBackToForeground starts a new interval.
     */
    private void reportStayTime() {
        if (stayStartTime != 0) {
            long now = System.currentTimeMillis();
            long stayTime = now - stayStartTime;
            EventManager.getInstance().onEventWithDuration(EVENT_TAG.WEATHER_DETAIL_STAY_TIME, "", stayTime);
            stayStartTime = 0;
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // If the video player consumes the back press, the activity stays open. Any exception
            // from the player or the base class is logged instead of crashing.
            if (handleVideoPlayback(true)) {
                return;
            }
            super.onBackPressed();
        } catch (Exception e) {
            MJLogger.e("DailyDetailActivity", e);
        }
    }

    @Override
    protected void onDestroy() {
        // The stay time is reported before teardown, and the function timer is disabled after
        // super.onDestroy, balancing the enable in onCreate.
        reportStayTime();
        super.onDestroy();
        functionStat.setFunctionTime4Enabled(false);
    }

    @Override
    public void onForeToBackground() {
        reportStayTime();
    }

    @Override
    public void onBackToForeground() {
        // Restarts timing only if the previous interval was already reported, so returning to the
        // foreground never drops time still being counted.
        if (stayStartTime == 0) {
            stayStartTime = System.currentTimeMillis();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the current page's ad as not visible and releases all video players while the
        // activity is paused.
        if (pagerAdapter != null) {
            pagerAdapter.setCurrentAdVisible(false);
        }
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pagerAdapter != null) {
            pagerAdapter.setCurrentAdVisible(true);
        }
        // Ad visibility is restored, and any paused video continues playing.
        handleVideoPlayback(false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The strip can only scroll once it has a size, so the first focused window triggers the
        // initial scroll once.
        if (hasFocus && initialScrollPending) {
            initialScrollPending = false;
            decideScrollToPos();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Builds the share image. onPreExecute captures the title bar and tab strip on the UI thread,
     * doInBackground stacks those captures above the adapter's page bitmaps and saves the result,
     * and onPostExecute tells the share manager the image is ready.
     */
    private class ShareImageTask extends MJAsyncTask<Void, Void, Void> {
        String savePath;

        Bitmap titleBitmap;
        List<BitmapCompose> bitmapComposes;
        Bitmap scrollBitmap;

        public ShareImageTask(String savePath) {
            super(ThreadPriority.REAL_TIME);
            this.savePath = savePath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Actions and the back icon are hidden while the title bar's drawing cache is built,
            // so they don't appear in the shared image.
            titleBar.hideActions();
            titleBar.hideBackIcon();
            try {
                titleBar.destroyDrawingCache();
                titleBar.buildDrawingCache();
                titleBitmap = titleBar.getDrawingCache();
                titleScrollView.destroyDrawingCache();
                titleScrollView.buildDrawingCache();
                scrollBitmap = titleScrollView.getDrawingCache();
            } catch (Throwable e) {
                MJLogger.e("DailyDetailActivity", e);
            } finally {
                titleBar.showActions();
                titleBar.showBackIcon();
                bitmapComposes = pagerAdapter.getShareBitmaps();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // This local list shadows the field. The title and tab strip captures go first, then
            // the adapter's page bitmaps from the field are appended.
            List<BitmapCompose> bitmapComposes = new ArrayList<>();
            if (titleBitmap != null && !titleBitmap.isRecycled()) {
                // The title capture is shifted by half the status bar height, negated, on KitKat
                // or later, and by a quarter of it otherwise. With a 72px status bar that gives
                // -36 or 18.
                bitmapComposes.add(BitmapCompose.createWithOffset(titleBitmap, (DeviceTool.isKitKatOrLater() ?
                        -(DeviceTool.getStatusBarHeight() >> 1) :
                        DeviceTool.getStatusBarHeight() >> 2) , 0));
            }
            if (scrollBitmap != null && !scrollBitmap.isRecycled()) {
                bitmapComposes.add(BitmapCompose.create(scrollBitmap));
            }

            if (this.bitmapComposes != null && !this.bitmapComposes.isEmpty()) {
                bitmapComposes.addAll(this.bitmapComposes);
            }
            Bitmap compose = ShareImageManager.composeBitmaps(bitmapComposes);//合成bitmap
            ShareImageControl mShareImageControl = new ShareImageControl(compose,
                    MJSceneManager.getInstance().getCurrentBackground()/*图片的天气场景*/, false,savePath);
            ShareImageManager.saveShareImage(DailyDetailActivity.this, mShareImageControl);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (shareManager != null) {
                // The share was started with the image not yet written, so this success signal
                // lets the share manager continue once the file is saved.
                shareManager.prepareSuccess(true);
            }
            titleBar.showActions();
            titleBar.showBackIcon();
            titleBar.destroyDrawingCache();
            titleScrollView.destroyDrawingCache();
            pagerAdapter.clearDrawingCaches();
        }
    }

    private ShareContentConfig buildShareConfig() {
        // No share is possible without a valid selected day, and shareWeather then does nothing.
        if (-1 == selectedIndex || selectedIndex >= this.forecastDays.size()) {
            return null;
        }
        selectedDay = this.forecastDays.get(selectedIndex);
        final String titleText = DeviceTool.getStringById(R.string.daily_detail);
        // The share link uses the city id from the weather detail, or a fixed fallback id when
        // there is no weather.
        long primaryId = (null != this.weather && null != this.weather.mDetail) ?
                this.weather.mDetail.mCityId : 33;
        final String shareUrl = FORECAST_15DAYS_SHARE_PREFIX_URL + primaryId +
                FORECAST_15DAYS_SHARE_POSFIX_URL;
        // The same file path is given to the image task and to the share config, so the config
        // points at the image the task writes.
        final String path = FileTool.getFilesDirOrDefault(getApplicationContext(), "share").getAbsolutePath()
                + "/picture_weather_daily_detail.png";
        // Share text: a prefix string, city name, formatted date, low~high temperature with a
        // degree unit, night condition, wind direction, daytime wind level and a level unit.
        String centerText = DeviceTool.getStringById(R.string.mojitalk) + cityName + "，" + formatDate
                (pagerAdapter.dateFormat, selectedDay.mPredictDate) + "，" + selectedDay
                .mTemperatureLow + "~" + selectedDay.mTemperatureHigh + DeviceTool.getStringById(R
                .string.du) + "，" + selectedDay.mConditionNight + "，" + selectedDay.mWindDirDesc
                + selectedDay.mWindLevelDay + DeviceTool.getStringById(R.string.ji) + "；";

        // Runs asynchronously on the IO thread. The config below is returned before the image
        // exists, which is why onPostExecute calls prepareSuccess.
        new ShareImageTask(path).execute(ThreadType.IO_THREAD);

        ShareContentConfig.Builder builder;
        builder = new ShareContentConfig.Builder(titleText, centerText);
        builder.shareUrl(shareUrl);
        builder.localImagePath(path);
        return builder.build();
    }

    private void shareWeather() {
        ShareContentConfig mShareContentConfig = buildShareConfig();
        if (mShareContentConfig != null) {
            shareManager.doShare(ShareFromType.DailyDetail, mShareContentConfig, true);
        }
    }

    /**
     * Formats in the default time zone through a fresh Calendar, not the city's shared calendar.
     */
    private String formatDate(DateFormat format, long timePoint) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timePoint);
        return format.format(cal.getTime());
    }


    private void initData() {
        final Intent intent = getIntent();
        // The current area is reused when its city id matches the intent, and any other id is
        // looked up through MJAreaManager. A missing extra gives -1.
        final int cityId = intent.getIntExtra("city_id", -1);
        AreaInfo defaultAreaInfo = MJAreaManager.getCurrentArea();
        // 外部主要传 cityId
        if (defaultAreaInfo != null && defaultAreaInfo.cityId == cityId) {
            this.areaInfo = defaultAreaInfo;
        } else {
            this.areaInfo = MJAreaManager.getAreaByCityId(cityId);
        }
        // An explicit forecast_index wins. The today and tomorrow extras are only consulted when
        // it is absent.
        selectedIndex = intent.getIntExtra("forecast_index", -1);

        this.weather = WeatherProvider.getInstance().getWeather(areaInfo);
        if (null != this.weather && null != this.weather.mDetail) {
            updateTimeZone();
            cityName = this.weather.mDetail.mCityName;
            if (null != this.weather.mDetail.mForecastDayList) {
                this.forecastDays.addAll(this.weather.mDetail.mForecastDayList.mForecastDay);
            }
            // If both flags are 1, tomorrow wins because it is assigned last. findTodayIndex
            // returns 0 when no day matches, so tomorrow then selects index 1.
            if (selectedIndex == -1) {
                // 今天
                int toDay = intent.getIntExtra("today", 0);
                int toMorrow = intent.getIntExtra("tomorrow", 0);
                if (toDay == 1) {
                    selectedIndex = findTodayIndex(forecastDays);
                }
                if (toMorrow == 1) {
                    selectedIndex = findTodayIndex(forecastDays) + 1;
                }
            }
            // Starting settledIndex equal to selectedIndex keeps the first idle state from being
            // reported as a page switch.
            settledIndex = selectedIndex;
        }
        // The adapter is created even without weather data, with an empty day list, so later calls
        // on pagerAdapter don't meet null.
        pagerAdapter = new DailyDetailPagerAdapter(this, forecastDays, scrollViews, weather, titleLayout);

        // Tides are loaded only when weather exists and the app language setting's enum name is
        // CN.
        if (null != weather && "CN".equals(SettingCenter.getInstance().getLanguage().name())) {
            tidePresenter = new TidePresenter(new MyTideCallBack(), forecastDays);
            tidePresenter.loadTides(weather.mDetail);
        }
        EventManager.getInstance().onEventWithProperty(EVENT_TAG.FORCAST_DETAIL_SHOW,
                String.valueOf(selectedIndex));

        loadOperationEvents();
    }

    /**
     * Requests operation events for the current area, not necessarily the city shown here. On
     * success the adapter refreshes its entry states, and failures are ignored.
     */
    private void loadOperationEvents() {
        AreaInfo areaInfo = MJAreaManager.getCurrentArea();
        if (areaInfo == null) {
            return;
        }
        OperationEventManager.getInstance().requestEvents(areaInfo, OperationEventPage.P_DAILY_DETAIL.getPageStr(), new OperationEventUpdateListener() {
            @Override
            public void onSuccess() {
                pagerAdapter.refreshEntryStates();
            }

            @Override
            public void onFailed() {
            }
        });
    }

    private void initView() {
        initTitleBar();
        final View scrollTitle = findViewById(R.id.fl_scroll_title);
        backgroundImage = (ImageView) findViewById(R.id.iv_bk);
        // pager
        viewPager = (DailyDetailViewPage) findViewById(R.id.daily_detail_viewpager);
        // Keeps one page on each side alive, so neighbouring days' scroll views stay available for
        // scroll carry-over.
        viewPager.setOffscreenPageLimit(1);
        // 标题滚动条所在的容器
        titleLayout = (LinearLayout) findViewById(R.id.daily_title_layout);
        // 标题滚动条
        titleScrollView = (HorizontalScrollView) findViewById(R.id.daily_title_scroll);
        viewPager.addOnPageChangeListener(new PageChangeListener());

        // initData must run after titleLayout is found, because the adapter receives it.
        // buildDayTabs must run after initData, because it needs forecastDays and may change
        // selectedIndex from the today or tomorrow extras before the adapter is positioned.
        initData();
        buildDayTabs();
        final int height = titleBar.getHeight() + scrollTitle.getHeight();
        MJLogger.debug("=====", "height " + height);
        pagerAdapter.setPositionAndViewport(height, selectedIndex);
        pagerAdapter.setAdEnabled(true);
        viewPager.setAdapter(pagerAdapter);
        MJLogger.info("DailyDetailActivity", "mCurrentIndex:" + selectedIndex);
        // Jumps straight to the selected day without animation. onPageSelected then applies the
        // selected tab styling.
        viewPager.setCurrentItem(selectedIndex, false);
        // On success the bitmap becomes the background and the window background is cleared. On
        // failure a solid dark colour is shown instead.
        Picasso.with(this)        .load(MJSceneManager.getInstance().getCurrentBackground())        .into(backgroundTarget = new Target() {

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                backgroundImage.setImageBitmap(bitmap);
                getWindow().setBackgroundDrawable(null);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                backgroundImage.setImageDrawable(new ColorDrawable(0xff011834));
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        });

    }

    /**
     * Month is zero-padded and day is not: March 5 gives "03/5" and November 12 gives "11/12".
     * buildDayTabs matches tabs to today, yesterday and tomorrow by comparing these strings.
     */
    private String formatMonthDay(Calendar calendar) {
        int month = calendar.get(Calendar.MONTH) + 1;
        if (month < 10) {
            return "0" + month + "/" + calendar.get(Calendar.DAY_OF_MONTH);
        }
        return month + "/" + calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Returns the first day whose date matches today in the city's time zone, or 0 when none does.
     */
    private int findTodayIndex(List<ForecastDayList.ForecastDay> days) {
        for (int i = 0; i < days.size(); i++) {
            long time = days.get(i).mPredictDate;
            if (isSameDay(time)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Uses the city's time zone when weather detail exists and the device default otherwise, and
     * applies it to the shared calendar.
     */
    private void updateTimeZone() {
        if (weather != null && weather.mDetail != null) {
            timeZone = weather.mDetail.getTimeZone();
        } else {
            timeZone = TimeZone.getDefault();
        }
        calendar.setTimeZone(timeZone);
    }

    /**
     * Handles a tab click. It restyles the tabs right away, then moves the pager, whose
     * onPageSelected restyles them again and scrolls the strip.
     */
    private class ViewPageOnTabSelectedListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Tab ids equal their indexes, so clicking the tab already selected does nothing.
            // Clicks are also dropped when Util.canClick() returns false.
            if (!Util.canClick() || view.getId() == selectedIndex) {
                return;
            }
            RelativeLayout layout = (RelativeLayout) view;
            TextView tv = (TextView) layout.findViewWithTag("text");
            ImageView line = (ImageView) layout.findViewWithTag("line");
            TextView dataText = (TextView) layout.findViewWithTag("data");
            TextView interval = (TextView) layout.findViewWithTag("interval");
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            dataText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            tv.setTextColor(0xffffffff);
            dataText.setTextColor(0xffffffff);
            line.setVisibility(View.VISIBLE);
            interval.setVisibility(View.VISIBLE);
            int i;
            for (i = 0; i < forecastDays.size(); i++) {
                layout = (RelativeLayout) titleLayout.getChildAt(i);
                if (layout != view) {
                    tv = (TextView) layout.findViewWithTag("text");
                    dataText = (TextView) layout.findViewWithTag("data");
                    line = (ImageView) layout.findViewWithTag("line");
                    interval = (TextView) layout.findViewWithTag("interval");
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                    tv.setTextColor(Integer.MAX_VALUE);
                    dataText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                    dataText.setTextColor(Integer.MAX_VALUE);
                    line.setVisibility(View.INVISIBLE);
                    interval.setVisibility(View.GONE);
                }
            }
            // The flag is set after requesting the smooth switch and is read when the pager later
            // goes idle.
            viewPager.setCurrentItem(view.getId(), true);
            pageSwitchByTab = true;
        }
    }

    /**
     * Creates one tab per forecast day in titleLayout, labelled today, yesterday, tomorrow or the
     * weekday, with the date below and a day-span note for days at least three days after today.
     */
    private void buildDayTabs() {
        if (forecastDays == null || weather == null || forecastDays.isEmpty()) {
            return;
        }
        RelativeLayout dayLayout;
        TextView palaceTextView;
        TextView dateTextView;
        ImageView lineImageView;
        TextView daySpanTextView;
        int dayCountAtScreen = 6;
        long now = System.currentTimeMillis();
        // 先获得 今天 天数
        calendar.setTimeInMillis(now);
        String today;
        String yesterday;
        String tomorrow;
        today = formatMonthDay(calendar);
        // 开始处理 昨天 天数
        calendar.setTimeInMillis(now - (24 * 60 * 60 * 1000));
        yesterday = formatMonthDay(calendar);
        // 下面处理明天
        calendar.setTimeInMillis(now + (24 * 60 * 60 * 1000));
        tomorrow = formatMonthDay(calendar);
        int dayCount = forecastDays.size();
        if (dayCount == 0) {
            return;
        }
        if (dayCount <= 6) {
            dayCountAtScreen = dayCount;
        }
        // Each tab is a fixed fraction of the screen width. With 4 days on a 1080px screen each
        // tab is 270px wide, and with 15 days each is 180px.
        int dayWidth = (DeviceTool.getScreenWidth()) / dayCountAtScreen;
        // The width of the daylayout is screen width divided by dayCountAtScreen
        LinearLayout.LayoutParams dayLayoutParams = new LinearLayout.LayoutParams(dayWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Stays -1 until the today tab is met, so the day-span text is only filled for tabs after
        // today.
        int todayIndex = -1;
        for (int i = 0; i < forecastDays.size(); i++) {
            // The layout to show one day
            dayLayout = new RelativeLayout(this);
            dayLayout.setLayoutParams(dayLayoutParams);
            // The view to show day palce
            RelativeLayout.LayoutParams day = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    DeviceTool.dp2px(30));
            palaceTextView = new TextView(this);
            palaceTextView.setLayoutParams(day);
            palaceTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            // Integer.MAX_VALUE as an ARGB colour is 0x7FFFFFFF, white at alpha 0x7F, which is the
            // unselected text colour used throughout.
            palaceTextView.setTextColor(Integer.MAX_VALUE);
            palaceTextView.setGravity(Gravity.CENTER);
            palaceTextView.setTag("text");
            // The view to show day data
            day = new RelativeLayout.LayoutParams(LinearLayout
                    .LayoutParams.MATCH_PARENT, DeviceTool.dp2px(30));
            day.topMargin = DeviceTool.dp2px(20);
            dateTextView = new TextView(this);
            dateTextView.setLayoutParams(day);
            dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            dateTextView.setTextColor(Integer.MAX_VALUE);
            dateTextView.setGravity(Gravity.CENTER);
            dateTextView.setTag("data");
            // The view to show sliding line
            day = new RelativeLayout.LayoutParams(dayWidth, 4);
            day.topMargin = DeviceTool.dp2px(48);
            lineImageView = new ImageView(this);
            lineImageView.setLayoutParams(day);
            lineImageView.setImageResource(R.color.white);
            lineImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            lineImageView.setTag("line");
            lineImageView.setVisibility(View.INVISIBLE);
            // The view to show day span
            day = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceTool.dp2px(18));
            day.topMargin = DeviceTool.dp2px(50);
            daySpanTextView = new TextView(this);
            daySpanTextView.setLayoutParams(day);
            daySpanTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            daySpanTextView.setTextColor(Integer.MAX_VALUE);
            daySpanTextView.setGravity(Gravity.CENTER);
            daySpanTextView.setTag("interval");
            daySpanTextView.setVisibility(View.GONE);
            // todayIndex is compared before the current tab is checked, so today gets no span
            // text. With today at index 1, tab 4 shows "3天后", while tabs 2 and 3 stay empty.
            if (todayIndex != -1) {
                int diff = i - todayIndex;
                if (diff >= 3) {
                    daySpanTextView.setText(diff + "天后");
                }
            }
            String day_data;
            // 拿到预报时间
            calendar.setTimeInMillis(forecastDays.get(i).mPredictDate);
            day_data = formatMonthDay(calendar);

            // 将月 日显示到 text 上
            dateTextView.setText(day_data);
            // 判断 今天/昨天/根据时间/
            if (today.equals(day_data)) {
                // 今天
                palaceTextView.setText(getResources().getString(R.string.today));
                // The today and tomorrow extras can also move selectedIndex here, overriding an
                // index chosen in initData.
                if (getIntent().getIntExtra("today", 0) == 1) {
                    selectedIndex = i;
                }
                todayIndex = i;
            } else if (yesterday.equals(day_data)) {
                // 昨天
                palaceTextView.setText(getResources().getString(R.string.yesterday));
            } else if (tomorrow.equals(day_data)) {
                // 明天
                palaceTextView.setText(getResources().getString(R.string.tomorrow));
                if (getIntent().getIntExtra("tomorrow", 0) == 1) {
                    selectedIndex = i;
                }
            } else {
                palaceTextView.setText(getWeekOfDate(forecastDays.get(i).mPredictDate));
            }
            // 开始定义 被选中时 的显示
            if (selectedIndex == i) {
                dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                palaceTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                dateTextView.setTextColor(0xffffffff);
                palaceTextView.setTextColor(0xffffffff);
                lineImageView.setVisibility(View.VISIBLE);
                daySpanTextView.setVisibility(View.VISIBLE);
            }
            // 将该显示在UI上
            dayLayout.addView(palaceTextView);
            dayLayout.addView(dateTextView);
            dayLayout.addView(lineImageView);
            dayLayout.addView(daySpanTextView);
            dayLayout.setClickable(true);
            // The tab index becomes the view id, which the click listener uses both as the page to
            // open and to detect the current tab.
            dayLayout.setId(i);
            titleLayout.addView(dayLayout, i);
            dayLayout.setOnClickListener(new ViewPageOnTabSelectedListener());
        }
        if (dayCount <= 0) {
            return;
        }
        // 初始化滚动条
        titleScrollView.scrollTo((selectedIndex - 1) * dayWidth, 0);
        titleScrollView.smoothScrollTo((selectedIndex - 1) * dayWidth, 0);
        MJLogger.debug("mScrollView init:", selectedIndex + ":" + dayWidth);
    }

    /**
     * DAY_OF_WEEK runs from 1 (Sunday) to 7, so the array index is 0 to 6, and week_array must
     * list seven names starting with Sunday. It uses a fresh Calendar in the default time zone.
     */
    public String getWeekOfDate(long time) {
        final String[] weekDaysName = context.getResources().getStringArray(R.array.week_array);
        Calendar calendar = Calendar.getInstance();
        Date date = new Date(time);
        calendar.setTime(date);
        int weekIndex = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (weekIndex < 0) {
            weekIndex = 0;
        }
        return weekDaysName[weekIndex];
    }

    /**
     * Attaches a visibility listener to the middle ad on the given page, if the page has one.
     */
    private void bindMiddleAd(final ObservableScrollView view) {
        final DailyDetailMiddleAdView adView = (DailyDetailMiddleAdView) view
                .findViewById(R.id.cav_detail_middle_ad);
        if (adView != null) {
            adView.setViewVisibleListener(new AbsCommonViewVisibleListenerImpl(adView) {
                @Override
                public void onAdViewGone(MojiAdGoneType goneType) {
                    // Only a close by click counts. The ad is then hidden on every page in
                    // scrollViews, so other days stop showing it too.
                    if (goneType != null && goneType.equals(MojiAdGoneType.GONE_WITH_CLICK_CLOSE)) {
                        // 关闭后隐藏所有页面中的广告
                        if (scrollViews.size() > 0) {
                            for (int i = 0; i < scrollViews.size(); i++) {
                                View presentView = scrollViews.valueAt(i).findViewById(R.id
                                        .cav_detail_middle_ad);
                                if (presentView != null && presentView.getVisibility() == View
                                        .VISIBLE) {
                                    presentView.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onAdViewVisible() {
                    // Lets the adapter record the ad state when this page's ad becomes visible.
                    if (DailyDetailActivity.this.pagerAdapter != null && adView != null) {
                        pagerAdapter.updateAdState(adView);
                    }
                }
            });
        }
    }

    private void initTitleBar() {
        titleBar = (MJTitleBar) findViewById(R.id.mj_title_bar);

        // Adds the share action. Util.canClick() gates it before shareWeather builds the config
        // and starts the image task.
        titleBar.addAction(new MJTitleBar.ActionIcon(R.drawable.title_bar_share_white) {
            @Override
            public void onClick(View v) {
                if (Util.canClick()) {
                    shareWeather();
                }
            }
        });
    }

    private void initShareManager() {
        shareManager = new MJThirdShareManager(this, null);
    }

    private void updateTitle() {
        // A located area shows the location title through UIHelper, and any other area shows the
        // city name from the weather detail, which is empty when there is no weather.
        if (this.areaInfo != null && this.areaInfo.isLocation) {
            UIHelper.setLocationTitle(titleBar, UIHelper.getLocationName(this));
        } else {
            titleBar.setTitleText(cityName);
        }
    }

    /**
     * Delivered on the main thread, so the adapter can refresh its constellation views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshConstellationView(ConstellationChangeEvent event) {
        pagerAdapter.refreshConstellationViews();
    }
}
