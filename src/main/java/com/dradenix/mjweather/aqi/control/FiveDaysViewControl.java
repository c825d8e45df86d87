/*
 * Shows an air-quality forecast as a row of exactly six tappable day items, each with a weekday or
 * relative-day label, an MM/dd date and a level badge coloured by the forecast's colour level.
 * Binding rebuilds every item and pads missing days with blank placeholders. Tapping a real item
 * highlights it, notifies the registered OnItemSelect and, after the first tap, logs a statistics
 * event. selectToday replays a tap on today's item, and getWeekLabels and getFirstTime expose the
 * bound labels and the first timestamp.
 */
package com.dradenix.mjweather.aqi.control;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.http.weather.entity.AqiDetailEntity;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.aqi.DrawableUtils;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.viewcontrol.MJViewControl;
import com.dradenix.weatherprovider.data.Detail;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 空气质量预报
 */
public class FiveDaysViewControl extends MJViewControl<List<AqiDetailEntity.ResultBean.TrendForecastBean>> {
    private LinearLayout containerLayout;
    private List<AqiDetailEntity.ResultBean.TrendForecastBean> forecastList;
    /**
     * Optional; when null, taps still highlight items but no one is told.
     */
    private OnItemSelect itemSelectListener;
    /**
     * Child index of the highlighted item in containerLayout; it is -1 until the first selection
     * and is not reset when new data is bound.
     */
    private int selectedIndex = -1;
    /**
     * 第一次点击item事件，不需要统计
     */
    private boolean firstClickPending = true;
    /**
     * Child index of today's item, set while items are built; it stays -1 if no bound date has
     * today's weekday name.
     */
    private int todayIndex = -1;
    /**
     * These three names are taken once, when the control is constructed, from the device clock and
     * default time zone; createDayView compares weekday names only.
     */
    String todayName = getWeekName(System.currentTimeMillis());
    String yesterdayName = getWeekName(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS);
    String tomorrowName = getWeekName(System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS);

    private String getWeekName(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so week_array needs seven entries
        // starting at Sunday; a Wednesday gives 4 and reads index 3.
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        String[] week = AppDelegate.getAppContext().getResources().getStringArray(R.array.week_array);
        return week[dayOfWeek - 1];
    }

    public FiveDaysViewControl(Context context) {
        super(context);
    }

    @Override
    protected int getResLayoutId() {
        return R.layout.ll_container_forecast_days;
    }

    private View createDayView(AqiDetailEntity.ResultBean.TrendForecastBean bean, int index) {
        View rootView = getInflater().inflate(R.layout.item_aqi_forecast_five_days, null);
        TextView weekText = (TextView) rootView.findViewById(R.id.tv_aqi_forecast_week);
        TextView aqiTypeTv = (TextView) rootView.findViewById(R.id.tv_aqi_forecast_content);
        TextView dateTv = (TextView) rootView.findViewById(R.id.tv_aqi_forecast_date);
        // Placeholder item: blank texts, a transparent badge of the same size and no selector
        // background; its click listener ignores taps.
        if (bean == null) {
            weekText.setText("");
            aqiTypeTv.setText("");
            dateTv.setText("");
            aqiTypeTv.setBackgroundDrawable(DrawableUtils.createGradientDrawable(
                    DeviceTool.dpToPx(4.0F),
                    DeviceTool.dpToPx(16.0F),
                    DeviceTool.dpToPx(30.0F),
                    Color.parseColor("#00000000")
            ));
            return rootView;
        }
        aqiTypeTv.setText(bean.level);
        aqiTypeTv.setBackgroundDrawable(DrawableUtils.createLevelDrawable(bean.colour_level));

        // Dates use the current area's time zone when its weather detail is loaded, otherwise the
        // device default; a time of 23:30 UTC shows as the next day in a zone eight hours ahead.
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd", Locale.getDefault());
        Weather weather = WeatherProvider.getInstance().getWeather(MJAreaManager.getCurrentArea());
        if (weather != null) {
            Detail detail = weather.mDetail;
            if (detail != null) {
                formatter.setTimeZone(detail.getTimeZone());
            }
        }
        dateTv.setText(formatter.format(bean.time));

        String dateStr = getWeekName(bean.time);
        rootView.setBackgroundResource(R.drawable.selector_aqi_item);

        // Yesterday's item is dimmed to half opacity. Yesterday, today and tomorrow get relative
        // labels; any other day gets its weekday name.
        if (dateStr.equals(yesterdayName)) {
            weekText.setText(R.string.yesterday);

            ViewGroup group = (ViewGroup) rootView;
            for (int i = 0; i < group.getChildCount(); i++) {
                group.getChildAt(i).setAlpha(0.5f);
            }
        } else if (dateStr.equals(tomorrowName)) {
            weekText.setText(R.string.tomorrow);
        } else if (dateStr.equals(todayName)) {
            weekText.setText(R.string.today);
            // Remembered so that selectToday can click this item later.
            todayIndex = index;
        } else {
            weekText.setText(dateStr);

        }
        return rootView;
    }

    @Override
    protected void onCreatedView(View rootView) {
        containerLayout = (LinearLayout) rootView.findViewById(R.id.ll_container);
    }

    @Override
    public void onBindViewData(final List<AqiDetailEntity.ResultBean.TrendForecastBean> dailyDateList) {
        // A null list leaves the previous items on screen; an empty list still builds six
        // placeholders.
        if (dailyDateList == null) {
            return;
        }
        forecastList = dailyDateList;
        EventManager.getInstance().onEvent(EVENT_TAG.AQI_FORECAST_SHOW);
        containerLayout.removeAllViews();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        // The row always has six items: shorter lists are padded with null placeholders, and
        // entries past the sixth are not shown. With a list of 4, items 0 to 3 are real and items
        // 4 and 5 are placeholders.
        int needMinCount = 6;

        int size = dailyDateList.size();
        for (int i = 0; i < needMinCount; i++) {
            AqiDetailEntity.ResultBean.TrendForecastBean date = i < size ? dailyDateList.get(i) : null;
            View itemView = createDayView(date, i);
            containerLayout.addView(itemView, layoutParams);
            // These final copies let the listener capture this iteration's bean and index.
            final AqiDetailEntity.ResultBean.TrendForecastBean clicked = date;
            final int position = i;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clicked == null) {
                        return;
                    }
                    // Re-tapping the selected item skips the re-highlight but still notifies the
                    // listener and may log.
                    if (selectedIndex != position) {
                        selectItem(position);
                    }
                    if (itemSelectListener != null) {
                        itemSelectListener.onItemSelected(position, clicked);
                    }
                    // The first tap, which may be the programmatic one from selectToday, is not
                    // logged; later taps log a 1-based position, so the third item sends "3".
                    if (firstClickPending) {
                        firstClickPending = false;
                    } else {
                        EventManager.getInstance().onEventWithValue(EVENT_TAG.AQI_FORECAST_CLICK, position + 1 + "");
                    }
                }
            });
        }


    }

    @SuppressWarnings("WeakerAccess")
    public void selectItem(int position) {
        // The old highlight is cleared before the new position is checked, so an out-of-range
        // position leaves nothing highlighted while selectedIndex keeps its old value.
        if (selectedIndex >= 0) {
            containerLayout.getChildAt(selectedIndex).setBackgroundResource(R.drawable.selector_aqi_item);
        }

        View itemView = containerLayout.getChildAt(position);
        if (itemView == null) {
            return;
        }

        TextView weekText = (TextView) itemView.findViewById(R.id.tv_aqi_forecast_week);
        // An item whose week label equals the data_null_info string is not highlighted.
        if (weekText != null && weekText.getText().toString().equals(getString(R.string.data_null_info))) {
            return;
        }
        int selectedColor =  R.color.black_10p;
        // The highlight is the black_10p colour used as a background; it replaces the item's
        // selector until another item is chosen.
        itemView.setBackgroundResource(selectedColor);
        selectedIndex = position;
    }


    /**
     * Receives the tapped index within the six-item row and that item's bean, never a
     * placeholder's null.
     */
    public interface OnItemSelect{
        void onItemSelected(int index, AqiDetailEntity.ResultBean.TrendForecastBean daily);
    }

    public void setOnItemSelectListener(OnItemSelect listener) {
        itemSelectListener = listener;
    }

    void selectToday() {
        if (todayIndex >= 0) {
            // performClick runs the item's listener, so this highlights today and notifies the
            // listener; on the first call it also uses up the unlogged tap.
            containerLayout.getChildAt(todayIndex).performClick();
        }
    }

    /**
     * Labels follow row order and skip items showing data_null_info; before any binding the row is
     * empty, and so is the result.
     */
    public List<String> getWeekLabels() {
        List<String> weekLabels = new ArrayList<>();
        for (int i = 0; i < containerLayout.getChildCount(); i++) {
            TextView weekView = (TextView) containerLayout.getChildAt(i).findViewById(R.id.tv_aqi_forecast_week);
            if (!weekView.getText().toString().equals(getString(R.string.data_null_info))) {
                weekLabels.add(weekView.getText().toString());
            }
        }
        return weekLabels;
    }


    public long getFirstTime() {
        // Returns the first bean's time, or 0 when nothing is bound or the bound list was empty.
        if (forecastList != null && forecastList.size() > 0) {
            return forecastList.get(0).time;
        }
        return 0;
    }
}
