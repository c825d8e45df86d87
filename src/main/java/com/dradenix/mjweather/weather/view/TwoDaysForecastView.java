/*
 * Shows today's and tomorrow's forecast side by side in one inflated layout, with a top divider
 * and a centre divider drawn over the children. bindData finds today's entry by calendar day in
 * the city's time zone, fills both halves and makes the view visible; until then it stays
 * invisible. Tapping either half opens DailyDetailActivity with flags saying which day was chosen.
 * Two background drawables are cross-faded by setBGAlpha: todayBg sits on this view and tomorrowBg
 * on whatever view setSecondBG is given, and saveBgAlpha/restoreBgAlpha park and bring back their
 * alphas.
 */
package com.dradenix.mjweather.weather.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dradenix.base.AqiValueProvider;
import com.dradenix.base.WeatherDrawable;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.dailydetail.DailyDetailActivity;
import com.dradenix.preferences.units.UNIT_TEMP;
import com.dradenix.skinshop.util.Util;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.Utils;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.weatherprovider.data.Detail;
import com.dradenix.weatherprovider.data.ForecastDayList;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class TwoDaysForecastView extends LinearLayout implements View.OnClickListener {
    private View containerView;
    private TextView todayLunarView;
    private TextView tomorrowLunarView;
    private TextView todayTempIntervalView;
    private TextView tomorrowTempIntervalView;
    private ImageView todayIconView;
    private ImageView tomorrowIconView;
    private TextView todayDescView;
    private TextView tomorrowDescView;
    private TextView todayAqiView;
    private TextView tomorrowAqiView;

    /**
     * todayBg is this view's background and tomorrowBg is handed to another view by setSecondBG;
     * setBGAlpha and restoreBgAlpha change their alphas together.
     */
    private Drawable todayBg, tomorrowBg;
    /**
     * Filled by saveBgAlpha and read by restoreBgAlpha, both only on KitKat and later.
     */
    private int savedTodayAlpha, savedTomorrowAlpha;
    private Paint dividerPaint;
    private int dividerWidth;

    /**
     * Width budget for one day's description text: half the screen minus 41dp minus the centre
     * padding. setAdaptiveText compares measured text against it.
     */
    int maxTextWidth;
    private int normalTextSize;
    private int middleTextSize;
    private int smallTextSize;

    public TwoDaysForecastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TwoDaysForecastView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private int dipToPx(Context context, float dip) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating so positive values round to the nearest pixel, e.g. 0.75dp at
        // density 2 gives 2 and 1dp at density 1.5 gives 2.
        return (int) (dip * scale + 0.5f);

    }

    /**
     * type_checked goes in as the "today" extra and type_unchecked as "tomorrow"; onClick passes
     * (1, 0) for the today half and (0, 1) for tomorrow. A city id of -1 is sent when bindData has
     * not yet supplied an area.
     */
    private void jumpToDetail(int type_checked, int type_unchecked) {
        Intent intent = new Intent(getContext(), DailyDetailActivity.class);
        intent.putExtra("today", type_checked);
        intent.putExtra("tomorrow", type_unchecked);
        if (null != areaInfo) {
            intent.putExtra("city_id", areaInfo.cityId);
        } else {
            intent.putExtra("city_id", -1);
        }
        getContext().startActivity(intent);
    }

    private String formatTemps(ForecastDayList.ForecastDay forecastDay) {
        int high = forecastDay.mTemperatureHigh;
        int low = forecastDay.mTemperatureLow;
        // The boolean differs between the high and the low value; the two strings are joined with
        // a slash in high/low order.
        String highStr = UNIT_TEMP.getValueStringByCurrentUnitTemp(high, false);
        String lowStr = UNIT_TEMP.getValueStringByCurrentUnitTemp(low, true);
        return highStr + "/" + lowStr;
    }

    /**
     * Returns the first entry whose mPredictDate falls on the same year and day of year as now in
     * the given time zone. It returns 0 if none matches, so a list without today is read from its
     * first entry.
     */
    private int findTodayIndex(List<ForecastDayList.ForecastDay> forecastDayList,
        TimeZone timeZone) {
        int todayIndex = 0;
        Calendar today =
            Calendar.getInstance(timeZone, Locale.getDefault());
        int dayOfYear = today.get(Calendar.DAY_OF_YEAR);
        int year = today.get(Calendar.YEAR);
        for (int index = 0; index < forecastDayList.size(); index++) {
            // The same Calendar is reused for each entry after the current year and day have been
            // copied out, so its time zone applies to both sides of the comparison.
            today.setTimeInMillis(forecastDayList.get(index).mPredictDate);
            if (year == today.get(Calendar.YEAR)
                && dayOfYear == today.get(Calendar.DAY_OF_YEAR)) {
                todayIndex = index;
                break;
            }
        }
        return todayIndex;
    }

    private void initView(Context context) {
        this.setOrientation(HORIZONTAL);
        this.setBaselineAligned(false);
        // With attachToRoot true, inflate returns this view itself, so containerView and the
        // background set in bindViews belong to this view.
        View view =
            LayoutInflater.from(context).inflate(R.layout.homepage_weather_item_today_tomorrow, this,
                true);
        bindViews(view);

        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setStyle(Paint.Style.STROKE);
        dividerPaint.setStrokeWidth(dipToPx(context, 0.75f));
        dividerPaint.setColor(ContextCompat.getColor(context, R.color.white_10p));
        dividerWidth = dipToPx(context, 1);

        int padding_root =
            (int) getResources().getDimension(R.dimen.main_weather_twodays_padding_center);
        // Example: on a 1080px screen at density 3 with 30px centre padding, 540 - 123 - 30 gives
        // 387px.
        maxTextWidth = DeviceTool.getScreenWidth() / 2 - dipToPx(context, 41) - padding_root;
        normalTextSize = (int) getResources().getDimension(R.dimen.main_twodays_aqi_text_normal_size);
        middleTextSize = (int) getResources().getDimension(R.dimen.main_twodays_aqi_text_middle_size);
        smallTextSize = (int) getResources().getDimension(R.dimen.main_twodays_aqi_text_small_size);
    }

    private void bindViews(View view) {
        LinearLayout todayLayout = (LinearLayout) view.findViewById(R.id.weather_today_forecast_layout);
        todayLayout.setOnClickListener(this);
        todayLunarView = (TextView) view.findViewById(R.id.weather_today_lunar);
        todayAqiView = (TextView) view.findViewById(R.id.tv_today_aqi);
        todayTempIntervalView = (TextView) view.findViewById(R.id.weather_today_temp_interval);
        todayIconView = (ImageView) view.findViewById(R.id.weather_today_icon);
        todayDescView = (TextView) view.findViewById(R.id.weather_today_desc);


        LinearLayout tomorrowLayout =
            (LinearLayout) view.findViewById(R.id.weather_tomorrow_forecast_layout);
        tomorrowLayout.setOnClickListener(this);
        tomorrowLunarView = (TextView) view.findViewById(R.id.weather_tomorrow_lunar);
        tomorrowAqiView = (TextView) view.findViewById(R.id.tv_tomorrow_aqi);
        tomorrowTempIntervalView = (TextView) view.findViewById(R.id.weather_tomorrow_temp_interval);
        tomorrowIconView = (ImageView) view.findViewById(R.id.weather_tomorrow_icon);
        tomorrowDescView = (TextView) view.findViewById(R.id.weather_tomorrow_desc);

        todayBg = ContextCompat.getDrawable(getContext(), R.drawable.main_twodays_bg);
        tomorrowBg = ContextCompat.getDrawable(getContext(), R.drawable.main_twodays_bg2);
        // Starts with tomorrowBg fully opaque and todayBg transparent, the same state that
        // setBGAlpha(0) produces.
        todayBg.setAlpha(0);
        tomorrowBg.setAlpha(255);
        view.setBackgroundDrawable(todayBg);
        // Hidden until bindData makes it visible.
        view.setVisibility(View.INVISIBLE);
        containerView = view;
    }

    /**
     * 适配宽度问题，三种字体，三种换行情况:
     * <p/>
     * 1）正常字体小于最大宽度 2）中等字体小于最大宽度
     * 3）中等字体仍大于最大宽度，则用小字体，并从中间把一句话分成两行
     */
    private void setAdaptiveText(String text, TextView tvWeatherInfo) {
        // Each size is tried by measuring with a fresh paint. Only the normal and middle sizes are
        // checked against maxTextWidth; the small size is used without measuring.
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(normalTextSize);
        float length = textPaint.measureText(text);
        if (length < maxTextWidth) {
            tvWeatherInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
            tvWeatherInfo.setText(text);
        } else {
            textPaint.setTextSize(middleTextSize);
            if (textPaint.measureText(text) < maxTextWidth) {
                tvWeatherInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, middleTextSize);
                tvWeatherInfo.setText(text);
            } else {
                tvWeatherInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
                StringBuilder changeText = new StringBuilder();
                int length1 = text.length();
                // For an even length the break goes before the middle character, e.g. 4 chars
                // split 2+2. For an odd length it goes one later, e.g. 5 chars split 3+2.
                boolean isOval = length1 % 2 == 0;
                for (int i = 0; i < length1; i++) {
                    if (isOval && i == length1 / 2) {
                        changeText.append("\n");
                    } else if (!isOval && i == length1 / 2 + 1) {
                        changeText.append("\n");
                    }
                    changeText.append(text.charAt(i));
                }
                tvWeatherInfo.setText(changeText);
            }
        }
    }

    private void setAqiText(ForecastDayList.ForecastDay forecastDay, TextView tvAqi) {
        // Hides the bubble when the day has no air-quality description.
        if (TextUtils.isEmpty(forecastDay.mAqiDescription)) {
            tvAqi.setVisibility(View.GONE);
        } else {
            tvAqi.setVisibility(View.VISIBLE);
            // Descriptions containing the word 污染 are shown with that word removed, one exact
            // label is replaced by a shorter one, and anything else is shown as is. The bubble
            // background comes from mAqiLevel, not from the text.
            if (forecastDay.mAqiDescription.contains("污染")) {
                tvAqi.setText(forecastDay.mAqiDescription.replace("污染", ""));
            } else if (forecastDay.mAqiDescription.equals("非常不良")) {
                tvAqi.setText("很差");
            } else {
                tvAqi.setText(forecastDay.mAqiDescription);
            }
            tvAqi.setBackgroundDrawable(Utils.getDrawable(AqiValueProvider.getAqiBubbleIcon(forecastDay.mAqiLevel)));
        }
    }

    private AreaInfo areaInfo;

    /**
     * weatherDetail and its mForecastDayList must be non-null, as they are dereferenced before the
     * try. A null or empty day list leaves the views unchanged but still makes the view visible.
     */
    public void bindData(final AreaInfo areaInfo, final Detail weatherDetail) {
        this.areaInfo = areaInfo;
        containerView.setVisibility(View.VISIBLE);
        List<ForecastDayList.ForecastDay> forecastDays = weatherDetail.mForecastDayList.mForecastDay;
        if (forecastDays != null) {
            try {
                if (!forecastDays.isEmpty()) {
                    TimeZone timezone = weatherDetail.getTimeZone();
                    String descLabel;
                    int todayIndex = findTodayIndex(forecastDays, timezone);
                    // Both halves are filled only when an entry exists after today's; if today is
                    // the last entry nothing is updated.
                    if (todayIndex < forecastDays.size() - 1) {
                        ForecastDayList.ForecastDay tomorrowWeather = forecastDays.get(todayIndex + 1);
                        String tempDesc = formatTemps(tomorrowWeather);
                        tomorrowTempIntervalView.setText(tempDesc);
                        // A differing night condition is appended after the R.string.to text;
                        // identical conditions are shown once.
                        if (!tomorrowWeather.mConditionDay
                                .equals(tomorrowWeather.mConditionNight)) {
                            descLabel =
                                tomorrowWeather.mConditionDay + getContext().getString(R.string.to)
                                    + tomorrowWeather.mConditionNight;
                        } else {
                            descLabel = tomorrowWeather.mConditionDay;
                        }
                        setAdaptiveText(descLabel, tomorrowDescView);
                        WeatherDrawable weatherDrawable = new WeatherDrawable(tomorrowWeather.mIconDay);
                        // Tomorrow always uses the day icon.
                        tomorrowIconView.setImageResource(weatherDrawable.getDrawableId(true));
                        setAqiText(tomorrowWeather, tomorrowAqiView);

                        ForecastDayList.ForecastDay todayWeather = forecastDays.get(todayIndex);
                        // By day, today shows the day-to-night description, the high/low pair, the
                        // day icon and the today label. By night it shows only the night
                        // condition, the night icon, the low temperature inside the lowest_temp
                        // string and the tonight label.
                        boolean isDay = weatherDetail.isDay(timezone);
                        if (isDay) {
                            if (!todayWeather.mConditionDay.equals(todayWeather.mConditionNight)) {
                                descLabel =
                                    todayWeather.mConditionDay + getContext().getString(R.string.to)
                                        + todayWeather.mConditionNight;
                            } else {
                                descLabel = todayWeather.mConditionDay;
                            }
                            tempDesc = formatTemps(todayWeather);
                            todayTempIntervalView.setText(tempDesc);
                            weatherDrawable = new WeatherDrawable(todayWeather.mIconDay);
                            todayLunarView.setText(getContext().getString(R.string.today));
                        } else {
                            descLabel = todayWeather.mConditionNight;
                            weatherDrawable = new WeatherDrawable(todayWeather.mIconNight);

                            String lowTemp =
                                UNIT_TEMP.getValueStringByCurrentUnitTemp(todayWeather.mTemperatureLow, true);
                            todayTempIntervalView.setText(
                                getResources().getString(R.string.lowest_temp, lowTemp));
                            todayLunarView.setText(getContext().getString(R.string.tonight));
                        }
                        setAdaptiveText(descLabel, todayDescView);
                        // isDay picks the day or night variant of whichever icon was chosen above.
                        todayIconView.setImageResource(weatherDrawable.getDrawableId(isDay));
                        setAqiText(todayWeather, todayAqiView);
                        tomorrowLunarView.setText(getContext().getString(R.string.tomorrow));
                    }
                }
            } catch (Exception e) {
                // Any failure while filling, such as a null condition string, is logged and leaves
                // the views partly filled.
                MJLogger.e("TwoDaysForecastView", e);
            }

        }

    }

    private float clamp(float min, float max, float value) {
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so the lines sit on top. The horizontal line runs across the
        // full width, half the divider width down from the top. The vertical line sits at the
        // centre and runs from the divider width down to the bottom.
        canvas.drawLine(0, dividerWidth >> 1, getWidth(), dividerWidth >> 1, dividerPaint);
        canvas.drawLine(getWidth() >> 1, dividerWidth, getWidth() >> 1, getHeight(), dividerPaint);
    }

    /**
     * Records the current alphas, then switches to the setBGAlpha(0) state: tomorrowBg opaque and
     * todayBg clear.
     */
    public void saveBgAlpha() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            savedTodayAlpha = todayBg.getAlpha();
            savedTomorrowAlpha = tomorrowBg.getAlpha();
        }
        setBGAlpha(0);
    }

    public void restoreBgAlpha() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            tomorrowBg.setAlpha(savedTomorrowAlpha);
            todayBg.setAlpha(savedTodayAlpha);
        }
    }

    @Override
    public void onClick(View v) {
        // Returns early when Util reports that the previous click was too recent.
        if (!Util.isClickIntervalPassed()) {
            return;
        }
        switch (v.getId()) {
            case R.id.weather_today_forecast_layout:
                jumpToDetail(1, 0);
                EventManager.getInstance().onEvent(EVENT_TAG.WEATHER_TODAY_CLICK);
                break;
            case R.id.weather_tomorrow_forecast_layout:
                jumpToDetail(0, 1);
                EventManager.getInstance().onEvent(EVENT_TAG.WEATHER_TOMORROW_CLICK);
                break;
            default:
        }
    }

    /**
     * @param alpha The background alpha of TwoDaysForecastView
     */
    public void setBGAlpha(float alpha) {
        // Values between 0 and 0.05 cross-fade linearly: e.g. 0.025 gives value 0.5 and both
        // alphas about 127. At 0.05 and above today is opaque and at exactly 0 tomorrow is opaque.
        // Negative values or NaN change nothing.
        if (alpha > 0f && alpha < 0.05f) {
            float range = 0.05f;
            alpha = clamp(0, range, alpha);
            //if alpha < 0.05 ; tomorrow_alpha:255-0,today_alpha:0-255
            float value = alpha / range;
            tomorrowBg.setAlpha((int) (255 * (1 - value)));
            todayBg.setAlpha((int) (255 * (value)));
        } else if (alpha >= 0.05f) {
            // if alpha >= 0.05; display today bg
            tomorrowBg.setAlpha(0);
            todayBg.setAlpha(255);
        } else if (alpha == 0.0f) {
            // if alpha == 0%; display tomorrow bg
            tomorrowBg.setAlpha(255);
            todayBg.setAlpha(0);
        }
    }

    /**
     * set the second background on the given view
     */
    public void setSecondBG(View nextView) {
        if (nextView != null) {
            // tomorrowBg is shared, so later alpha changes made here also show on nextView.
            nextView.setBackgroundDrawable(tomorrowBg);
        }
    }
}
