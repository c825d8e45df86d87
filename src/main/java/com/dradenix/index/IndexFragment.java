/*
 * Builds one scrollable page of life-index content from a server response and tracks what the user
 * sees. Each region in the response is turned into a view appended to indexContainer. A parallel
 * list, regionTypes, holds each view's statistics number, with null for views that have none.
 * Scroll-stop and delayed tasks compare view positions with the screen to log region and banner
 * exposure and to update ad visibility. Feed ads arrive through a separate callback and are
 * inserted into the article list at their own indexes, whether they come before or after the
 * articles. The page must be set up in order: arguments are read in onCreate, views are created in
 * onCreateView, and requests start in onLazyLoad.
 */
package com.dradenix.index;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.base.LazyFragment;
import com.dradenix.http.index.IndexResp;
import com.dradenix.index.jump.ImageTag;
import com.dradenix.index.jump.IndexClickListener;
import com.dradenix.index.jump.JumpData;
import com.dradenix.index.view.IndexCurveView;
import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.common.data.AdFeedStreamDetailParamManager;
import com.dradenix.mjad.common.listener.AbsCommonViewVisibleListenerImpl;
import com.dradenix.mjad.common.network.AdIndexStreamRequestCallBack;
import com.dradenix.mjad.common.view.CommonAdView;
import com.dradenix.mjad.common.view.IndexAdView;
import com.dradenix.mjad.common.view.IndexArticleAdView;
import com.dradenix.mjad.enumdata.ERROR_CODE;
import com.dradenix.mjad.enumdata.MojiAdGoneType;
import com.dradenix.mjad.enumdata.MojiAdPositionStat;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.recyclerview.RecyclerAdapter;
import com.dradenix.recyclerview.RecyclerDivider;
import com.dradenix.requestcore.MJException;
import com.dradenix.scrollview.HorizontalScrollViewMonitor;
import com.dradenix.scrollview.ScrollViewMonitor;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ImageTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.task.MJAsyncTask;
import com.dradenix.weatherprovider.data.Condition;
import com.dradenix.weatherprovider.data.Detail;
import com.dradenix.weatherprovider.data.ForecastDayList;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page fragment for one index type; position 0 is the only page that reports the level, shows the
 * weather line, draws the time axis, loads tides and schedules the ad-region exposure check.
 */
public final class IndexFragment extends LazyFragment implements View.OnClickListener {

    /**
     * Set from outside through setAreaCode; requestIndexData sends it in place of level on pages 1
     * and 2, and the "more" link passes it to the article list screen.
     */
    private String areaCode;

    private int position;

    /**
     * Index type as a string; ad requests parse it to an int and fall back to -1 when it is not
     * numeric, and every tracked event carries it as property1.
     */
    private String indexType;

    private String level;

    private String title;

    private String sense;

    /**
     * Receives index and ad stream requests and reports back through IndexCallbackImpl; it is
     * created in onCreate, so requests issued before onCreate would find it null.
     */
    private IndexPresenter presenter;

    /**
     * Taken from the application context in onCreate, so it is available even when getContext()
     * returns null.
     */
    private Resources resources;

    private RecyclerView videoList;

    private TextView videoLabelView;

    private LayoutInflater inflater;

    private LinearLayout indexContainer;

    private MJMultipleStatusLayout statusLayout;

    private LinearLayout articleContainer;

    /**
     * Region id of the most recently built article region; the "more" click passes it to the
     * article list.
     */
    private int regionId;

    private TextView articleLabelView;

    private View articleMoreView;

    private ViewPager imagePager;

    private TextView districtView;

    private TextView weatherView;

    /**
     * Created and added to the container on the first loadIndexAd call and reused for every later
     * ad reload.
     */
    private IndexAdView indexAdView;

    /**
     * Notified once per showData on page 0 with the tomorrow and day-after-tomorrow levels.
     */
    private OnGetLevelListener levelListener;

    /**
     * Height of the indicator strip, one of the three parts summed into scrollThreshold.
     */
    private float radioHeight;

    /**
     * 标题栏、状态栏与指示条下方可见区域的顶部位置，banner 底部低于此处才算曝光
     */
    private float scrollThreshold;

    /**
     * Adapter for the horizontal video list; the item click looks up videos by the adapter
     * position.
     */
    private VideoAdapter videoAdapter;

    /**
     * Its on-screen top edge is the reference line for region and ad visibility tests.
     */
    private ScrollViewMonitor scrollView;

    /**
     * One JSON object shared by every trackEvent call; property1 is overwritten before each log,
     * so events never carry a stale type.
     */
    private JSONObject eventProperties;

    /**
     * Scroll offset captured on ACTION_DOWN; when scrolling stops, the exposure checks run only if
     * the offset has changed since then.
     */
    private int lastScrollY;

    /**
     * Loads tide data for page 0 only; its result feeds addTideRegion.
     */
    private TidePresenter tidePresenter;

    /**
     * Weather of the current area, read once in onCreate; the tide view receives it as a whole.
     */
    private Weather weather;

    private Detail detail;

    /**
     * Daily tide summaries from the tide callback; at least two entries are needed because the
     * tide view shows the one at index 1.
     */
    private List<DailyTideBriefInfo> tideBriefInfos;

    /**
     * Forecast list of the current area; addTideRegion needs at least two entries in it.
     */
    private List<ForecastDayList.ForecastDay> forecastDays;

    /**
     * Posted 500 ms after showData so that views are laid out before their screen positions are
     * read.
     */
    private Runnable bannerCheckTask = new Runnable() {
        @Override
        public void run() {
            checkBannerExposure();
        }
    };

    /**
     * 验证广告位曝光
     */
    private Runnable adCheckTask = new Runnable() {
        // Posted 200 ms after showData on page 0 to log region exposure and refresh ad state once
        // the page is laid out.
        @Override
        public void run() {
            reportRegionShow();
        }
    };

    /**
     * Copy of the forecast days handed to TidePresenter; it is filled in onCreate before the
     * presenter is built.
     */
    private List<ForecastDayList.ForecastDay> tideForecastDays = new ArrayList<>();

    /**
     * 上报可见区域的曝光，并刷新广告可见状态
     */
    private void reportRegionShow() {
        // Screen positions are read in doInBackground; only after that pass ends does
        // onPostExecute update the top ad and the article ads.
        new MJAsyncTask<Void, Void, Void>(ThreadPriority.BACKGROUND) {
            @Override
            protected Void doInBackground(Void... params) {

                int[] scrollViewLoc = new int[2];
                scrollView.getLocationOnScreen(scrollViewLoc);

                // Region i in regionTypes belongs to child view i of indexContainer, so the loop
                // stops at the shorter of the two lists.
                int size = regionTypes.size();
                int count = indexContainer.getChildCount();
                for (int i = 0; i < size && i < count; i++) {
                    View child = indexContainer.getChildAt(i);
                    int height = child.getHeight();
                    int[] childLoc = new int[2];
                    child.getLocationOnScreen(childLoc);
                    // A region counts as shown when its bottom lies below the scroll view's top
                    // and its top lies above the screen bottom. Example: scroll top 200, child top
                    // 150, height 100 gives 150 - 200 + 100 = 50 > 0, so it is logged. Null
                    // entries such as the ad view are skipped.
                    if (regionTypes.get(i) != null && childLoc[1] - scrollViewLoc[1] + height > 0 && childLoc[1] < DeviceTool.getScreenHeight()) {
                        trackEvent(EVENT_TAG.INDEX_REGION_SHOW, String.valueOf(regionTypes.get(i)));
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // 上报广告显示
                updateAdViewVisibility(indexAdView);
                updateArticleAdVisibility();
            }
        }.execute(ThreadType.NORMAL_THREAD, new Void[]{});
    }

    /**
     * Set when a type 9 region arrives; reloadData uses it to decide whether to refresh the top
     * ad.
     */
    private boolean hasAdRegion = false;

    /**
     * 统计各种事件，自动带上生活指数类型属性
     */
    private void trackEvent(EVENT_TAG tag, String extra) {
        // property1 is written into the shared object before every log; a JSON failure is logged
        // and the event is still sent.
        try {
            eventProperties.put("property1", indexType);
        } catch (JSONException e) {
            MJLogger.e("IndexFragment", e);
        }
        EventManager.getInstance().logEventWithJson(tag, extra, eventProperties);
    }

    /**
     * First image path of each distinct gallery image, in image order, so an ImageTag position
     * indexes straight into it for the large-image viewer.
     */
    ArrayList<String> picturePaths = new ArrayList<>();

    /**
     * Operate-banner image views, each tagged with a BannerTag; checkBannerExposure walks this
     * list.
     */
    private ArrayList<View> bannerViews = new ArrayList<View>();

    /**
     * Tip indexes parsed from the time axis content; only values 1 to 3 are kept.
     */
    private ArrayList<Integer> popDescs = new ArrayList<>();

    /**
     * Switches the status layout from loading to network-unavailable one second after
     * showDeviceUnavailable.
     */
    private Runnable hideStatusTask = new Runnable() {
        @Override
        public void run() {
            statusLayout.showNetworkUnavailable();
        }
    };

    /**
     * Packs the arguments under the keys that onCreate reads back; a missing sense is read back as
     * "".
     */
    public static IndexFragment newInstance(int position, String indexType, String indexLevel, String indexName, String sense) {
        IndexFragment fragment = new IndexFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putString("index_type", indexType);
        bundle.putString("level", indexLevel);
        bundle.putString("title", indexName);
        bundle.putString("sense", sense);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Loads only the first picture path; with no pictures it returns before loading, so the target
     * keeps whatever it already shows.
     */
    private void loadArticleImage(ImageView target, IndexResp.IndexRegionListBean.IndexContentListBean data) {

        List<String> pictures = data.picture_path_list;
        if (pictures == null || pictures.isEmpty()) {
            return;
        }
        ImageTool.loadUrlWithPlaceholder(target, pictures.get(0), R.drawable.zaker_ad_default_image);
    }

    /**
     * Cleared before each data request and set when a type 13 region arrives; the tide view is
     * added only while it is true.
     */
    private boolean hasTideRegion = false;

    /**
     * Turns presenter results into views or into a status-layout state.
     */
    private class IndexCallbackImpl implements IndexPresenter.IndexCallback {

        @Override
        public void showData(IndexResp data) {
            // Only page 0 reports levels, and only when the response has level data.
            if (position == 0 && levelListener != null && data.level_data != null) {
                levelListener.onLevelResult(data.level_data.tomorrow, data.level_data.dayaftertomorrow);
            }

            List<IndexResp.IndexRegionListBean> regions = data.index_region_list;
            for (int i = 0; i < regions.size(); ++i) {
                IndexResp.IndexRegionListBean region = regions.get(i);
                List<IndexResp.IndexRegionListBean.IndexContentListBean> contents = region.index_content_list;
                int regionType = region.region_type;
                // regionTypes 中记录的是区域的统计编号
                switch (regionType) {
                    // The ad region has no statistics number; its view gets an empty placeholder
                    // below. Every other handled type appends its statistics number in the order
                    // the regions arrive.
                    case 9: // 广告位
                        // Loads or reloads the top ad; whether a view was added is settled by the
                        // size check after the switch.
                        hasAdRegion = true;
                        loadIndexAd();
                        break;
                    case 2:
                        addTipRegion(contents);
                        regionTypes.add(1);
                        break;
                    case 3:
                        addImageGalleryRegion(contents);
                        regionTypes.add(2);
                        break;
                    case 4:
                    case 7:
                        addOperateBanner(contents, regionType);
                        regionTypes.add(regionType == 4 ? 4 : 7);
                        break;
                    case 5:
                        addVideoRegion(region);
                        regionTypes.add(6);
                        break;
                    case 1:
                        addArticleRegion(region);
                        regionTypes.add(8);
                        break;
                    case 6:
                        addForumRegion(region);
                        regionTypes.add(5);
                        break;
                    case 11:
                    case 10:
                        addPressureRegion(region);
                        regionTypes.add(regionType == 11 ? 9 : 10);
                        break;
                    case 8:
                        addTimeAxisRegion(contents);
                        regionTypes.add(3);
                        break;
                    // addTideRegion appends its own statistics number 11 when it adds a view, so
                    // nothing is appended here. If tide data has not arrived yet, the tide
                    // callback adds the view later.
                    case 13:  //潮汐指数
                        hasTideRegion = true;
                        addTideRegion();
                    default:
                        break;
                }
                // 区域未添加视图时去掉其统计编号，添加了无编号的视图时以空值占位
                if (regionTypes.size() > indexContainer.getChildCount()) {
                    // Example: a type 2 region with an empty content list adds no view but did
                    // append 1, so the 1 is dropped. A first type 9 region adds the ad view with
                    // no number, so null is appended. Each branch differs from the view count by
                    // at most one.
                    regionTypes.remove(regionTypes.size() - 1);
                } else if (regionTypes.size() < indexContainer.getChildCount()) {
                    regionTypes.add(null);
                }
            }
            // Content is shown after every region is built; the two checks are delayed so layout
            // has run first.
            statusLayout.showContentView();
            indexContainer.postDelayed(bannerCheckTask, 500);// 延迟判断banner曝光

            if (position == 0) {
                indexContainer.postDelayed(adCheckTask, 200);// 延迟判断广告位曝光
            }
        }

        @Override
        public void showDeviceUnavailable() {
            // Loading is shown first and network-unavailable follows a second later; removing the
            // pending task first makes a repeated call restart the delay instead of queueing a
            // second switch.
            statusLayout.showLoadingView();
            indexContainer.removeCallbacks(hideStatusTask);
            indexContainer.postDelayed(hideStatusTask, 1000);
        }

        @Override
        public void showLoading() {
            statusLayout.showLoadingView();
        }

        @Override
        public void showFailed(MJException e) {
            showErrorView(e);
        }

        @Override
        public void showEmpty() {
            statusLayout.showEmpty();
        }

    }

    /**
     * Maps error codes to screens: 1001 and 1002 show network unavailable, 600 to 602 show the
     * error view, and any other code shows no network. It returns early when the view has not been
     * created yet.
     */
    private void showErrorView(MJException e) {
        if (statusLayout == null) {
            return;
        }
        int errorCode = e.getCode();
        switch (errorCode) {
            case 1001:
            case 1002:
                statusLayout.showNetworkUnavailable();
                break;
            case 600:
            case 601:
            case 602:
                statusLayout.showErrorView();
                break;
            default:
                statusLayout.showNoNetwork();
                break;
        }
    }

    /**
     * Statistics number per child of indexContainer, in the same order; null marks a child with no
     * number, such as the ad view.
     */
    private List<Integer> regionTypes = new ArrayList<>();

    /**
     * 加载指数页面的广告
     */
    public void loadIndexAd() {
        // -1 is sent as the ad type when indexType is not numeric.
        int ad_type = -1;
        try {
            ad_type = Integer.parseInt(indexType);
        } catch (NumberFormatException e) {
            MJLogger.e("IndexFragment", e);
        }
        // Only the first call adds a view, with a 10dp top margin. Later calls reuse the existing
        // view and pass no visibility listener.
        if (indexAdView == null) {
            indexAdView = new IndexAdView(getContext());
            indexAdView.showAd(ad_type, AdCommonInterface.AdPosition.POS_INDEX_ARTICLE_UPPER_BANNER, new AbsCommonViewVisibleListenerImpl(indexAdView) {
                @Override
                public void onAdViewVisible() {
                    updateAdViewVisibility(indexAdView);
                }

                @Override
                public void onAdViewGone(MojiAdGoneType mojiAdGoneType) {

                }
            });
            int spacing = (int) resources.getDimension(R.dimen._10dp);
            LinearLayout.LayoutParams param = new LinearLayout
                    .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            param.setMargins(0, spacing, 0, 0);
            indexContainer.addView(indexAdView, param);
        } else {
            indexAdView.showAd(ad_type, AdCommonInterface.AdPosition.POS_INDEX_ARTICLE_UPPER_BANNER, null);
        }
    }

    /**
     * Same visibility test as the region check: the ad's bottom below the scroll view's top and
     * its top above the screen bottom. A hidden ad, or one checked before the scroll view exists,
     * is marked not visible.
     */
    private void updateAdViewVisibility(CommonAdView adView) {
        if (adView != null && adView.getVisibility() == View.VISIBLE && scrollView != null) {
            int[] buttonLoc = new int[2];
            scrollView.getLocationOnScreen(buttonLoc);

            int adHeight = adView.getHeight();
            int[] adLoc = new int[2];
            adView.getLocationOnScreen(adLoc);

            if (adLoc[1] - buttonLoc[1] + adHeight > 0 && adLoc[1] < DeviceTool.getScreenHeight()) {
                adView.refreshShowState(true, false);//（屏幕可见）
            } else {
                adView.refreshShowState(false, false);//（屏幕不可见）
            }
            return;
        }

        if (adView != null) {
            adView.refreshShowState(false, false);//（屏幕不可见）
        }

    }

    /**
     * The feed-ad request goes out before the index request, so ads may arrive first and wait in
     * articleAdViews until the article region is built. The extra 500 ms banner check returns at
     * once if no banner exists yet.
     */
    @Override
    protected void onLazyLoad() {

        loadIndexData();

        requestIndexData();

        indexContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkBannerExposure();
            }
        }, 500);

    }

    /**
     * 请求插入文章列表的信息流广告
     */
    public void loadIndexData() {
        // Requests the feed ads for the article list; nothing happens before onCreate has created
        // the presenter.
        if (presenter != null) {
            int ad_type = -1;
            try {
                ad_type = Integer.parseInt(indexType);
            } catch (NumberFormatException e) {
                MJLogger.e("IndexFragment", e);
            }
            presenter.requestAdStream(getContext(), ad_type, new AdIndexStreamRequestCallBackImp());
        }
    }

    /**
     * Level code is the level argument, replaced by areaCode on pages 1 and 2 when one is set.
     * Pressure defaults to 1010 and UV index to "" when the current weather has no condition.
     */
    private void requestIndexData() {
        String levelCode = String.valueOf(level);
        if ((position == 1 || position == 2) && !TextUtils.isEmpty(areaCode)) {
            levelCode = areaCode;
        }
        int pressure = 1010;
        String uvi = "";
        if (detail != null && detail.mCondition != null) {
            Condition cond = detail.mCondition;
            pressure = cond.mPressure;
            uvi = cond.mUvi;
        }
        // Reset so that a tide view is added only if this response contains a tide region again.
        hasTideRegion = false;
        presenter.requestData(indexType, levelCode, position, pressure, uvi);

    }

    /**
     * Builds the tip card from the first content item only and returns without adding a view when
     * the list is null or empty, which the caller's size check relies on.
     */
    private void addTipRegion(final List<IndexResp.IndexRegionListBean.IndexContentListBean> contents) {
        if (contents == null || contents.isEmpty()) {
            return;
        }

        View content = inflater.inflate(R.layout.layout_tip, indexContainer, false);

        indexContainer.addView(content);

        tipWearView = content.findViewById(R.id.tip_wear);
        tipTipsView = content.findViewById(R.id.tip_tips);

        View weatherContainer = content.findViewById(R.id.weather_container);
        districtView = content.findViewById(R.id.district);
        weatherView = content.findViewById(R.id.weather);

        // The district and weather line appear only on page 0 with weather detail available; other
        // pages hide the whole weather container.
        if (position == 0 && detail != null) {
            districtView.setText(resources.getString(R.string.index_district, detail.cityBriefName));
            if (detail.mCondition != null) {

                String weatherText = buildWeatherText();
                weatherView.setText(weatherText);
            }
        } else {
            weatherContainer.setVisibility(View.GONE);
        }

        IndexResp.IndexRegionListBean.IndexContentListBean data = contents.get(0);
        if (TextUtils.isEmpty(data.content_sub_name)) {
            tipWearView.setVisibility(View.GONE);
        } else {
            tipWearView.setText(data.content_sub_name);
        }

        if (TextUtils.isEmpty(data.content_name)) {
            tipTipsView.setVisibility(View.GONE);
        } else {
            tipTipsView.setText(data.content_name);
        }

        final View main = content.findViewById(R.id.tip_main);

        final ImageView tipImage = content.findViewById(R.id.tip_image);
        final ImageView tipAd = content.findViewById(R.id.tip_ad);

        // Line count is known only after layout, so gravity is chosen in a posted task: left for
        // wrapped text, centered for a single line.
        tipTipsView.post(new Runnable() {
            @Override
            public void run() {
                if (tipTipsView.getLineCount() > 1) {
                    tipTipsView.setGravity(Gravity.LEFT);
                } else {
                    tipTipsView.setGravity(Gravity.CENTER);
                }
            }
        });

        // With a link, the card opens it and the picture goes into tip_ad. Without one, the
        // picture goes into tip_image and tip_ad is hidden.
        if (!TextUtils.isEmpty(data.link_param) && data.link_type > 0) {
            main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new IndexClickListener(new JumpData(data)).onClick(main);
                }
            });

            tipAd.setVisibility(View.VISIBLE);
            loadArticleImage(tipAd, data);

        } else {
            tipAd.setVisibility(View.GONE);
            loadArticleImage(tipImage, data);
        }

    }

    /**
     * Describes today's forecast. By day it shows "day to night" when the two conditions differ;
     * at night it shows only the night condition. Returns "" when there is no forecast or when
     * today is the last entry in the list.
     */
    private String buildWeatherText() {
        if (detail != null && detail.mForecastDayList != null) {
            List<ForecastDayList.ForecastDay> forecastDays = detail.mForecastDayList.mForecastDay;
            if (forecastDays != null && forecastDays.size() > 0) {
                TimeZone timeZone = detail.getTimeZone();
                int today = findTodayIndex(forecastDays, timeZone);
                if (today < forecastDays.size() - 1) {
                    ForecastDayList.ForecastDay forecastDay = forecastDays.get(today);
                    String cond;
                    if (detail.isDay(timeZone)) {
                        if (!forecastDay.mConditionDay.equals(forecastDay.mConditionNight)) {
                            cond = forecastDay.mConditionDay + resources.getString(R.string.to) + forecastDay.mConditionNight;
                        } else {
                            cond = forecastDay.mConditionDay;
                        }
                    } else {
                        cond = forecastDay.mConditionNight;
                    }
                    // Both format strings receive the same four arguments; the no-sense variant is
                    // chosen when sense is empty.
                    return resources.getString(TextUtils.isEmpty(sense) ? R.string.index_weather_nosense : R.string.index_weather, cond, sense, forecastDay.mTemperatureLow, forecastDay.mTemperatureHigh);
                }
            }
        }

        return "";
    }

    /**
     * Matches each entry's predicted date against the current year and day of year in the area's
     * time zone. Example: if today is day 45 and entry 1 falls on day 45, it returns 1. When
     * nothing matches, it returns 0. The calendar is reused, so today's values are read before the
     * loop overwrites it.
     */
    private int findTodayIndex(List<ForecastDayList.ForecastDay> forecastDays, TimeZone timeZone) {
        Calendar calendar = Calendar.getInstance(timeZone, Locale.getDefault());
        int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        int year = calendar.get(Calendar.YEAR);
        long millis;
        int today = 0;
        for (int i = 0; i < forecastDays.size(); ++i) {
            ForecastDayList.ForecastDay day = forecastDays.get(i);
            millis = day.mPredictDate;
            calendar.setTimeInMillis(millis);
            if (year == calendar.get(Calendar.YEAR) // 判断是否是今天
                    && dayOfYear == calendar.get(Calendar.DAY_OF_YEAR)) {
                today = i;
                break;
            }
        }
        return today;
    }

    private TextView tipWearView;

    private TextView tipTipsView;

    /**
     * "More" opens the full article list. Gallery halves open their link when one is set, and
     * otherwise open the large-image viewer at the image's position in picturePaths.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.article_more) {
            ArticlesActivity.start(getActivity(), areaCode, regionId, title, indexType);
            EventManager.getInstance().onEvent(EVENT_TAG.INDEX_MORE_CLICK, String.valueOf(indexType));
        } else if (id == R.id.image || id == R.id.right) {
            Object tag = v.getTag();
            if (tag != null) {
                // Image and right views in this fragment get their ImageTag in
                // addImageGalleryRegion.
                ImageTag imageTag = (ImageTag) tag;
                IndexResp.IndexRegionListBean.IndexContentListBean item = imageTag.content;
                if (item == null) {
                    return;
                }
                trackEvent(EVENT_TAG.INDEX_PIC_CLICK, String.valueOf(item.content_id));
                if (!TextUtils.isEmpty(item.link_param) && item.link_type > 0) {
                    new IndexClickListener(new JumpData(item)).onClick(v);
                } else {
                    LargeImageActivity.start(getActivity(), picturePaths, imageTag.position);
                }
            }
        }
    }

    /**
     * Arguments must have been set through newInstance, since they are read without a null check.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(getContext());
        Bundle data = getArguments();
        position = data.getInt("position");
        indexType = data.getString("index_type");
        level = data.getString("level");
        title = data.getString("title");
        sense = data.getString("sense", "");
        presenter = new IndexPresenter(new IndexCallbackImpl());

        resources = AppDelegate.getAppContext().getResources();
        radioHeight = resources.getDimension(R.dimen.radio_height);
        // Visible area starts below the title bar, status bar and indicator strip; banners are
        // tested against this line.
        scrollThreshold = resources.getDimension(R.dimen.title_bar_height) + DeviceTool.getStatusBarHeight() + radioHeight;
        eventProperties = new JSONObject();
        weather = WeatherProvider.getInstance().getWeather(MJAreaManager.getCurrentArea());
        if (weather != null) {
            detail = weather.mDetail;
            if (detail != null) {
                ForecastDayList mForecastDayList = detail.mForecastDayList;
                if (mForecastDayList != null) {
                    forecastDays = mForecastDayList.mForecastDay;
                }
            }
        }
        // Tides load only for page 0. The forecast days are copied in before the presenter is
        // built because the presenter receives the list.
        if (position == 0) {
            if (detail != null && detail.mForecastDayList != null) {
                tideForecastDays.addAll(detail.mForecastDayList.mForecastDay);
            }
            tidePresenter = new TidePresenter(new TidePresenter.TideCallBack() {
                @Override
                public void onTidesError() {
                    MJLogger.info("IndexFragment", "loadTideFailed: ");
                }

                @Override
                public void showTides(List<DailyTideBriefInfo> dailyTideBriefInfos) {
                    tideBriefInfos = dailyTideBriefInfos;
                    addTideRegion();
                }
            }, tideForecastDays);
            tidePresenter.loadTides(detail);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Retry reissues the index request only; a scroll that stops at a new offset reruns banner
        // and region exposure checks.
        super.onCreateView(inflater, container, savedInstanceState);

        View root = inflater.inflate(R.layout.fragment_index, container, false);
        indexContainer = root.findViewById(R.id.index_container);
        statusLayout = root.findViewById(R.id.status_layout);
        statusLayout.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestIndexData();
            }
        });
        scrollView = root.findViewById(R.id.scrollview);
        scrollView.setOnScrollListener(new ScrollViewMonitor.OnScrollListener() {
            @Override
            public void onScrollStopped() {
                int scrollY = scrollView.getScrollY();
                if (scrollY != lastScrollY) {  // 滚动停止
                    checkBannerExposure();
                    reportRegionShow();
                    lastScrollY = scrollY;
                }
            }

            @Override
            public void onScroll(int scrollY) {

            }
        });
        // Returns false so the scroll view still handles each touch. The stop check starts when
        // the finger lifts, and the start offset is recorded when it goes down.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    view.performClick();
                    scrollView.startScrollStopCheck();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) { // 记录开始滚动时位置
                    lastScrollY = scrollView.getScrollY();
                }
                return false;
            }
        });
        return root;
    }

    /**
     * A banner counts as shown when its top is above the screen bottom and its bottom is below
     * scrollThreshold. Example: threshold 300, top 250, height 100 gives bottom 350 > 300, so it
     * is logged. Region type 7 logs the banner event; any other type logs the operate-banner
     * event.
     */
    void checkBannerExposure() {
        if (bannerViews.isEmpty()) {
            return;
        }

        int size = bannerViews.size();
        for (int i = 0; i < size; ++i) {
            View item = bannerViews.get(i);
            int pos[] = new int[2];
            item.getLocationOnScreen(pos);
            int height = item.getHeight();
            if (pos[1] < DeviceTool.getScreenHeight() && pos[1] + height > scrollThreshold) {
                Object tag = item.getTag();
                if (tag != null) {
                    BannerTag bannerTag = (BannerTag) tag;
                    trackEvent(bannerTag.regionType == 7 ? EVENT_TAG.INDEX_BANNER_SHOW : EVENT_TAG.INDEX_OP_BANNER_SHOW, bannerTag.contentId);
                }
            }
        }
    }

    /**
     * Returns without adding a view for a null or empty list, which the caller's size check relies
     * on.
     */
    private void addArticleRegion(IndexResp.IndexRegionListBean region) {
        List<IndexResp.IndexRegionListBean.IndexContentListBean> contentArray = region.index_content_list;
        if (contentArray == null) {
            return;
        }
        if (contentArray.isEmpty()) {
            return;
        }

        View viewArticle = inflater.inflate(R.layout.layout_article, (ViewGroup) getView(), false);
        indexContainer.addView(viewArticle);
        articleContainer = viewArticle.findViewById(R.id.article_list);
        articleContainer.getLayoutParams().width = DeviceTool.getScreenWidth();
        articleLabelView = viewArticle.findViewById(R.id.article_label);
        articleLabelView.setText(region.region_name);

        articleMoreView = viewArticle.findViewById(R.id.article_more);
        articleMoreView.setOnClickListener(this);

        List<IndexResp.IndexRegionListBean.IndexContentListBean> articleArray = region.index_content_list;
        articleContainer.removeAllViews();

        regionId = region.region_id;

        int gap = (int) resources.getDimension(R.dimen.article_image_gap);
        // Three thumbnails share the screen width minus 20dp and two gaps. Example: 1080 px width,
        // dp2px(20) = 60 and gap 12 give (1080 - 60 - 24) / 3 = 332 px.
        int imageW = (DeviceTool.getScreenWidth() - DeviceTool.dp2px(20) - 2 * gap) / 3;

        View contentView;
        for (int i = 0; i < articleArray.size(); ++i) {
            final IndexResp.IndexRegionListBean.IndexContentListBean data = articleArray.get(i);

            // More than two pictures use the three-image row built from the first three. One or
            // two use the single-image layout. A null list uses the three-image layout with no
            // images loaded.
            if (data.picture_path_list != null) {
                if (data.picture_path_list.size() > 2) {
                    contentView = inflater.inflate(R.layout.article_item_3, articleContainer, false);
                    ViewGroup imageContainer = contentView.findViewById(R.id.image_container);
                    for (int j = 0; j < 3; ++j) {
                        ImageView img = (ImageView) imageContainer.getChildAt(j);

                        LinearLayout.LayoutParams imageParam = new LinearLayout.LayoutParams(imageW, LinearLayout.LayoutParams.MATCH_PARENT);
                        imageParam.setMargins(0, 0, gap, 0);

                        img.setLayoutParams(imageParam);
                        ImageTool.loadUrlWithPlaceholder(img, data.picture_path_list.get(j), R.drawable.zaker_ad_default_image);
                    }

                } else {
                    contentView = inflater.inflate(R.layout.article_item, articleContainer, false);
                    ImageView picture = contentView.findViewById(R.id.image);
                    loadArticleImage(picture, data);
                }
            } else {
                contentView = inflater.inflate(R.layout.article_item_3, articleContainer, false);
            }

            TextView title = contentView.findViewById(R.id.title);
            TextView source = contentView.findViewById(R.id.source);
            TextView comment = contentView.findViewById(R.id.comment);
            TextView tag = contentView.findViewById(R.id.tag);

            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IndexClickListener clickListener = new IndexClickListener(new JumpData(data), "article", indexType, data.content_id);
                    trackEvent(EVENT_TAG.INDEX_ARTICLE_CLICK, String.valueOf(data.content_id));
                    clickListener.onClick(v);
                }
            });

            title.setText(data.content_name);
            source.setText(data.source);
            if (data.comment_num > 0) {
                comment.setVisibility(View.VISIBLE);
                comment.setText(resources.getString(R.string.comments_num, data.comment_num));
            } else {
                // INVISIBLE rather than GONE keeps the row's layout the same whether or not there
                // are comments.
                comment.setVisibility(View.INVISIBLE);
            }

            if (TextUtils.isEmpty(data.tag)) {
                tag.setVisibility(View.GONE);
            } else {
                tag.setVisibility(View.VISIBLE);
                tag.setText(data.tag);
            }

            articleContainer.addView(contentView);
        }
        // Feed ads that arrived before this region existed are inserted now.
        attachArticleAds();
    }

    /**
     * 软广
     * 把文章流广告插入到文章列表中
     */
    private void attachArticleAds() {
        // Ad keys are positions in the article list. index_offset adds one for every ad already
        // walked, because each insertion shifts later items down. Example: keys 2 and 5 are
        // inserted at 2 and 6.
        if (articleAdViews != null && articleAdViews.size() > 0 && articleContainer != null) {
            List<Long> sdkAdIds = new ArrayList<>();
            int index_offset = 0;
            for (int i = 0; i < articleAdViews.size(); i++) {
                IndexArticleAdView itemAd = articleAdViews.valueAt(i);
                int location = articleAdViews.keyAt(i);
                int addPosition = location + index_offset;
                if (itemAd != null) {
                    if (articleContainer != null && itemAd.getParent() == null) {
                        // Positions inside the list insert, a position equal to the child count
                        // appends, and anything else, including an empty list, is not placed; the
                        // ids of ads that are not placed are reported.
                        if (addPosition < articleContainer.getChildCount() && addPosition >= 0 && articleContainer.getChildCount() > 0) {
                            articleContainer.addView(itemAd, addPosition);
                        } else if (addPosition == articleContainer.getChildCount() && articleContainer.getChildCount() > 0) {
                            articleContainer.addView(itemAd);
                        } else {
                            AdCommon adCommon = itemAd.currentAd;
                            if (adCommon != null && (adCommon.adPositionStat == MojiAdPositionStat.AD_THIRD_SDK_PRIORITY)) {
                                sdkAdIds.add(adCommon.id);
                            } else if (adCommon != null && adCommon.advertId > 0) {
                                sdkAdIds.add(adCommon.advertId);
                            }
                        }
                    }
                    index_offset++;

                }
            }
            if (sdkAdIds.size() > 0) {
                AdFeedStreamDetailParamManager.getInstance().addStreamArticleIds(sdkAdIds);
            }
        }
    }

    /**
     * Returns without adding a view for an empty list. Otherwise it builds a ViewPager whose pages
     * show an image on the left and the next image on the right.
     */
    private void addImageGalleryRegion(final List<IndexResp.IndexRegionListBean.IndexContentListBean> images) {
        if (images == null || images.isEmpty()) {
            return;
        }
        View view = inflater.inflate(R.layout.layout_image, indexContainer, false);
        indexContainer.addView(view);

        imagePager = view.findViewById(R.id.images);

        float galleryW = resources.getDimension(R.dimen.gallery_w);
        // A negative margin makes pages overlap so that neighbours peek in. Example: display 1080,
        // gallery 900 and 12dp = 36 give -(1080 - 900 + 45 - 36) = -189.
        int gap = (int) -(DeviceTool.getDisplayWidth() - galleryW + galleryW * .05f - DeviceTool.dp2px(12));
        imagePager.setPageMargin(gap);
        imagePager.setOffscreenPageLimit(3);
        imagePager.setOnClickListener(this);

        imagePager.setPageTransformer(true, new NormalPageTransformer());
        ArrayList<View> showViews = new ArrayList<>();

        int imgCount = images.size();
        // 图片较少时重复填充页面
        switch (imgCount) {
            // Small image sets are repeated to fill more pages. Example: 3 images become 9 pages
            // showing images 0,1,2,0,1,2,0,1,2. Counts of 9 or more keep one page per image.
            case 1:
            case 2:
            case 5:
                imgCount = 10;
                break;
            case 3:
            case 4:
            case 6:
                imgCount = 9;
                break;
            case 7:
                imgCount = 14;
                break;
            case 8:
                imgCount = 16;
                break;
            default:
                break;
        }

        View gelleryItem;
        ImageView leftItem;
        View rightItem;

        for (int i = 0; i < imgCount; ++i) {
            gelleryItem = inflater.inflate(R.layout.gallery_item, null);
            leftItem = gelleryItem.findViewById(R.id.image);
            rightItem = gelleryItem.findViewById(R.id.right);
            View mask = gelleryItem.findViewById(R.id.mask);
            // Each page's own tag holds its mask view.
            gelleryItem.setTag(mask);
            int position = i % images.size();
            IndexResp.IndexRegionListBean.IndexContentListBean data = images.get(position);

            loadArticleImage(leftItem, data);
            // Paths are recorded only on the first pass through the images, so picturePaths has
            // one entry per image; a missing picture records "".
            if (i < images.size()) {
                List<String> imagePaths = data.picture_path_list;
                picturePaths.add(imagePaths != null && !imagePaths.isEmpty() ? imagePaths.get(0) : "");
            }
            showViews.add(gelleryItem);

            leftItem.setTag(position);
            // The right half points to the next image and wraps; with 3 images, page image 2 pairs
            // with image 0.
            int nextPosition = position + 1;
            if (nextPosition >= images.size()) {
                nextPosition = 0;
            }
            rightItem.setOnClickListener(this);
            leftItem.setOnClickListener(this);
            rightItem.setTag(new ImageTag(nextPosition, images.get(nextPosition)));
            leftItem.setTag(new ImageTag(position, data));
        }

        imagePager.setAdapter(new GalleryAdapter(showViews));
        // Opens at adapter item 1000, as GalleryAdapter maps it to a page.
        imagePager.setCurrentItem(1000);
    }

    /**
     * Builds the banner from the first content item only. Its image is registered for exposure
     * checks even when no picture path exists and nothing is loaded.
     */
    private void addOperateBanner(final List<IndexResp.IndexRegionListBean.IndexContentListBean> operateData, final int regionType) {

        if (operateData == null || operateData.isEmpty()) {
            return;
        }

        View bannerContainer = inflater.inflate(R.layout.layout_operate, indexContainer, false);

        ImageView image = bannerContainer.findViewById(R.id.operate);

        bannerViews.add(image);
        image.setTag(new BannerTag(String.valueOf(operateData.get(0).content_id), regionType));

        indexContainer.addView(bannerContainer);

        bannerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IndexResp.IndexRegionListBean.IndexContentListBean item = operateData.get(0);
                IndexClickListener clickListener = new IndexClickListener(new JumpData(item));
                // Click events use the same type 7 versus other split as the exposure events.
                trackEvent(regionType == 7 ? EVENT_TAG.INDEX_BANNER_CLICK : EVENT_TAG.INDEX_OP_BANNER_CLICK, String.valueOf(item.content_id));
                clickListener.onClick(v);
            }
        });

        List<String> imagePaths = operateData.get(0).picture_path_list;
        if (imagePaths == null || imagePaths.isEmpty()) {
            return;
        }

        ImageTool.loadUrl(image, imagePaths.get(0));
    }

    private void addTimeAxisRegion(final List<IndexResp.IndexRegionListBean.IndexContentListBean> timeAxisData) {
        // Page 0 only; on other pages no view is added, and the caller's size check drops the
        // statistics number.
        if (position != 0 || timeAxisData == null || timeAxisData.isEmpty()) {
            return;
        }
        View curveContainer = inflater.inflate(R.layout.layout_curve, indexContainer, false);

        final IndexCurveView curveView = curveContainer.findViewById(R.id.curve);

        IndexResp.IndexRegionListBean.IndexContentListBean timeAxis = timeAxisData.get(0);
        String popDesc = timeAxis.content_name;
        if (!TextUtils.isEmpty(popDesc)) {
            try {
                // Example: "1,3,5" keeps 1 and 3. A value that is not a number stops parsing, and
                // the curve view then gets no tip list at all.
                String[] popDescs = popDesc.split(",");
                for (int i = 0; i < popDescs.length; i++) {
                    int tipIndex = Integer.parseInt(popDescs[i]);
                    if (tipIndex > 0 && tipIndex < 4) {
                        this.popDescs.add(tipIndex);
                    }
                }
                curveView.setPopDesc(this.popDescs);
            } catch (Exception ex) {
            }
        }

        indexContainer.addView(curveContainer);
        final HorizontalScrollViewMonitor scrollMonitor = curveContainer.findViewById(R.id.curve_scroll);
        scrollMonitor.setOnScrollListener(new HorizontalScrollViewMonitor.OnScrollListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // The horizontal scroll offset drives what the curve view draws.
                curveView.update(l);
            }
        });

        // The curve scrolls to the current time once it is laid out; the slide event listener is
        // attached only after that scroll is issued.
        curveView.postDelayed(new Runnable() {
            @Override
            public void run() {
                curveView.scrollToCurrent(scrollMonitor);

                scrollMonitor.setOnScrollStopListener(new HorizontalScrollViewMonitor.OnScrollStopListener() {
                    @Override
                    public void onScrollStopped() {
                        EventManager.getInstance().onEvent(EVENT_TAG.INDEX_TIMEAXIS_SLIDE, String.valueOf(indexType));
                    }
                });
            }
        }, 500);

    }

    /**
     * Shares layout_forum2 with the forum region. Clicks look up the video by adapter position and
     * log a video click with the content id.
     */
    private void addVideoRegion(final IndexResp.IndexRegionListBean region) {
        final List<IndexResp.IndexRegionListBean.IndexContentListBean> videoArray = region.index_content_list;
        if (videoArray == null || videoArray.isEmpty()) {
            return;
        }

        View videoContainer = inflater.inflate(R.layout.layout_forum2, indexContainer, false);
        indexContainer.addView(videoContainer);

        videoAdapter = new VideoAdapter(videoArray);

        videoLabelView = videoContainer.findViewById(R.id.label);
        videoLabelView.setText(region.region_name);

        videoList = videoContainer.findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        videoList.setLayoutManager(layoutManager);

        videoList.addItemDecoration(new RecyclerDivider(layoutManager.getOrientation(), R.drawable.video_divider));

        videoList.setAdapter(videoAdapter);
        videoAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                IndexResp.IndexRegionListBean.IndexContentListBean data = videoArray.get(position);

                IndexClickListener clickListener = new IndexClickListener(new JumpData(data), "video", indexType, data.content_id);

                trackEvent(EVENT_TAG.INDEX_VIDEO_CLICK, String.valueOf(data.content_id));

                clickListener.onClick(null);

            }
        });

    }

    /**
     * Same horizontal list as the video region. Clicks log through EventManager directly, so these
     * events do not carry the property1 type.
     */
    private void addForumRegion(IndexResp.IndexRegionListBean region) {

        final List<IndexResp.IndexRegionListBean.IndexContentListBean> forumArray = region.index_content_list;
        if (forumArray == null || forumArray.isEmpty()) {
            return;
        }

        View forumContainer = inflater.inflate(R.layout.layout_forum2, indexContainer, false);
        indexContainer.addView(forumContainer);

        RecyclerAdapter<IndexResp.IndexRegionListBean.IndexContentListBean, VideoAdapter.VideoHolder> adapter =
                new ForumAdapter(forumArray);

        TextView forumLabel = forumContainer.findViewById(R.id.label);
        forumLabel.setText(region.region_name);

        RecyclerView forumListView = forumContainer.findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        forumListView.setLayoutManager(layoutManager);

        forumListView.addItemDecoration(new RecyclerDivider(layoutManager.getOrientation(), R.drawable.video_divider));

        forumListView.setAdapter(adapter);
        adapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                IndexResp.IndexRegionListBean.IndexContentListBean data = forumArray.get(position);

                IndexClickListener clickListener = new IndexClickListener(new JumpData(data), "circle", indexType, data.content_id);

                EventManager.getInstance().onEvent(EVENT_TAG.INDEX_CIRCLE_CLICK, String.valueOf(data.content_id));

                clickListener.onClick(null);

            }
        });
    }

    private void addPressureRegion(IndexResp.IndexRegionListBean region) {
        IndexResp.IndexRegionListBean.ClientReturnBean clientReturn = region.index_client_return;
        // Skipped when there is no client return, when the value is empty, or when the value
        // contains the text "null".
        if (clientReturn == null || TextUtils.isEmpty(clientReturn.client_return_value) || region.index_client_return.client_return_value.contains("null")) {
            return;
        }

        View pressureView = inflater.inflate(R.layout.layout_pressure, indexContainer, false);
        indexContainer.addView(pressureView);

        TextView pressure = pressureView.findViewById(R.id.pressure);
        TextView fish = pressureView.findViewById(R.id.fish);

        pressure.setText(region.index_client_return.client_return_value);
        fish.setText(region.index_client_return.client_return_content);

        GradientDrawable bg = (GradientDrawable) resources.getDrawable(R.drawable.fish_bg);
        // The fallback color is used when client_return_color cannot be parsed.
        int color = 0xFF25B185;
        try {
            color = Color.parseColor(region.index_client_return.client_return_color);
        } catch (Exception ex) {
            MJLogger.error("IndexFragment", ex.getMessage());
        }
        bg.setColor(color);
        fish.setBackgroundDrawable(bg);

    }

    /**
     * Needs both the tide region flag and loaded tides, so it is called from showData and from the
     * tide callback. Whichever arrives second adds the view, showing the entries at index 1 and
     * appending statistics number 11.
     */
    private void addTideRegion() {
        if (hasTideRegion && tideBriefInfos != null && tideBriefInfos.size() >= 2 && forecastDays != null && forecastDays.size() >= 2) {
            View tideBlockView = inflater.inflate(R.layout.layout_tide, indexContainer, false);
            indexContainer.addView(tideBlockView);
            regionTypes.add(11);
            new TideTrendControl(1).bindView(tideBriefInfos.get(1), detail.mForecastDayList.mForecastDay.get(1), weather, tideBlockView);
        }
    }

    /**
     * Applies an outside visibility flag to every article ad and to the top ad; passing false
     * marks them all not visible.
     */
    public void updateAllAdVisibility(boolean isVsible) {
        for (int i = 0; i < articleAdViews.size(); i++) {
            refreshAdVisibility(isVsible, articleAdViews.valueAt(i));
        }
        refreshAdVisibility(isVsible, indexAdView);
    }

    /**
     * An ad counts as visible only when the flag is true and it passes the on-screen test; a
     * hidden or missing scroll view gives false.
     */
    private void refreshAdVisibility(boolean isVisible, CommonAdView adView) {
        if (adView != null && adView.getVisibility() == View.VISIBLE && scrollView != null) {
            int[] buttonLoc = new int[2];
            scrollView.getLocationOnScreen(buttonLoc);

            int adHeight = adView.getHeight();
            int[] adLoc = new int[2];
            adView.getLocationOnScreen(adLoc);

            if (isVisible && adLoc[1] - buttonLoc[1] + adHeight > 0 && adLoc[1] < DeviceTool.getScreenHeight()) {
                adView.applyVisibility(true);// （屏幕可见）
            } else {
                adView.applyVisibility(false);// （屏幕不可见）
            }
        } else if (adView != null) {
            adView.applyVisibility(false);
        }
    }

    public void setLevelListener(OnGetLevelListener levelListener) {
        this.levelListener = levelListener;
    }

    /**
     * The page number is ignored; every selection reloads.
     */
    public void onPageSelected(int page) {
        reloadData();
    }

    /**
     * Refreshes only the ads. The top ad reloads only if the page had an ad region, and the index
     * regions are not requested again.
     */
    public void reloadData() {
        if (hasAdRegion) {
            loadIndexAd();
        }
        loadIndexData();
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    /**
     * Carried on banner image views so that exposure logging knows the content id and region type.
     */
    private class BannerTag {
        public BannerTag(String contentId, int regionType) {
            this.contentId = contentId;
            this.regionType = regionType;
        }

        public String contentId;
        public int regionType;
    }

    /**
     * 软广
     * 插入到文章列表中的广告，以插入位置为键
     */
    private ArrayMap<Integer, IndexArticleAdView> articleAdViews = new ArrayMap<>();

    /**
     * 软广
     * 更新插入到文章列表中的广告View显示状态
     */
    private void updateArticleAdVisibility() {
        // Applies the on-screen test to each inserted article ad.
        for (int i = 0; i < articleAdViews.size(); i++) {
            IndexArticleAdView adView = articleAdViews.valueAt(i);
            if (adView != null) {
                updateAdViewVisibility(adView);
            }
        }
    }

    /**
     * Keeps articleAdViews and the views in articleContainer in step with each ad stream result.
     */
    private class AdIndexStreamRequestCallBackImp extends AdIndexStreamRequestCallBack {

        @Override
        public void onFailed(ERROR_CODE mojiAdError, String errorMsg) {
            //软广
            if (mojiAdError == ERROR_CODE.NODATA && articleAdViews != null && articleAdViews.size() > 0) {
                // Only a no-data error removes the inserted ads; other errors leave the current
                // ads in place.
                for (int i = 0; i < articleAdViews.size(); i++) {
                    IndexArticleAdView itemAdView = articleAdViews.valueAt(i);
                    if (itemAdView != null && articleContainer != null)
                        articleContainer.removeView(itemAdView);
                }
                articleAdViews.clear();
            }
        }

        @Override
        public void onSuccess(List<AdCommon> adCommons, String network) {
            //软广
            ArrayMap<Integer, IndexArticleAdView> articleTempAdViews = new ArrayMap<>();
            // First pass: views whose key matches an index in the new result move to a temporary
            // map for reuse. All other views are removed from the list and the map is cleared.
            if (articleAdViews == null) {
                articleAdViews = new ArrayMap<>();
            }
            if (articleAdViews != null && articleAdViews.size() > 0) {
                if (adCommons != null && adCommons.size() > 0) {
                    for (AdCommon adCommon : adCommons) {
                        if (adCommon != null) {
                            int index = (int) adCommon.index;
                            IndexArticleAdView reUseAdView = articleAdViews.get(index);
                            if (reUseAdView != null) {
                                articleTempAdViews.put(index, reUseAdView);
                                articleAdViews.remove(index);
                            }
                        }

                    }
                }
                for (int i = 0; i < articleAdViews.size(); i++) {
                    IndexArticleAdView itemAdView = articleAdViews.valueAt(i);
                    if (itemAdView != null && articleContainer != null)
                        articleContainer.removeView(itemAdView);
                }
                articleAdViews.clear();
            }

            if (adCommons != null && adCommons.size() > 0) {
                int add_index = 0;
                List<Long> sdkAdIds = new ArrayList<>();
                for (AdCommon adCommon : adCommons) {
                    if (adCommon != null) {
                        int index = (int) adCommon.index;
                        // add_index counts ads handled before this one, because each earlier
                        // insertion shifts the list. Example: indexes 2 and 4 map to positions 2
                        // and 5.
                        final int position = index + add_index;
                        IndexArticleAdView insertAd = articleTempAdViews.get(index);
                        // A reused view stays where it already is; it gets the new ad, and its id
                        // is reported only when its computed position lies past the end of the
                        // list.
                        if (insertAd != null) {
                            insertAd.showAd(adCommon, new AbsCommonViewVisibleListenerImpl(insertAd) {
                                @Override
                                public void onAdViewVisible() {
                                    updateAdViewVisibility(insertAd);
                                }
                                @Override
                                public void onAdViewGone(MojiAdGoneType mojiAdGoneType) {

                                }
                            }, network);
                            articleAdViews.put(index, insertAd);
                            if (articleContainer != null && position > articleContainer.getChildCount()) {
                                if (adCommon.adPositionStat == MojiAdPositionStat.AD_THIRD_SDK_PRIORITY) {
                                    sdkAdIds.add(adCommon.id);
                                } else if (adCommon.advertId > 0) {
                                    sdkAdIds.add(adCommon.advertId);
                                }
                            }
                        } else {
                            // With no context this ad is skipped, and add_index does not advance
                            // for it.
                            if (getContext() == null) {
                                continue;
                            }
                            final IndexArticleAdView itemAdView = new IndexArticleAdView(getContext());
                            itemAdView.showAd(adCommon, new AbsCommonViewVisibleListenerImpl(itemAdView) {
                                @Override
                                public void onAdViewVisible() {
                                    updateAdViewVisibility(itemAdView);
                                }

                                @Override
                                public void onAdViewGone(MojiAdGoneType mojiAdGoneType) {

                                }
                            }, network);
                            articleAdViews.put(index, itemAdView);
                            if (articleContainer != null) {
                                if (itemAdView.getParent() == null) {
                                    // Same placement rule as attachArticleAds; ads that do not fit
                                    // keep their view in the map for a later attach but report
                                    // their ids now.
                                    if (position < articleContainer.getChildCount() && position >= 0 && articleContainer.getChildCount() > 0) {
                                        articleContainer.addView(itemAdView, position);
                                    } else if (position == articleContainer.getChildCount() && articleContainer.getChildCount() > 0) {
                                        articleContainer.addView(itemAdView);
                                    } else {
                                        if (adCommon.adPositionStat == MojiAdPositionStat.AD_THIRD_SDK_PRIORITY) {
                                            sdkAdIds.add(adCommon.id);
                                        } else if (adCommon.advertId > 0) {
                                            sdkAdIds.add(adCommon.advertId);
                                        }
                                    }
                                }
                            }

                        }
                        add_index++;
                    }
                }
                // 记录未能插入列表的广告id
                if (sdkAdIds.size() > 0) {
                    // Third-party SDK ads report their own id, and other ads report advertId when
                    // it is positive.
                    AdFeedStreamDetailParamManager.getInstance().addStreamArticleIds(sdkAdIds);
                }
            } else {
                //清除无用的软广位
                if (articleAdViews != null && articleAdViews.size() > 0) {
                    // An empty or null result removes every inserted article ad.
                    for (int i = 0; i < articleAdViews.size(); i++) {
                        IndexArticleAdView itemAdView = articleAdViews.valueAt(i);
                        if (itemAdView != null && articleContainer != null)
                            articleContainer.removeView(itemAdView);
                    }
                    articleAdViews.clear();
                }
            }


        }
    }
}
