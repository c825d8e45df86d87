/*
 * Provides the pages of a ViewPager, one scrollable detail page per forecast day, and keeps their
 * ads, calendar, constellation, tide and statistics in step. instantiateItem builds a page lazily
 * through createDayView. It stores the page in the scrollViews map that the caller passes in,
 * keyed by position, so a page that is detached is reused rather than rebuilt. setPrimaryItem
 * records the page on screen, which later drives tide binding, share bitmaps and ad visibility.
 * Scroll callbacks on a page send exposure events and copy its scroll offset to every other cached
 * page. Call setPositionAndViewport before the visibility checks, because viewportHeight is 0
 * until it is set.
 */
package com.dradenix.mjweather.dailydetail;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.google.gson.Gson;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.sch.DailyDetailEntity;
import com.dradenix.index.DailyTideBriefInfo;
import com.dradenix.index.TideTrendControl;
import com.dradenix.mjad.common.listener.AbsCommonViewVisibleListenerImpl;
import com.dradenix.mjad.common.view.DailyDetailMiddleAdView;
import com.dradenix.mjad.enumdata.MojiAdGoneType;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.dailydetail.entity.ConstellationEntity;
import com.dradenix.mjweather.dailydetail.presenter.CalendarAndConstellationPresenter;
import com.dradenix.mjweather.dailydetail.presenter.CalendarControl;
import com.dradenix.mjweather.dailydetail.presenter.CarNumberControl;
import com.dradenix.mjweather.dailydetail.presenter.ConstellationControl;
import com.dradenix.mjweather.dailydetail.presenter.DetailWeatherControl;
import com.dradenix.mjweather.dailydetail.presenter.RedLeavesControl;
import com.dradenix.mjweather.dailydetail.presenter.SunSunriseControl;
import com.dradenix.opevent.OperationEventManager;
import com.dradenix.opevent.OperationEventPosition;
import com.dradenix.opevent.model.OperationEvent;
import com.dradenix.opevent.model.OperationEventPage;
import com.dradenix.opevent.model.OperationEventRegion;
import com.dradenix.preferences.DailyDetailPrefer;
import com.dradenix.preferences.units.SettingCenter;
import com.dradenix.share.ShareImageManager;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DateFormatTool;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.weatherprovider.data.ForecastDayList;
import com.dradenix.weatherprovider.data.ForecastDayList.ForecastDay;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class DailyDetailPagerAdapter extends PagerAdapter {
    private LayoutInflater inflater;
    private int currentPosition;

    /**
     * Page last handed to setPrimaryItem; it stays null until the first selection, so
     * setCurrentAdVisible and setTideBriefInfos do nothing before then.
     */
    private ObservableScrollView currentScrollView;
    /**
     * Shared by reference with the caller and never pruned here, so it holds every page created so
     * far, keyed by pager position.
     */
    private ArrayMap<Integer, ObservableScrollView> scrollViews;

    /**
     * Built in initDateConfig with the default locale only; the weather time zone is not applied
     * to it.
     */
    public SimpleDateFormat dateFormat;
    private List<ForecastDayList.ForecastDay> forecastDays;
    /**
     * Indexed by the same position as forecastDays; while it is empty, no page binds a tide trend.
     */
    public List<DailyTideBriefInfo> tideBriefInfos = new ArrayList<>();

    private Context context;

    private TimeZone timeZone;
    private Weather weather;

    /**
     * Filled only when a page is created in CN language, because bindDetailPage is the only place
     * that creates these controls.
     */
    private ArrayMap<Integer, ConstellationControl> constellationControls = new ArrayMap<>();
    /**
     * One control per created page with a forecast day, so refreshEntryStates can push a new red
     * leaves event to all of them.
     */
    private ArrayMap<Integer, RedLeavesControl> redLeavesControls = new ArrayMap<>();
    private LinearLayout tabContainer;
    /**
     * One-shot flag, so the almanac exposure event fires once each time the calendar enters the
     * viewport; it is re-armed when the calendar leaves.
     */
    public boolean almanacShowPending = true;
    /**
     * Looked up for the current city in the constructor and again in refreshEntryStates; it stays
     * null if no current area exists.
     */
    private OperationEvent ucEvent;
    private OperationEvent redLeavesEvent;
    private static final String TAG = DailyDetailPagerAdapter.class.getSimpleName();
    /**
     * Gates only the ad update from the onVisible callback; the update at scroll end runs whatever
     * this holds.
     */
    private boolean adEnabled = true;

    public DailyDetailPagerAdapter(FragmentActivity context, List<ForecastDay> forecastDays,
                            ArrayMap<Integer, ObservableScrollView> scrollViews, Weather weather, LinearLayout tabContainer) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.forecastDays = forecastDays;
        this.scrollViews = scrollViews;
        this.weather = weather;
        this.tabContainer = tabContainer;
        // Must run after weather is assigned, because the time zone is read from it.
        initDateConfig();
        AreaInfo areaInfo = MJAreaManager.getCurrentArea();
        if (areaInfo != null) {
            ucEvent = OperationEventManager.getInstance().findEvent(new OperationEventPosition(areaInfo.cityId, OperationEventPage.P_DAILY_DETAIL, OperationEventRegion.R_DAILY_DETAIL_UC));
            redLeavesEvent = OperationEventManager.getInstance().findEvent(new OperationEventPosition(areaInfo.cityId, OperationEventPage.P_DAILY_DETAIL, OperationEventRegion.R_DAILY_DETAIL_RED_LEAVES));
        }
    }

    /**
     * Shows the source line, or hides it when source is empty. When forecast data exists for the
     * current area, it appends the forecast update time in "yyyy.MM.dd HH:mm" form and the publish
     * string. That data comes from WeatherProvider, not from the weather field.
     */
    private void showSource(View layout, String source) {
        TextView from = (TextView) layout.findViewById(R.id.from);
        if (!TextUtils.isEmpty(source)) {
            from.setVisibility(View.VISIBLE);
            final Weather weather = WeatherProvider.getInstance().getWeather(MJAreaManager.getCurrentArea());
            if (weather != null && weather.mDetail != null && weather.mDetail.mForecastDayList != null) {
                long update = weather.mDetail.mForecastDayList.mUpdatetime;
                String result = DateFormatTool.formatTime(update, "yyyy.MM.dd HH:mm");
                source += " " + result + DeviceTool.getString(R.string.publish);
            }
            from.setText(source);
        } else {
            from.setVisibility(View.GONE);
        }
    }

    /**
     * Rebinds calendar and constellation data on every cached page with createCl false, so
     * existing constellation controls are kept. Cached keys past the end of forecastDays are
     * skipped.
     */
    private void refreshScrollViews() {
        if (null != scrollViews) {
            for (int i = 0; i < scrollViews.size(); i++) {
                ObservableScrollView view = scrollViews.get(i);
                if (null != view && i < forecastDays.size()) {
                    ForecastDay day = forecastDays.get(i);
                    bindDetailPage(false, view, i, day);
                }
            }
        }
    }

    /**
     * Builds the page for one position. It returns null if the layout has no osv_root. A position
     * with no forecast day gets a bare page with no scroll listener. Otherwise the controls bind
     * the day's data, and the ad and scroll listeners are attached.
     */
    public ObservableScrollView createDayView(final int position) {
        ForecastDay day;
        View rootLayout = inflater.inflate(R.layout.layout_daily_detail_singles, null);
        ObservableScrollView view = (ObservableScrollView) rootLayout.findViewById(R.id.osv_root);
        if (null == view) {
            return null;
        }
        // Done before any early return, so even an empty page takes focus on touch.
        configureScrollFocus(view);
        if (position < forecastDays.size()) {
            day = forecastDays.get(position);
        } else {
            day = null;
        }

        if (day == null) {
            return view;
        }
        // Each control reads the same day and fills its own section of the page; the red leaves
        // control is kept so its banner can be updated later.
        new DetailWeatherControl().updateDayView(day, view);
        new CarNumberControl().bind(day, view);
        RedLeavesControl redLeavesControl = new RedLeavesControl();
        redLeavesControl.bind(redLeavesEvent, view);
        redLeavesControls.put(position, redLeavesControl);
        new SunSunriseControl().bind(view, day, timeZone);
        // Calendar, constellation and tide sections are bound only when the app language is CN.
        if ("CN".equals(SettingCenter.getInstance().getLanguage().name())) {
            bindDetailPage(true, view, position, day);
            // Binds the tide only when tideBriefInfos has an entry for this position; otherwise
            // setTideBriefInfos binds it once the page is current.
            if (tideBriefInfos != null && !tideBriefInfos.isEmpty() && tideBriefInfos.size() > position) {
                new TideTrendControl().bindView(tideBriefInfos.get(position), forecastDays.get(position), weather, view);
            }
        }
        view.getView();
        final DailyDetailMiddleAdView adView = (DailyDetailMiddleAdView) view.findViewById(R.id.cav_detail_middle_ad);
        // Only the page that is current at creation time loads its middle ad here; other pages
        // rely on updateAdVisibility and updateAdState.
        if (position == currentPosition) {
            if (adView != null) {
                adView.loadLowerDailyDetailAd(new AbsCommonViewVisibleListenerImpl(adView) {

                    @Override
                    public void onVisible() {
                        if (adEnabled) {
                            updateAdState(adView);
                        }
                    }

                    @Override
                    public void onAdGone(MojiAdGoneType mojiAdGoneType) {

                    }
                });
            }

        }
        final LinearLayout lunarCalendarLayout = (LinearLayout) view.findViewById(R.id.daily_detail_lunar_calendar_lay);
        // Requires that the tab at the same index is a RelativeLayout holding a view tagged
        // "interval"; that view fades as this page scrolls.
        final TextView intervalView = (TextView) ((RelativeLayout) tabContainer.getChildAt(position)).findViewWithTag("interval");
        view.setOnScrollListener(new ObservableScrollView.OnScrollListener() {
            private boolean scrolled;

            @Override
            public void onScroll(int dy) {
                scrolled = true;
                // Fades the tab's interval view over the first 40dp of scroll. At density 3
                // intervalHeight is 120, so dy 60 gives alpha (120-60)/120 = 0.5; below 5 it is
                // opaque and past 120 it is transparent.
                int intervalHeight = DeviceTool.dpToPx(40.0F);
                if (dy < 5) {
                    intervalView.setAlpha(1.0f);
                    return;
                } else if (dy > 5 && dy < intervalHeight) {
                    intervalView.setAlpha((intervalHeight - dy) / (intervalHeight * 1.0f));
                } else if (dy > intervalHeight) {
                    intervalView.setAlpha(0.0f);
                }
            }

            @Override
            public void onScrollEnd(int dy) {
                // Snaps only the two ends; in-between values keep the alpha last set by onScroll.
                int intervalHeight = DeviceTool.dpToPx(40.0F);
                if (dy < 5) {
                    intervalView.setAlpha(1.0f);
                } else if (dy > intervalHeight) {
                    intervalView.setAlpha(0.0f);
                }
                // Both run at every scroll end, because the ad and the almanac may have moved into
                // or out of the viewport.
                updateAdState(adView);
                checkAlmanacShow(lunarCalendarLayout, position);
                ConstellationControl constellationControl = constellationControls.get(position);
                if (constellationControl != null) {
                    boolean listShow = constellationControl.isListShowing();
                    int scrollY = dy;
                    // Treats the first child's measured height as the header height. Once the
                    // bottom of the viewport (height plus scrollY) reaches it, the list-shown
                    // event fires, or the details event fires with the stored constellation id
                    // plus one, for example id 0 reported as "1".
                    int headerHeight = view.getChildAt(0).getMeasuredHeight();
                    if (view.getHeight() + scrollY >= headerHeight) {
                        if (listShow) {
                            EventManager.getInstance().onEvent(EVENT_TAG.FORCAST_PAGE_CONSTELLATION_LIST_SHOW);
                        } else {
                            int constellCount = new DailyDetailPrefer().getConstellationId();
                            EventManager.getInstance().onEventWithValue(EVENT_TAG.FORCAST_PAGE_CONSTELLATION_DETAILS_SHOW, String.valueOf(constellCount + 1));
                        }
                    }
                }

                // Copies this page's final offset to every other cached page, so a page reached by
                // swiping opens at the same scroll height.
                if (null != scrollViews) {
                    int size = scrollViews.size();
                    for (int i = 0; i < size; i++) {
                        if (i == position) {
                            continue;
                        }
                        ScrollView scrollView = scrollViews.get(i);
                        if (null != scrollView) {
                            scrollView.scrollTo(0, dy);
                            scrollView.smoothScrollTo(0, dy);
                        }
                    }
                }
            }

            @Override
            public void onTop() {
                intervalView.setAlpha(1);
            }

            @Override
            public void onBottom() {
                // The scrolled flag limits the UC bottom event to once per scroll that reaches the
                // bottom. The event is looked up again here rather than taken from ucEvent, and a
                // stored id of -1 sends nothing.
                if (scrolled) {
                    AreaInfo areaInfo = MJAreaManager.getCurrentArea();
                    OperationEvent event = null;
                    if (areaInfo != null) {
                        event = OperationEventManager.getInstance().findEvent(new OperationEventPosition(areaInfo.cityId, OperationEventPage.P_DAILY_DETAIL, OperationEventRegion.R_DAILY_DETAIL_UC));
                    }

                    if (event != null) {
                        int oldLoction = new DailyDetailPrefer().getConstellationId();
                        if (-1 != oldLoction) {
                            EventManager.getInstance().onEventWithValue(EVENT_TAG.FORCAST_PAGE_CONSTELLATION_DETAILS_UCBOTTON_SHOW, String.valueOf(oldLoction + 1));
                        }
                    }
                    scrolled = false;
                    MJLogger.debug(TAG, "Scrolling onBottom");
                }
            }
        });

        return view;
    }

    /**
     * FOCUS_BEFORE_DESCENDANTS lets the scroll view take focus ahead of its children on touch.
     * Returning false leaves the touch unconsumed, so scrolling still works.
     */
    private void configureScrollFocus(ScrollView view) {
        view.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();
                return false;
            }
        });
    }

    /**
     * Uses the forecast's time zone when weather detail exists, otherwise the device default;
     * SunSunriseControl receives this zone.
     */
    private void initDateConfig() {
        if (null != weather && null != weather.mDetail) {
            timeZone = weather.mDetail.getTimeZone();
        } else {
            timeZone = TimeZone.getDefault();
        }

        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    }

    /**
     * 绑定日历、星座
     *
     * @param createCl 是否新建星座控件
     * @param view     View
     * @param position 当前ViewPager的位置
     * @param day      当天天气信息
     */
    private void bindDetailPage(final boolean createCl, final ObservableScrollView view, final int position, final ForecastDay day) {
        final long timeLong = day.mPredictDate;
        // Stays "-1" when there is no current area; constellationId stays empty unless the stored
        // constellation JSON yields an entity.
        String cityId = String.valueOf(-1);

        AreaInfo areaInfo = MJAreaManager.getCurrentArea();
        if (areaInfo != null) {
            cityId = String.valueOf(areaInfo.cityId);
        }

        String constellationId = "";
        DailyDetailPrefer prefer = new DailyDetailPrefer();
        String constellationJsonStr = prefer.getConstellation();
        Gson gson = new Gson();
        ConstellationEntity constellationEntity = gson.fromJson(constellationJsonStr, ConstellationEntity.class);
        if (null != constellationEntity) {
            constellationId = String.valueOf(constellationEntity.id);
        }

        final LinearLayout lunarCalendarLayout = (LinearLayout) view.findViewById(R.id.daily_detail_lunar_calendar_lay);
        // Only createDayView passes true, so a refresh through refreshScrollViews never adds a
        // second constellation control for a position.
        if (createCl) {
            ConstellationControl constellationControl = new ConstellationControl(context,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A click on the constellation section rebinds all cached pages, so
                            // every day shows the newly chosen data.
                            refreshScrollViews();
                        }
                    });
            constellationControl.bindView(timeLong, view);
            constellationControls.put(position, constellationControl);
        }

        // With no network, no request is made and the calendar and source line stay as they were.
        if (DeviceTool.isNetworkAvailable()) {
            new CalendarAndConstellationPresenter(new CalendarAndConstellationPresenter.CalendarConstellAtionCallBack() {
                @Override
                public void onDataLoaded(DailyDetailEntity entity) {
                    if (null != entity) {
                        String constellResult = "星座请求结果: " + (null != entity.constell ? entity.constell.content : null);
                        if (null != entity.calendar) {
                            new CalendarControl().bindCalendar(view, entity.calendar);
                            // Almanac exposure is checked only for the page on screen; other pages
                            // are checked when their own scroll ends.
                            if (position == currentPosition) {
                                checkAlmanacShow(lunarCalendarLayout, position);
                            }
                        }
                        showSource(view, entity.source);
                    }
                }

                @Override
                public void onStatusChanged(int id) {
                    // Status updates for a page with no constellation control are dropped.
                    if (constellationControls == null || !constellationControls.containsKey(position)) {
                        return;
                    }
                    constellationControls.get(position).updateStatus(id);
                }
            }).requestData(1, 1, constellationId, timeLong, cityId);
        }
    }


    /**
     * Binds the tide for currentPosition into whatever view is passed in, so callers pass the
     * current page. Nothing happens outside CN language or when either list has no entry at that
     * position.
     */
    public void updateTideTrend(View view) {
        if ("CN".equals(SettingCenter.getInstance().getLanguage().name())) {
            if (view != null && tideBriefInfos != null && tideBriefInfos.size() > currentPosition && forecastDays.size() > currentPosition) {
                TideTrendControl control = new TideTrendControl();
                control.bindView(tideBriefInfos.get(currentPosition), forecastDays.get(currentPosition), weather, view);
            }
        }
    }

    public void setTideBriefInfos(List<DailyTideBriefInfo> tideBriefInfos) {
        this.tideBriefInfos = tideBriefInfos;
        // Passing the current page alone means the other pages bind their tide only when they are
        // created or become current.
        updateTideTrend(currentScrollView); //只设置当前显示天气
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ObservableScrollView) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
    }

    @Override
    public int getCount() {
        // One page per forecast day; forecastDays must be non-null.
        return forecastDays.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Reuses a cached page when one exists, so scroll position and bound data survive being
        // swiped away and back.
        ObservableScrollView layout = scrollViews.get(position);
        if (null == layout) {
            layout = createDayView(position);
            scrollViews.put(position, layout);
        }
        container.addView(layout);

        return layout;
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes notifyDataSetChanged drop and re-instantiate every page. Because views stay
        // cached, they are re-added rather than rebuilt.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself serves as the item key, as instantiateItem returns it.
        return view == object;
    }

    public void setCurrentAdVisible(boolean visible) {
        updateAdVisibility(visible, currentScrollView);
    }

    private int viewportHeight;

    /**
     * Treats the ad as visible when its top y is below viewport minus its height and above the
     * screen bottom. With viewport 1800, ad height 300 and screen height 2000, a top of 1600
     * passes and 1400 fails. A visible ad with height 0 has not been laid out yet, so the check is
     * posted to run after layout.
     */
    private void updateAdVisibility(final boolean visible, ObservableScrollView scrollView) {
        if (scrollView != null) {
            final DailyDetailMiddleAdView adView = (DailyDetailMiddleAdView) scrollView.findViewById(R.id.cav_detail_middle_ad);
            if (adView != null) {
                final int viewport = viewportHeight;
                int pagerHeight = adView.getHeight();
                if (adView.getVisibility() == View.VISIBLE) {
                    if (pagerHeight == 0) {
                        adView.post(new Runnable() {
                            @Override
                            public void run() {
                                int pagerHeight = adView.getHeight();
                                int[] position = new int[2];
                                adView.getLocationOnScreen(position);
                                if (visible && position[1] < DeviceTool.getScreenHeight() && position[1] > viewport - pagerHeight && adView.getVisibility() == View.VISIBLE) {
                                    adView.applyVisibility(true);
                                } else {
                                    adView.applyVisibility(false);
                                }
                            }
                        });
                        return;
                    }
                }
                int[] position = new int[2];
                adView.getLocationOnScreen(position);
                if (visible && position[1] < DeviceTool.getScreenHeight() && position[1] > viewport - pagerHeight && adView.getVisibility() == View.VISIBLE) {
                    adView.applyVisibility(true);
                } else {
                    adView.applyVisibility(false);
                }
            }
        }
    }

    /**
     * Frees the drawing caches of the current top and tide views that getShareBitmap built.
     */
    public void clearDrawingCaches() {
        if (tideLayout != null) {
            tideLayout.destroyDrawingCache();
        }

        if (topView != null) {
            topView.destroyDrawingCache();
        }
    }

    private View topView;
    private View tideLayout;

    /**
     * @param type 1: 顶部天气区域, 3: 潮汐区域
     */
    public Bitmap getShareBitmap(int type) {
        // Types other than 1 and 3 return null. Both cases need setPrimaryItem to have set topView
        // and tideLayout first. The cache is rebuilt on each call so the bitmap shows the current
        // content.
        Bitmap bitmap = null;
        switch (type) {
            case 1:
                topView.destroyDrawingCache();
                topView.buildDrawingCache();
                bitmap = topView.getDrawingCache();
                break;
            case 3:
                tideLayout.destroyDrawingCache();
                tideLayout.buildDrawingCache();
                bitmap = tideLayout.getDrawingCache();
                break;
        }

        return bitmap;
    }

    public List<ShareImageManager.BitmapCompose> getShareBitmaps() {
        // The top weather area comes first, then the tide area with a 10dp margin given as the
        // first margin argument.
        List<ShareImageManager.BitmapCompose> bitmaps = new ArrayList<>();
        bitmaps.add(ShareImageManager.BitmapCompose.create(getShareBitmap(1)));
        int margin = DeviceTool.dpToPx(10.0F);
        bitmaps.add(ShareImageManager.BitmapCompose.createWithMargins(getShareBitmap(3), margin, 0));
        return bitmaps;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (object != currentScrollView) {
            currentPosition = position;
            updateAdVisibility(false, currentScrollView);
            ObservableScrollView view = (ObservableScrollView) object;
            updateAdVisibility(true, view);
            currentScrollView = view;

            topView = currentScrollView.findViewById(R.id.top);
            tideLayout = currentScrollView.findViewById(R.id.daily_detail_tide_layout);
            updateTideTrend(currentScrollView);

            if (constellationControls.containsKey(position)) {
                ConstellationControl control = constellationControls.get(position);
                if (null != control) {
                    // Lets the newly shown page's constellation control react to being selected.
                    control.onPageSelected();
                }
            }
        }
    }

    @Override
    public void startUpdate(ViewGroup container) {
        super.startUpdate(container);
    }

    /**
     * Uses the same viewport test as updateAdVisibility, but reports through refreshShowState.
     * When the ad is out of range, dispatchCreaterVisibility(false) is also sent.
     */
    public void updateAdState(final DailyDetailMiddleAdView adView) {
        final int viewport = viewportHeight;
        if (null != adView) {
            int pagerHeight = adView.getHeight();
            if (adView.getVisibility() == View.VISIBLE) {
                if (pagerHeight == 0) {
                    adView.post(new Runnable() {
                        @Override
                        public void run() {
                            int pagerHeight = adView.getHeight();
                            int[] position = new int[2];
                            adView.getLocationOnScreen(position);
                            if (position[1] < DeviceTool.getScreenHeight() && position[1] > viewport - pagerHeight && adView.getVisibility() == View.VISIBLE) {
                                adView.refreshShowState(true, true);
                            } else {
                                adView.refreshShowState(false, true);
                                adView.dispatchCreaterVisibility(false);
                            }
                        }
                    });
                    return;
                }
            }
            int[] position = new int[2];
            adView.getLocationOnScreen(position);
            if (position[1] < DeviceTool.getScreenHeight() && position[1] > viewport - pagerHeight && adView.getVisibility() == View.VISIBLE) {
                adView.refreshShowState(true, true);
            } else {
                adView.refreshShowState(false, true);
                adView.dispatchCreaterVisibility(false);
            }
        }
    }

    /**
     * The parameter shadows the field, so the reported value is the position passed in. With zero
     * height, any top y from 0 to the screen bottom counts as shown; otherwise the top must pass
     * viewport minus the layout height.
     */
    public void checkAlmanacShow(LinearLayout lunarCalendarLayout, int currentPosition) {
        int[] position = new int[2];
        int viewport = viewportHeight;
        if (null != lunarCalendarLayout) {
            lunarCalendarLayout.getLocationOnScreen(position);
            int layoutHeight = lunarCalendarLayout.getHeight();
            if (position[1] < DeviceTool.getScreenHeight()
                    && position[1] > (layoutHeight == 0 ? 0 : (viewport - layoutHeight))
                    && lunarCalendarLayout.getVisibility() == View.VISIBLE) {
                if (almanacShowPending) {
                    EventManager.getInstance().onEventWithValue(EVENT_TAG.FORCAST_PAGE_ALMANAC_SHOW, String.valueOf(currentPosition));
                    almanacShowPending = false;
                }
            } else {
                almanacShowPending = true;
            }
        }
    }

    /**
     * Skips the current page and refreshes only the constellation views of the other pages.
     */
    public void refreshConstellationViews() {
        if (constellationControls != null && !constellationControls.isEmpty()) {
            for (Map.Entry<Integer, ConstellationControl> entry : constellationControls.entrySet()) {
                if (entry.getKey() != currentPosition) {
                    if (entry.getValue() != null) {
                        MJLogger.debug(TAG, "refreshConstellationView:" + entry.getKey());
                        entry.getValue().refreshView();
                    }
                }
            }
        }
    }

    /**
     * Looks up both operation events again for the current city; with no current area the previous
     * events are kept. It then pushes them to every stored constellation and red leaves control.
     */
    public void refreshEntryStates() {
        AreaInfo areaInfo = MJAreaManager.getCurrentArea();
        if (areaInfo != null) {
            ucEvent = OperationEventManager.getInstance().findEvent(new OperationEventPosition(areaInfo.cityId, OperationEventPage.P_DAILY_DETAIL, OperationEventRegion.R_DAILY_DETAIL_UC));
            redLeavesEvent = OperationEventManager.getInstance().findEvent(new OperationEventPosition(areaInfo.cityId, OperationEventPage.P_DAILY_DETAIL, OperationEventRegion.R_DAILY_DETAIL_RED_LEAVES));
        }
        if (constellationControls != null && !constellationControls.isEmpty()) {
            for (Map.Entry<Integer, ConstellationControl> entry : constellationControls.entrySet()) {
                if (entry != null && entry.getValue() != null) {
                    MJLogger.debug(TAG, "refreshUCEntryState:" + entry.getKey());
                    entry.getValue().updateUCEntry(ucEvent);
                }
            }
        }
        if (redLeavesControls != null && !redLeavesControls.isEmpty()) {
            for (Map.Entry<Integer, RedLeavesControl> entry : redLeavesControls.entrySet()) {
                if (entry != null && entry.getValue() != null) {
                    MJLogger.debug(TAG, "refreshRedLeaveState:" + entry.getKey());
                    entry.getValue().updateBanner(redLeavesEvent);
                }
            }
        }
    }

    /**
     * Sets the viewport height used by the ad and almanac checks, together with the current page.
     */
    public void setPositionAndViewport(int viewport, int position) {
        currentPosition = position;
        viewportHeight = viewport;
    }

    public void setCurrentPosition(int position) {
        this.currentPosition = position;
    }

    /**
     * Takes effect on the next onVisible callback of the current page's ad.
     */
    public void setAdEnabled(boolean enabled) {
        this.adEnabled = enabled;
    }
}
