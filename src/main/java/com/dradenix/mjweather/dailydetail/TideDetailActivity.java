/*
 * Shows one day's tide details for a city: moon rise, set and phase, plus one card per port with a
 * tide curve, a floating marker and a collapsible 24-hour trend. onCreate reads the intent extras
 * and binds views, then requests tide JSON for the weather record of the passed area.
 * parseTideJson fills moonInfo and tideDataList, and fillTideTrendHours adds the high and low
 * points to each port's hourly list and marks the entry nearest now. updateMoonViews then builds
 * the port cards. Opening a trend sends a delayed Handler message that comes back through EventBus
 * and scrolls that card's curve. Sharing captures the on-screen views into one image on an IO
 * thread.
 */
package com.dradenix.mjweather.dailydetail;

import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradenix.base.MJActivity;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.weather.TideDetailInfoRequest;
import com.dradenix.index.TideRangeData;
import com.dradenix.index.view.TideTrendView;
import com.dradenix.location.MJLocationSource;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.location.provider.HistoryLocationHelper;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.dailydetail.entity.MoonInfo;
import com.dradenix.mjweather.dailydetail.entity.TideData;
import com.dradenix.mjweather.dailydetail.entity.TideTrend24Hour;
import com.dradenix.mjweather.dailydetail.event.CurveScrollEvent;
import com.dradenix.mjweather.dailydetail.utils.CurveDrawer;
import com.dradenix.mjweather.dailydetail.utils.DataPointsConvertor;
import com.dradenix.mjweather.dailydetail.utils.draw.DataPoint;
import com.dradenix.mjweather.dailydetail.view.TideCurveView;
import com.dradenix.mjweather.dailydetail.view.TideFloatView;
import com.dradenix.mjweather.weather.view.Day15Hour24HorizontalScrollView;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.share.MJThirdShareManager;
import com.dradenix.share.ShareImageManager;
import com.dradenix.share.entity.ShareChannelType;
import com.dradenix.share.entity.ShareContentConfig;
import com.dradenix.share.entity.ShareContentType;
import com.dradenix.share.entity.ShareFromType;
import com.dradenix.share.image.ShareImageControl;
import com.dradenix.skinshop.util.Util;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.DateFormatTool;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.FileTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.task.MJAsyncTask;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherProvider;
import com.dradenix.dorsaren.MJSceneManager;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TideDetailActivity extends MJActivity implements View.OnClickListener {
    private final String TAG = TideDetailActivity.class.getSimpleName();
    /**
     * Indexed by moonPhase - 1 in updateMoonViews, so entries 0 to 7 serve phases 1 to 8;
     * moonOneWords uses the same index.
     */
    private final String[] moonNames = DeviceTool.getStringArray(R.array.moon_name_array);
    private final String[] moonOneWords = DeviceTool.getStringArray(R.array.moon_one_word_array);
    protected MJTitleBar titleBar;
    private String dateText;
    private String cityName;
    private String weekText;
    private LinearLayout topLayout;
    private LinearLayout contentLayout;
    private MJThirdShareManager shareManager;
    private MJMultipleStatusLayout loadingLayout;
    /**
     * Millis from the "time" extra. It is 0 when the extra is absent, and then createTideViews
     * skips the yesterday check.
     */
    private long timeMillis;
    private ImageView backgroundImageView;
    private ScrollView scrollView;
    private TextView moonRiseView;
    private TextView moonSetView;
    private ImageView moonImageView;
    private TextView moonNameView;
    private TextView moonOneWordView;
    private LinearLayout nullMoonPhaseLayout;
    private TextView bottomTextView;
    private LinearLayout tideDataContainer;
    private AreaInfo areaInfo;
    private MoonInfo moonInfo = new MoonInfo();
    private List<TideData> tideDataList = new ArrayList<>();
    private LinearLayout noTideDataLayout;
    /**
     * Per-port flag in parseTideJson. It becomes true when a port has at least one range entry and
     * is reset once that port is kept.
     */
    private Boolean hasTideRanges = false;
    /**
     * Filled in the same order as tideDataList by createTideViews, so index i here pairs with
     * tideDataList.get(i) in the Handler and in onEventMainThread.
     */
    private List<LinearLayout> curveLayouts = new ArrayList<>();
    private List<RelativeLayout> trendLayouts = new ArrayList<>();
    /**
     * Y of the last ACTION_DOWN on the page scroll view. The touch listener compares it with
     * ACTION_UP to detect an upward swipe.
     */
    private float touchDownY;
    public static final String MOJI_LINK = "http://www.weather.example";
    /**
     * Set by initCurTimeZone before each request, so formatDate and formatClockTime render range
     * timestamps in the city's zone rather than the device's.
     */
    private TimeZone timeZone;
    /**
     * Runs on the main looper. what 0 goes through EventBus with from = -1, which is the only
     * source onEventMainThread accepts. what 1 scrolls card arg1's trend back to x = 0.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            int index = message.arg1;
            switch (message.what) {
                case 0:
                    EventBus.getDefault().post(new CurveScrollEvent(CurveDrawer.TYPE.TIDE, -1, index));
                    break;
                case 1:
                    LinearLayout layout = curveLayouts.get(index);
                    HorizontalScrollView trendScrollview = (HorizontalScrollView) layout.findViewById(R.id.scrollview_trend);
                    resetTrendScroll(trendScrollview);
                    break;
            }
            super.handleMessage(message);
        }
    };

    private void initTitleBar() {
        titleBar = (MJTitleBar) findViewById(R.id.mj_title_bar);
        titleBar.addAction(new MJTitleBar.ActionIcon(R.drawable.title_bar_share_white) {

            @Override
            public void onClick(View v) {
                // Util.canClick guards against rapid repeat taps, so one tap starts a single share
                // and a single image task.
                if (Util.canClick()) {
                    share();
                }
            }
        });

    }

    private void share() {
        // A null config means no share text could be built. In that case a toast is shown instead
        // of opening the share sheet.
        ShareContentConfig shareContentConfig = buildShareConfig();
        if (shareContentConfig != null) {
            shareManager.doShare(ShareFromType.TideDetail, shareContentConfig, true);
        } else {
            Toast.makeText(this, "ShareData is null", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the config at once while ShareImageTask writes the picture to imgUrl in the
     * background. ShareImageTask.onPostExecute reports the result to shareManager through
     * prepareSuccess, and WeChat friend shares use the picture rather than a link.
     */
    private ShareContentConfig buildShareConfig() {
        String content = buildShareText();
        if (Util.isNullOrEmpty(content)) {
            Toast.makeText(this, "正在解析数据，请稍候...", Toast.LENGTH_LONG).show();
            return null;
        }
        String title = DeviceTool.getStringById(R.string.tide_share);
        // The image always goes to the same file name under the "share" files directory, so each
        // share overwrites the previous picture.
        String imgUrl = FileTool.getFilesDirOrDefault(getApplicationContext(), "share").getAbsolutePath() + "/picture_tide_detail.png";
        ShareContentConfig.Builder builder = new ShareContentConfig.Builder(title, content);
        builder.shareUrl(MOJI_LINK);
        builder.localImagePath(imgUrl);
        builder.putShareType(ShareChannelType.WX_FRIEND, ShareContentType.PIC);
        new ShareImageTask(imgUrl).execute(ThreadType.IO_THREAD);
        return builder.build();
    }

    private void scrollToCurveEnd(TideCurveView tideCurveView, HorizontalScrollView trendScrollView) {
        if (trendScrollView == null || tideCurveView == null) {
            return;
        }
        // The curve's full width is used as the target. HorizontalScrollView clamps it to its
        // maximum scroll, which lands on the right end of the curve (hour 24 for yesterday).
        int maxLen = tideCurveView.getWidth();
        trendScrollView.smoothScrollTo(maxLen, 0);
    }

    private void scrollToNowPosition(TideCurveView tideCurveView, TideFloatView floatView, HorizontalScrollView trendScrollView) {
        if (tideCurveView == null || floatView == null) {
            return;
        }
        // Finds the data point tagged with the "now" string set by fillTideTrendHours and scrolls
        // to its x. Any failure, such as no such tag when today's nearest entry was not
        // relabelled, is swallowed and the view stays where it is.
        try {
            int nowIndex = DataPointsConvertor.indexOfTag(floatView.getExtarDataPoints(), DeviceTool.getStringById(R.string.now));
            float x = floatView.getPointX(nowIndex);
            trendScrollView.smoothScrollTo((int) x, 0);
        } catch (Exception e) {
        }
    }

    private void resetTrendScroll(HorizontalScrollView trendScrollview) {
        if (trendScrollview == null) {
            return;
        }
        trendScrollview.smoothScrollTo(0, 0);
    }

    private void updateMoonViews() {
        int moonPhase = moonInfo.getMoonAge();
        String moonRise = moonInfo.getMoonRise();
        String moonSet = moonInfo.getMoonSet();

        if (Util.isNullOrEmpty(moonRise)) {
            moonRiseView.setText(DeviceTool.getStringById(R.string.moon_time_null));
        } else {
            moonRiseView.setText(moonRise);
        }
        if (Util.isNullOrEmpty(moonSet)) {
            moonSetView.setText(DeviceTool.getStringById(R.string.moon_time_null));
        } else {
            moonSetView.setText(moonSet);
        }
        // Only phases 1 to 8 have a name, an image and a one-line text. Any other value, including
        // what an absent moonInfo leaves, hides all three views and centres the rise and set row.
        if (moonPhase >= 1 && moonPhase <= 8) {
            Resources resources = getApplicationContext().getResources();
            // The image array is a resource TypedArray, so it is recycled after the one lookup to
            // return it to the pool.
            TypedArray drawableArray = resources.obtainTypedArray(R.array.moon_image_array);
            moonNameView.setText(moonNames[moonPhase - 1]);
            int moonImgResId = drawableArray.getResourceId(moonPhase - 1, 0);
            moonImageView.setBackgroundResource(moonImgResId);
            moonOneWordView.setText(moonOneWords[moonPhase - 1]);
            drawableArray.recycle();
        } else {
            moonImageView.setVisibility(View.GONE);
            moonOneWordView.setVisibility(View.GONE);
            moonNameView.setVisibility(View.GONE);
            nullMoonPhaseLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        // Moon views are always filled first. Port cards are built only when at least one port
        // survived parsing; otherwise the tappable no-data layout is shown.
        if (tideDataList == null || tideDataList.size() == 0) {
            noTideDataLayout.setVisibility(View.VISIBLE);
            tideDataContainer.setVisibility(View.GONE);
            return;
        }
        tideDataContainer.setVisibility(View.VISIBLE);
        createTideViews();
    }

    /**
     * Inflates one card per TideData and appends it to tideDataContainer. Each card wires its own
     * float view, scroll listeners and toggle button through final locals captured by the
     * listeners.
     */
    private void createTideViews() {
        LinearLayout.LayoutParams layoutParams;
        LayoutInflater inflater = LayoutInflater.from(this);
        if (tideDataList == null || tideDataList.size() == 0) {
            return;
        }
        for (int i = 0; i < tideDataList.size(); i++) {
            LinearLayout layout;
            TideData tideData = tideDataList.get(i);
            // A null entry stops the loop, so cards after it are not built and curveLayouts stays
            // aligned with the entries before it.
            if (tideData == null) {
                return;
            }
            layout = (LinearLayout) inflater.inflate(R.layout.tide_detail_watch_point_layout, null);
            // 各个位置的控件
            TextView portName = (TextView) layout.findViewById(R.id.tide_detail_port_name);
            TextView seaLevel = (TextView) layout.findViewById(R.id.tide_detail_sea_level);
            final TideCurveView tideCurveView = (TideCurveView) layout.findViewById(R.id.tide_curve_view);
            final TideFloatView floatView = (TideFloatView) layout.findViewById(R.id.tide_float_view);
            final Day15Hour24HorizontalScrollView trendScrollView = (Day15Hour24HorizontalScrollView) layout.findViewById(R.id.scrollview_trend);
            final RelativeLayout trendLayout = (RelativeLayout) layout.findViewById(R.id.tide_detail_24hour_trend);
            final TideTrendView trendView = (TideTrendView) layout.findViewById(R.id.tide_detail_trend_view);
            final ImageView switchButton = (ImageView) layout.findViewById(R.id.tide_detail_btn_switch);
            ImageView divider = (ImageView) layout.findViewById(R.id.tide_detail_divider);
            // A final copy of i for the toggle listener. It becomes message.arg1, the index the
            // Handler and onEventMainThread use to find this card.
            final int j = i;
            if (i == tideDataList.size() - 1) {
                divider.setVisibility(View.GONE);
            }
            // ============setTideData==================================================================
            portName.setText(tideData.getPortName());
            // A missing baseline is stored as -100000 by parseTideJson (-10 * 100, then * 100
            // again), which is far below -666, so such ports hide the sea-level text while keeping
            // its space.
            if (tideData.getBaseline() > -666) {
                seaLevel.setText(tideData.getSeaLevel());
            } else {
                seaLevel.setVisibility(View.INVISIBLE);
            }
            int baseline = tideData.getBaseline();
            try {
                // Range data errors only cost the trend view its content; the rest of the card is
                // still built.
                trendView.setTideData(tideData.tideRanges, baseline);
            } catch (Exception e) {
            }
            // ============startDrawTideTrend==================================================================
            if (tideCurveView == null) {
                trendLayout.setVisibility(View.GONE);
                break;
            }
            // 如果是'昨日'，则不显示当前时间的数据点 和 横线,默认是'今日'
            if (0 != timeMillis) {
                // For yesterday's page the curve omits the current-time point and line.
                tideCurveView.setYesterday(DateFormatTool.isYesterday(new Date(timeMillis)));
            }

            // The curve and the float view both read tideTrends after fillTideTrendHours has
            // already inserted the range points and the "now" label.
            tideCurveView.setDataToView(tideData.tideTrends);
            // 生成文字要显示的数据点
            List<DataPoint> xDataPoints = DataPointsConvertor.fromTideTrends(tideData.tideTrends);
            //初始化浮窗的数据点，浮窗横坐标的位置会在滚动时自动调整
            floatView.setExtarDataPoints(xDataPoints);
            // 默认 24时走势 不默认打开
            trendLayout.setVisibility(View.GONE);
            // Keeps the floating marker's x in step with the trend scroll, including programmatic
            // smoothScrollTo calls from the scroll helpers.
            trendScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

                @Override
                public void onScrollChanged() {
                    // 获得滚动的距离
                    int scrollX = trendScrollView.getScrollX();
                    if (floatView != null) {
                        floatView.setCurrentPosX(scrollX);
                    }
                }
            });
            // 设置滑动监听事件
            trendScrollView.setOnScrollListener(new Day15Hour24HorizontalScrollView.OnScrollListener() {

                @Override
                public void onScroll(int x, int y, int oldX, int oldY, byte tideDetailScroll) {
                    // Scrollable width is the curve width minus the screen width. For example, a
                    // 3000 px curve on a 1080 px screen gives 1920, which setLinePosition uses to
                    // place the line for scroll x.
                    int scrollAreaWidth = tideCurveView.getWidth() - DeviceTool.getScreenWidth();
                    floatView.setLinePosition(x, scrollAreaWidth);
                }
            });

            switchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The same debounce as the share action, so a double tap does not open and
                    // close the trend at once.
                    if (!Util.canClick()) {
                        return;
                    }
                    // Closing scrolls back to 0 first, so the next opening starts from the left
                    // before the delayed scroll to now or to the end.
                    if (trendLayout.getVisibility() == View.VISIBLE) {
                        trendScrollView.scrollTo(0, 0);
                        trendLayout.setVisibility(View.GONE);
                        switchButton.setImageResource(R.drawable.open);
                        EventManager.getInstance().onEvent(EVENT_TAG.TTIDE_DETAIL_CLOSE);
                    } else {
                        // 一打开就滑动到现在的位置，延时发送
                        Message message = new Message();
                        message.what = 0;
                        message.arg1 = j;
                        // The 500 ms delay lets the just-shown trend layout be measured before
                        // scrolling. The message then travels Handler to EventBus to
                        // onEventMainThread.
                        messageHandler.sendMessageDelayed(message, 500);
                        trendLayout.setVisibility(View.VISIBLE);
                        switchButton.setImageResource(R.drawable.close);
                        EventManager.getInstance().onEvent(EVENT_TAG.TTIDE_DETAIL_SHOW);
                    }

                }
            });

            // Each card spans the container width and wraps its height.
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            curveLayouts.add(layout);
            trendLayouts.add(trendLayout);
            tideDataContainer.addView(layout, layoutParams);
        }
    }

    /**
     * Returns the index of the trend whose timestamp (in seconds, hence * 1000) is closest to the
     * current time, or -1 for an empty or null list. For example, at 10:20 with entries at 10:00
     * and 11:00 the deltas are 20 and 40 minutes, so 10:00 wins. A tie keeps the earlier index
     * because the comparison is strict.
     */
    private static int findNearestTrendIndex(ArrayList<TideTrend24Hour> tideTrends) {
        if (tideTrends == null || tideTrends.size() == 0) {
            return -1;
        }
        int index = -1;
        // -1 marks "no best delta yet", so the first entry is always taken before any comparison
        // applies.
        long deltaSum = -1;
        long delta = -1;
        for (int i = 0; i < tideTrends.size(); i++) {
            TideTrend24Hour tideTrend = tideTrends.get(i);
            delta = Math.abs(new Date().getTime() - tideTrend.getTime() * 1000);
            if (deltaSum < 0 || delta < deltaSum) {
                deltaSum = delta;
                index = i;
            }
        }
        return index;
    }

    // 潮汐走势中小时与测点时间对应
    private void fillTideTrendHours() {
        // For each high or low point, this finds the first hourly entry whose hour equals the
        // point's hour or is one less, and inserts a synthesized entry after it. A point at hour 0
        // always goes to the front. For example, "14:35" with hours 13 and 15 matches 13 (14 == 13
        // + 1) and lands between them.
        for (int i = 0; i < tideDataList.size(); i++) {
            TideData tideData = tideDataList.get(i);
            ArrayList<TideRangeData> tideRanges = tideData.tideRanges;
            ArrayList<TideTrend24Hour> tideTrends = tideData.tideTrends;
            int tideBaseLine = tideData.getBaseline();
            for (int k = 0; k < tideRanges.size(); k++) {
                TideRangeData tideRange = tideRanges.get(k);
                int rangeLevel = tideRange.getLevel();
                String rangeTimeStr = tideRange.getDate();
                // Range times come from formatClockTime as "HH:mm", so the text before the colon
                // is the hour in the city's time zone.
                int rangeHour = Integer.parseInt(rangeTimeStr.substring(0, rangeTimeStr.indexOf(":")));
                long rangeTimeStamp = tideRange.getTime();
                for (int j = 0; j < tideTrends.size(); j++) {
                    TideTrend24Hour tideTrend = tideTrends.get(j);
                    String trendHourStr = tideTrend.getHour();
                    int trendHour = Integer.parseInt(trendHourStr.substring(0, rangeTimeStr.indexOf(":")));
                    MJLogger.debug("==========================", rangeHour + "-----" + trendHour);
                    if (rangeHour != trendHour && rangeHour != (trendHour + 1)
                            && rangeHour != 0) {
                        continue;
                    }
                    // 如果测点时间与小时相对应，动态生成走势中缺的小时数据
                    TideTrend24Hour tideHour = new TideTrend24Hour();
                    tideHour.setTime(rangeTimeStamp);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(rangeTimeStamp);
                    tideHour.setDate(DateFormatTool.formatMonthDay(rangeTimeStamp));
                    tideHour.setHour(rangeTimeStr);
                    tideHour.setLevel(rangeLevel);
                    // A point above the port baseline is labelled high tide; any other point,
                    // including one equal to the baseline, is labelled low tide.
                    if (rangeLevel > tideBaseLine) {
                        tideHour.setContent(DeviceTool.getStringById(R.string.high_tide));
                    } else {
                        tideHour.setContent(DeviceTool.getStringById(R.string.low_tide));
                    }
                    tideHour.setSeaLevel((float) tideData.getBaseline() / 100);
                    if (rangeHour == 0) {
                        // Inserting into the list being scanned is allowed here only because the
                        // break right after ends that scan.
                        tideTrends.add(0, tideHour);
                    } else {
                        tideTrends.add(j + 1, tideHour);
                    }
                    break;
                }
            }
        }
        // 判断是否为当前时间，设置其名称为"现在"
        for (int i = 0; i < tideDataList.size(); i++) {
            TideData data = tideDataList.get(i);
            ArrayList<TideTrend24Hour> tideTrends = data.tideTrends;
            // An empty trend list gives -1 and get throws. The exception leaves this method, and
            // parseTideJson logs it and still calls updateMoonViews.
            int now = findNearestTrendIndex(tideTrends);
            TideTrend24Hour tidetrend = tideTrends.get(now);
            long nowTimestamp = tidetrend.getTime();
            if (DateFormatTool.isToday(new Date(nowTimestamp * 1000))) {
                tidetrend.setHour(DeviceTool.getStringById(R.string.now));
            }
        }
    }

    /**
     * Converts a timestamp in seconds to yyyy-MM-dd in timeZone. Any formatting error yields an
     * empty string.
     */
    private String formatDate(long time) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            sdf.setTimeZone(timeZone);
            return sdf.format(new Date(time * 1000));
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * The same conversion as formatDate but to "HH:mm". On failure it returns "--:--", which has a
     * colon and so still splits cleanly in fillTideTrendHours.
     */
    private String formatClockTime(long time) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            sdf.setTimeZone(timeZone);
            return sdf.format(new Date(time * 1000));
        } catch (Exception ex) {
            return "--:--";
        }
    }

    /**
     * The request expects dashes, so slashes in the intent's date are replaced; null or empty
     * stays null.
     */
    private String normalizeDateString(String text) {
        if (Util.isNullOrEmpty(text)) {
            return null;
        }
        return text.replace("/", "-");
    }

    /**
     * Runs on the success callback. It fills moonInfo and appends kept ports to tideDataList, then
     * fills the trend hours and builds all views. Any error in the structure is logged, and the
     * content view is still shown by the caller.
     */
    private void parseTideJson(JSONObject jsonObject) {
        try {
            // 潮汐数据总入口
            JSONArray jsonDetails = jsonObject.optJSONArray("details");
            // 月相信息
            JSONObject moonInfo = jsonObject.optJSONObject("moonInfo");
            if (moonInfo != null) {
                String moonPhase = moonInfo.optString("moonPhase");
                String moonRise = moonInfo.optString("moonRise");
                String moonSet = moonInfo.optString("moonSet");
                // optString gives an empty string for a missing key, and parseMoonTime turns that
                // into the placeholder text.
                moonRise = parseMoonTime(moonRise);
                moonSet = parseMoonTime(moonSet);
                this.moonInfo.setMoonAge(moonPhase);
                this.moonInfo.setMoonRise(moonRise);
                this.moonInfo.setMoonSet(moonSet);
            }

            if (jsonDetails != null && jsonDetails.length() != 0) {
                for (int i = 0; i < jsonDetails.length(); i++) {
                    JSONObject jsonTideDataObj = jsonDetails.optJSONObject(i);
                    JSONArray jsonTideTrends = jsonTideDataObj.optJSONArray("tidehours");
                    JSONArray jsonTideRanges = jsonTideDataObj.optJSONArray("tideranges");
                    JSONObject jsonPort = jsonTideDataObj.optJSONObject("port");
                    String portName = jsonPort.optString("name");
                    String seaLevel = jsonPort.optString("seaLevel");
                    double baseline;
                    if (jsonPort.has("baseline")) {
                        baseline = jsonPort.optDouble("baseline");
                    } else {
                        // -1000 becomes -100000 after the * 100 below. This is the value
                        // createTideViews treats as "no baseline".
                        baseline = -10 * 100;
                    }
                    TideData tideData = new TideData();
                    tideData.setPortName(portName);
                    tideData.setSeaLevel(seaLevel);
                    // Baseline is kept as an int in hundredths, for example 1.25 becomes 125, and
                    // trend sea levels divide it back by 100.
                    tideData.setBaseline((int) (baseline * 100));
                    // tideDates按照其小时为单位保存数据

                    for (int j = 0; j < jsonTideTrends.length(); j++) {
                        TideTrend24Hour tidetrend = new TideTrend24Hour();
                        JSONObject jsonTidetrend = jsonTideTrends.optJSONObject(j);
                        // Only odd-index entries (1, 3, 5, …) of tidehours are kept, so the hourly
                        // list holds every other entry of the response.
                        if (j % 2 == 0) {
                            continue;
                        }
                        int hour = jsonTidetrend.optInt("hour");
                        int level = jsonTidetrend.optInt("level");

                        long timestamp = jsonTidetrend.optLong("timestamp");
                        tidetrend.setTime(timestamp);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(timestamp);
                        tidetrend.setDate(DateFormatTool.formatMonthDay(timestamp));
                        // Hours 0 to 9 are zero-padded so every hour label has two digits before
                        // the short-hour suffix, matching how fillTideTrendHours slices it.
                        if (hour >= 0 && hour <= 9) {
                            tidetrend.setHour("0" + hour + getString(R.string.short_hour));
                        } else {
                            tidetrend.setHour(hour + getString(R.string.short_hour));
                        }

                        tidetrend.setLevel(level);
                        tidetrend.setSeaLevel((float) tideData.getBaseline() / 100);

                        tideData.tideTrends.add(tidetrend);
                    }
                    for (int k = 0; k < jsonTideRanges.length(); k++) {
                        TideRangeData tideRange = new TideRangeData();
                        JSONObject rangeObject = jsonTideRanges.optJSONObject(k);
                        hasTideRanges = true;
                        int rangeLevel = rangeObject.optInt("level");
                        long rangeTimestamp = rangeObject.optLong("timestamp");
                        tideRange.setTime(rangeTimestamp);
                        String rangeTimeText = formatClockTime(rangeTimestamp);
                        String rangeDateText = formatDate(rangeTimestamp);
                        tideRange.setDate(rangeTimeText);
                        tideRange.setLevel(rangeLevel);
                        tideRange.setDayDate(rangeDateText);
                        tideData.tideRanges.add(tideRange);
                    }
                    // 只保留有测点数据的港口
                    if (hasTideRanges) {
                        hasTideRanges = false;
                        tideDataList.add(tideData);
                    }
                }
            }
            try {
                fillTideTrendHours();
            } catch (Exception e) {
                MJLogger.error("LQDEBUG", e.getMessage());
            }

            updateMoonViews();
        } catch (Exception ex) {
            MJLogger.error("LQDEBUG", ex.getMessage());
        }
    }

    /**
     * Keeps the text between the first space and the last colon, for example "d 18:42:00" gives
     * "18:42". Null input, or text without a colon, throws inside the try and leaves the "no time"
     * placeholder.
     */
    private String parseMoonTime(String timeStr) {
        String dateStr = DeviceTool.getStringById(R.string.moon_time_null);
        try {
            dateStr = timeStr.substring(timeStr.indexOf(" ") + 1, timeStr.lastIndexOf(":"));
        } catch (Exception ex) {
        }
        return dateStr;
    }

    private void requestTideData() {
        // With no network the no-network view replaces the loader, and its retry listener calls
        // back here.
        if (!DeviceTool.isConnected()) {
            loadingLayout.showNoNetworkView();
            return;
        }
        Weather weather = WeatherProvider.getInstance().getWeather(areaInfo);
        // With no cached weather for the area the method returns silently and the loading view
        // stays up.
        if (null == weather) {
            return;
        }
        // The time zone has to be set before the callback, because parseTideJson formats range
        // times with it.
        initCurTimeZone(weather);
        MJLocation location = HistoryLocationHelper.getHistoryLocation(getApplicationContext(), MJLocationSource.AMAP_LOCATION);
        try {
            dateText = normalizeDateString(dateText);
            // Without a saved location the request is sent with 0, 0 coordinates and relies on the
            // city id.
            double lon = 0, lat = 0;
            if (location != null) {
                lon = location.getLongitude();
                lat = location.getLatitude();
            }
            new TideDetailInfoRequest(dateText, weather.mDetail.mCityId, lon, lat).execute(new MJBaseHttpCallback<String>() {
                @Override
                protected void onSuccess(String jsonObject) {
                    try {
                        // A malformed body only logs, leaving the loading view visible and the
                        // content hidden.
                        JSONObject tideObj = new JSONObject(jsonObject);
                        parseTideJson(tideObj);
                        contentLayout.setVisibility(View.VISIBLE);
                        loadingLayout.showContentView();
                    } catch (JSONException e) {
                        MJLogger.e(TAG, e);
                    }
                }

                @Override
                protected void onFailed(MJException e) {
                    // The error view is shown through the status layout, and its retry listener
                    // re-requests.
                    loadingLayout.showContentView();
                    loadingLayout.showError();
                    contentLayout.setVisibility(View.INVISIBLE);
                }
            });
        } catch (Exception e) {
            MJLogger.error(TAG, e.getMessage());
        }
    }

    /**
     * Builds the share sentence from the largest swing between consecutive high and low points
     * across all ports. For example, levels 120, 350, 80 give swings 230 and 270, so the text
     * reads low 0.8m, high 3.5m, range 2.7m.
     */
    private String buildShareText() {
        String mybiajiao = DeviceTool.getStringById(R.string.mojitalk);
        if (tideDataList == null || tideDataList.size() == 0) {
            return mybiajiao + cityName + "," + weekText
                    + "," + DeviceTool.getStringById(R.string.no_tide_date);
        }
        int maxLevel = -1;
        int minLevel = -1;
        int maxRange = 0;
        for (int i = 0; i < tideDataList.size(); i++) {
            ArrayList<TideRangeData> tideRanges = tideDataList.get(i).tideRanges;
            for (int j = 0; j < tideRanges.size() - 1; j++) {
                int level1 = tideRanges.get(j).getLevel();
                int level2 = tideRanges.get(j + 1).getLevel();
                int range = Math.abs(level1 - level2);
                if (range > maxRange) {
                    maxRange = range;
                    if (level1 > level2) {
                        maxLevel = level1;
                        minLevel = level2;
                    } else {
                        maxLevel = level2;
                        minLevel = level1;
                    }
                }
            }
        }
        // Both levels stay -1 when no consecutive pair differs, for example when every port has a
        // single point. The text then stops after the week.
        if (maxLevel == -1 && minLevel == -1) {
            return mybiajiao + cityName + "," + weekText
                    + ",";
        }
        return mybiajiao + cityName + "," + weekText
                + "," + DeviceTool.getStringById(R.string.share_low_tide)
                + ((double) minLevel / 100) + "m"
                + "," + DeviceTool.getStringById(R.string.share_high_tide)
                + ((double) maxLevel / 100) + "m"
                + "," + DeviceTool.getStringById(R.string.share_tide_range)
                + ((double) maxRange / 100) + "m。";
    }

    /**
     * Captures view bitmaps on the main thread in onPreExecute and composes and saves them in
     * doInBackground. It then restores the title bar and tells shareManager in onPostExecute.
     */
    private class ShareImageTask extends MJAsyncTask<Void, Void, Boolean> {
        private String imagePath;
        private Bitmap topBitmap;
        private Bitmap titleBitmap;
        private List<ShareImageManager.BitmapCompose> pictureBitmaps;
        private Bitmap bottomBitmap;

        public ShareImageTask(String imagePath) {
            super(ThreadPriority.NORMAL);
            this.imagePath = imagePath;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Back icon and actions are hidden only while the title bar is captured. The finally
            // block restores them even if a capture throws.
            prepareTitleBarForShare();
            try {
                titleBar.buildDrawingCache();
                titleBitmap = titleBar.getDrawingCache();
                topLayout.buildDrawingCache();
                topBitmap = topLayout.getDrawingCache();
                bottomTextView.buildDrawingCache();
                bottomBitmap = bottomTextView.getDrawingCache();
                pictureBitmaps = buildShareBitmaps();
            } catch (Exception e) {
                MJLogger.e(TAG, e);
            } finally {
                showTitle();
            }
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            // The image is stacked top to bottom: title, top section, each port card, then the
            // bottom text. Null captures are skipped.
            List<ShareImageManager.BitmapCompose> composeList = new ArrayList<>();
            if (titleBitmap != null) {
                composeList.add(ShareImageManager.BitmapCompose.create(titleBitmap));
            }
            if (topBitmap != null) {
                composeList.add(ShareImageManager.BitmapCompose.create(topBitmap));
            }
            if (pictureBitmaps != null && !pictureBitmaps.isEmpty()) {
                composeList.addAll(pictureBitmaps);
            }
            if (bottomBitmap != null) {
                // Negative margins of 20 dp pull the bottom text closer to the cards above it.
                composeList.add(ShareImageManager.BitmapCompose.createWithMargins(bottomBitmap, DeviceTool.dp2px(-20.0f), DeviceTool.dp2px(-20.0f)));
            }
            Bitmap bitmap = ShareImageManager.composeBitmaps(composeList);
            ShareImageControl control = new ShareImageControl(bitmap, R.color.black_60p,
                    MJSceneManager.getInstance().getSceneBackground(), false, this.imagePath);
            ShareImageManager.saveShareImage(TideDetailActivity.this, control);
            // Always reports success once saveShareImage returns.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            showTitle();
            if (shareManager != null) {
                shareManager.prepareSuccess(result);
            }
        }
    }

    private void prepareTitleBarForShare() {
        titleBar.hideBackIcon();
        titleBar.hideActions();
    }

    private void showTitle() {
        titleBar.showBackIcon();
        titleBar.showActions();
    }

    private void initShareManager() {
        shareManager = new MJThirdShareManager(this, null);
    }

    /**
     * Takes the first child of each port card in tideDataContainer and adds 10 dp below each
     * capture. Cards whose drawing cache is null are left out.
     */
    protected List<ShareImageManager.BitmapCompose> buildShareBitmaps() {
        List<ShareImageManager.BitmapCompose> bitmapComposes = new ArrayList<>();
        int count = tideDataContainer.getChildCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                LinearLayout curveLayout = (LinearLayout) tideDataContainer.getChildAt(i);
                View tcv = curveLayout.getChildAt(0);
                tcv.buildDrawingCache();
                Bitmap curveBitmap = tcv.getDrawingCache();
                if (curveBitmap != null) {
                    ShareImageManager.BitmapCompose bitmapCompose = ShareImageManager.BitmapCompose.createWithMargins(
                            curveBitmap, 0, DeviceTool.dp2px(10f));
                    bitmapComposes.add(bitmapCompose);
                }
            }
        }
        return bitmapComposes;
    }

    /**
     * Falls back to the device zone when the weather record or its detail is missing.
     */
    public void initCurTimeZone(Weather weather) {
        if (weather != null && weather.mDetail != null) {
            timeZone = weather.mDetail.getTimeZone();
        } else {
            timeZone = TimeZone.getDefault();
        }
    }

    protected void initView() {
        backgroundImageView = (ImageView) findViewById(R.id.iv_bk_tide);
        moonRiseView = (TextView) findViewById(R.id.moon_rise_time);
        moonSetView = (TextView) findViewById(R.id.moon_set_time);
        moonImageView = (ImageView) findViewById(R.id.tide_detail_moon_iv);
        moonNameView = (TextView) findViewById(R.id.tide_detail_moon_name);
        moonOneWordView = (TextView) findViewById(R.id.tide_detail_one_word);
        nullMoonPhaseLayout = (LinearLayout) findViewById(R.id.tide_detail_null_moonPhase_ll);
        loadingLayout = (MJMultipleStatusLayout) findViewById(R.id.mj_tide_loading);
        tideDataContainer = (LinearLayout) findViewById(R.id.tide_detail_data_container_ll);
        contentLayout = (LinearLayout) findViewById(R.id.tide_detail_content);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        topLayout = (LinearLayout) findViewById(R.id.ll_tide_top);
        bottomTextView = (TextView) findViewById(R.id.tv_tide_bottom);
        noTideDataLayout = (LinearLayout) findViewById(R.id.tide_detail_no_tide_data_ll);
        // The page background uses the current scene image, the same one ShareImageTask uses as
        // the share image background.
        Picasso.with(this).load(MJSceneManager.getInstance().getSceneBackground()).into(backgroundImageView);
    }

    /**
     * The title bar is bound here rather than in initView, because the title and subtitle are set
     * in this method.
     */
    protected void initIntentData() {
        initTitleBar();
        Intent intent = getIntent();
        dateText = intent.getStringExtra("date");
        cityName = intent.getStringExtra("city");
        weekText = intent.getStringExtra("week");
        timeMillis = intent.getLongExtra("time", 0);
        areaInfo = intent.getParcelableExtra("areaInfo");
        titleBar.setTitleText(cityName);
        Date curDate = new Date(timeMillis);
        titleBar.setSubTitleColor(getResources().getColor(R.color.white_50p));
        // The subtitle uses timeMillis, so a missing "time" extra formats millis 0.
        titleBar.setSubTitleText(DateFormatTool.formatDate(curDate, "M月d日") + " " + weekText);
    }

    @Override
    public void onClick(View v) {
        if (!Util.canClick()) {
            return;
        }
        // Handles the back and share ids when this activity is used as their click listener.
        switch (v.getId()) {
            case R.id.iv_title_back:
                finish();
                break;
            case R.id.iv_share:
                share();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the request so onEventMainThread can receive the scroll events that
        // later posts from the Handler; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_tide_details);
        EventManager.getInstance().onEvent(EVENT_TAG.TTIDE_PAGE_SHOW);
        // The order matters: intent data first (areaInfo, title), then views, then listeners, then
        // the loader state, then the request that needs all of them.
        initIntentData();
        initView();
        setViewListeners();
        loadingLayout.showLoadingView();
        contentLayout.setVisibility(View.INVISIBLE);
        requestTideData();
        // The share manager is created after the request starts, but the request is asynchronous,
        // so the manager exists before any callback or share tap.
        initShareManager();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        EventManager.getInstance().onEvent(EVENT_TAG.TTIDE_PAGE_CLOSE);
    }

    // 点击弹窗触发滚动事件至名称为'现在'的位置，若当前时刻没有提供数据，则会滚动至最近的时刻
    // 如果是昨天，则滑动至24时
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CurveScrollEvent event) {
        // Only tide events posted from the Handler (from = -1) are handled; other curve events are
        // ignored.
        if (event.type != CurveDrawer.TYPE.TIDE) {
            return;
        }
        if (event.from != -1) {
            return;
        }
        int index = event.getIndex();
        if (index < 0 || index > curveLayouts.size()) {
            return;
        }
        LinearLayout curveLayout = curveLayouts.get(index);
        final TideCurveView tideCurveView = (TideCurveView) curveLayout.findViewById(R.id.tide_curve_view);
        final TideFloatView floatView = (TideFloatView) curveLayout.findViewById(R.id.tide_float_view);
        final HorizontalScrollView trendScrollView = (HorizontalScrollView) curveLayout.findViewById(R.id.scrollview_trend);
        ArrayList<TideTrend24Hour> trends = tideDataList.get(index).tideTrends;
        // The first trend entry decides the day. Today scrolls to "now", yesterday scrolls to the
        // right end, and any other day leaves the scroll at 0.
        long stamp = trends.get(0).getTime();
        Date date = new Date(stamp * 1000);
        if (DateFormatTool.isToday(date)) {  //如果是今天，直接滚动到"现在"时刻
            scrollToNowPosition(tideCurveView, floatView, trendScrollView);
        } else if (DateFormatTool.isYesterday(date)) {//如果是昨天，滑动至24时（曲线最右端）
            scrollToCurveEnd(tideCurveView, trendScrollView);
        }
    }

    protected void setViewListeners() {
        // Tapping the no-data area re-requests with the loader shown, and recreates the list if it
        // is null.
        noTideDataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Util.canClick()) {
                    return;
                }
                loadingLayout.showLoadingView();
                contentLayout.setVisibility(View.INVISIBLE);
                noTideDataLayout.setVisibility(View.GONE);
                if (tideDataList == null) {
                    tideDataList = new ArrayList<TideData>();
                }
                requestTideData();
            }
        });
        loadingLayout.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Util.canClick()) {
                    return;
                }
                loadingLayout.showLoadingView();
                contentLayout.setVisibility(View.INVISIBLE);
                requestTideData();
            }
        });
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP: {
                        v.performClick();
                        float touchUpY = event.getY();
                        if (touchUpY < touchDownY) {
                            EventManager.getInstance().onEvent(EVENT_TAG.TTIDE_PAGE_SLIDEUP);
                        }
                    }
                    break;
                }
                // Returning false lets the scroll view keep handling the touch. The listener only
                // records the start y and logs an upward swipe, for example down at 800 and up at
                // 300.
                return false;
            }
        });
    }
}
