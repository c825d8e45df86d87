/*
 * Inflates the forecast layout once, and bindForecast then fills it. The hour list goes to an
 * Hour24Adapter in a horizontal RecyclerView, and the sunrise and sunset times are formatted in
 * the city's zone. bindDays rebuilds one column per day inside the horizontal scroller, each a
 * fifth of the screen wide. The scroll ranges place the hour part on top and the days from its
 * bottom to this view's bottom. Share bitmaps come from the two parts' drawing caches and stay
 * valid until releaseDrawingCaches.
 */
package com.dradenix.mjweather.weather.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.base.WeatherDrawable;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.dailydetail.DailyDetailActivity;
import com.dradenix.mjweather.weather.control.MJWhetherViewControl;
import com.dradenix.preferences.units.UNIT_TEMP;
import com.dradenix.share.ShareImageManager;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.weatherprovider.data.ForecastDayList;
import com.dradenix.weatherprovider.data.ForecastHourList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The forecast entry on screens that are not small: the 24-hour forecast in a horizontal list with
 * the sunrise and sunset, and below it the 15 days side by side in a horizontal scroller with an
 * indicator of the scroll position. Tapping a day opens its detail.
 */
public class Days15Hour24View extends Day15Hour24ViewParent {

    private RelativeLayout hour24Parent;
    private RecyclerView hour24Recycler;
    private Hour24Adapter hour24Adapter;
    private TextView sunriseTimeView;
    private TextView sunsetTimeView;
    private ImageView sunriseIconView;
    private ImageView sunsetIconView;
    private LinearLayout day15Parent;
    private Day15Hour24HorizontalScrollView day15Scroll;
    private LinearLayout day15Columns;
    private SimpleDateFormat timeFormat;
    /**
     * The newline puts the date above the weekday in each column; the Chinese locale fixes the
     * weekday names.
     */
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("MM/dd\nEEE", Locale.CHINA);
    /**
     * Kept for openDay, which sends it along with the day index.
     */
    private int cityId;

    public Days15Hour24View(Context context) {
        super(context);
        initView(context);
    }

    public Days15Hour24View(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_15days_24hours, this, true);
        hour24Parent = rootView.findViewById(R.id.hour24_parent);
        hour24Recycler = rootView.findViewById(R.id.hour24_recycler);
        hour24Recycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // Starts with no data; bindForecast fills it.
        hour24Adapter = new Hour24Adapter(null);
        hour24Recycler.setAdapter(hour24Adapter);
        sunriseIconView = rootView.findViewById(R.id.hour24_sunicon_left);
        sunsetIconView = rootView.findViewById(R.id.hour24_sunicon_right);
        sunriseTimeView = rootView.findViewById(R.id.hour24_suntime_left);
        sunsetTimeView = rootView.findViewById(R.id.hour24_suntime_right);
        day15Parent = rootView.findViewById(R.id.day15_parent);
        day15Scroll = rootView.findViewById(R.id.day15_scroll);
        day15Columns = rootView.findViewById(R.id.day15_columns);
        UpperIndicator indicator = rootView.findViewById(R.id.day15_indicator);
        // The indicator follows this scroller's position.
        indicator.setScrollView(day15Scroll);
        // Follows the device's 24-hour setting, so 18:05 shows as 18:05 or as 6:05; the h:mm
        // pattern adds no AM/PM mark.
        timeFormat = new SimpleDateFormat(DateFormat.is24HourFormat(context) ? "HH:mm" : "h:mm", Locale.getDefault());
    }

    @Override
    public void bindForecast(List<ForecastDayList.ForecastDay> forecastDays, ForecastHourList forecastHourList, TimeZone zone,
                             long sunrTime, long sunsTime, int cityId) {
        this.cityId = cityId;
        hour24Adapter.setData(forecastHourList, zone, sunrTime, sunsTime);
        // A null zone keeps both formats' previous zone, which is the device default at first.
        if (zone != null) {
            timeFormat.setTimeZone(zone);
            dayFormat.setTimeZone(zone);
        }
        // SimpleDateFormat formats the long as epoch milliseconds.
        sunriseTimeView.setText(timeFormat.format(sunrTime));
        sunriseIconView.setImageResource(R.drawable.sunrise);
        sunsetTimeView.setText(timeFormat.format(sunsTime));
        sunsetIconView.setImageResource(R.drawable.sunset);
        bindDays(forecastDays);
    }

    private void bindDays(List<ForecastDayList.ForecastDay> forecastDays) {
        // Old columns are removed first so a rebind never adds a second set; a null list leaves
        // the row empty.
        day15Columns.removeAllViews();
        if (forecastDays == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Five columns fill the screen width: 1080 px gives 216 px columns, and 15 days make a
        // 3240 px row to scroll.
        int columnWidth = DeviceTool.getScreenWidth() / 5;
        for (int i = 0; i < forecastDays.size(); i++) {
            ForecastDayList.ForecastDay day = forecastDays.get(i);
            // Inflated against the parent but not attached; addView below gives the column its
            // fixed width.
            View column = inflater.inflate(R.layout.item_day15, day15Columns, false);
            ((TextView) column.findViewById(R.id.day15_date)).setText(dayFormat.format(day.mPredictDate));
            ((ImageView) column.findViewById(R.id.day15_icon)).setImageResource(new WeatherDrawable(day.mIconDay).getDrawableId(true));
            ((TextView) column.findViewById(R.id.day15_condition)).setText(day.mConditionDay);
            ((TextView) column.findViewById(R.id.day15_temp)).setText(
                    UNIT_TEMP.getValueStringByCurrentUnitTemp(day.mTemperatureHigh, false) + "°/"
                            + UNIT_TEMP.getValueStringByCurrentUnitTemp(day.mTemperatureLow, false) + "°");
            // A final copy of i for the click lambda; it is the day's position in the list passed
            // to bindDays.
            final int index = i;
            column.setOnClickListener(v -> openDay(index));
            day15Columns.addView(column, new LinearLayout.LayoutParams(columnWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    private void openDay(int index) {
        Intent intent = new Intent(getContext(), DailyDetailActivity.class);
        // The Bundle is sized for its two entries.
        Bundle bundle = new Bundle(2);
        bundle.putInt("forecast_index", index);
        bundle.putInt("city_id", cityId);
        intent.putExtras(bundle);
        getContext().startActivity(intent);
        // Records the event with the day's index as its value, after the activity has been
        // started.
        EventManager.getInstance().onEvent(EVENT_TAG.WEATHER_FORCAST_DETAIL, String.valueOf(index));
    }

    @Override
    public int[] getDay15ScrollRange() {
        // Example: a 400 px hour part in a 1000 px view gives [400, 1000]; before layout both are
        // 0.
        return new int[]{hour24Parent.getHeight(), getHeight()};
    }

    @Override
    public int[] getHour24ScrollRange() {
        // The hour part runs from this view's top down to its own height.
        return new int[]{0, hour24Parent.getHeight()};
    }

    @Override
    public void releaseDrawingCaches() {
        // Frees the caches that collectShareBitmaps built.
        day15Parent.destroyDrawingCache();
        hour24Parent.destroyDrawingCache();
    }

    @Override
    public void collectShareBitmaps(MJWhetherViewControl.ShareBitmapsListener listener) {
        if (listener == null) {
            return;
        }
        List<ShareImageManager.BitmapCompose> list = new ArrayList<>();
        // false asks for no automatic scaling, so the cache matches the view's pixels.
        day15Parent.buildDrawingCache(false);
        Bitmap days = day15Parent.getDrawingCache();
        // A view that is too large or not laid out can give a null cache; that part is then left
        // out of the list.
        if (days != null) {
            // The days bitmap goes first, with margins of 10 dp and 0; the hours get 10 dp and 10
            // dp.
            list.add(ShareImageManager.BitmapCompose.createWithMargins(days, DeviceTool.dpToPx(10.0F), 0));
        }
        hour24Parent.buildDrawingCache(false);
        Bitmap hours = hour24Parent.getDrawingCache();
        if (hours != null) {
            list.add(ShareImageManager.BitmapCompose.createWithMargins(hours, DeviceTool.dpToPx(10.0F), DeviceTool.dpToPx(10.0F)));
        }
        // Called even when both caches were null, in which case the list is empty.
        listener.onBitmapsReady(list);
    }
}
