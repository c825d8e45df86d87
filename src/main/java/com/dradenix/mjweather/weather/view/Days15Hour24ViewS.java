/*
 * Shows a daily forecast list in pages of five days, chosen by a radio group, together with a
 * horizontal hourly forecast strip and the sunrise and sunset times. Every constructor calls
 * initView, which inflates the layout and wires both adapters and listeners, and sets initialized
 * only as its last step. bindForecast stores the days and city id, feeds both adapters and selects
 * the first page. Tapping a day opens the daily detail screen with an index computed from the
 * current page. Sharing renders the two sections' drawing caches to bitmaps, and
 * releaseDrawingCaches frees those caches.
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
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.mjweather.R;
import com.dradenix.mjweather.dailydetail.DailyDetailActivity;
import com.dradenix.mjweather.weather.control.MJWhetherViewControl;
import com.dradenix.recyclerview.RecyclerAdapter;
import com.dradenix.share.ShareImageManager;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.weatherprovider.data.ForecastDayList;
import com.dradenix.weatherprovider.data.ForecastHourList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class Days15Hour24ViewS extends Day15Hour24ViewParent {

    private LinearLayout day15Parent;
    private RelativeLayout hour24Parent;

    private RecyclerView hour24Recycler;
    private Hour24Adapter hour24Adapter;

    private SimpleDateFormat timeFormat;
    private TextView sunriseTimeView;
    private TextView sunsetTimeView;
    private ImageView sunriseIconView;
    private ImageView sunsetIconView;

    private RecyclerView day15Recycler;
    private Day15Adapter day15Adapter;
    /**
     * Full day list from the last bindForecast; the radio listener slices pages out of it and does
     * nothing while it is null or empty.
     */
    private List<ForecastDayList.ForecastDay> forecastDays;
    private RadioGroup dayRadioGroup;
    /**
     * Zero-based page shown in the day list (0 to 2); the click listener adds it to the adapter
     * position to get an index into the full list.
     */
    private int dayPageIndex;
    private int cityId;

    /**
     * Set only at the end of initView, so bindForecast and the scroll-range getters do nothing
     * until every view and the time format exist.
     */
    private boolean initialized = false;

    public Days15Hour24ViewS(Context context) {
        super(context);
        initView(context);
    }

    public Days15Hour24ViewS(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public Days15Hour24ViewS(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        initialized = false;
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_15days_24hours_s, this, true);
        day15Parent = (LinearLayout) rootView.findViewById(R.id.day15_parent);
        hour24Parent = (RelativeLayout) rootView.findViewById(R.id.hour24_parent);

        hour24Recycler = (RecyclerView) rootView.findViewById(R.id.hour24_recycler);
        LinearLayoutManager hour24LayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        hour24Recycler.setLayoutManager(hour24LayoutManager);
        hour24Adapter = new Hour24Adapter(null);
        hour24Recycler.setAdapter(hour24Adapter);

        day15Recycler = (RecyclerView) rootView.findViewById(R.id.day15_recycler);
        LinearLayoutManager day15LayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        day15Recycler.setLayoutManager(day15LayoutManager);
        day15Adapter = new Day15Adapter(null);
        day15Recycler.setAdapter(day15Adapter);
        day15Adapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getContext(), DailyDetailActivity.class);
                Bundle bundle = new Bundle(3);
                // An adapter position is relative to the visible page, so it is offset by five
                // days per page: page 1, position 2 gives forecast index 7.
                bundle.putInt("forecast_index", dayPageIndex * 5 + position);
                bundle.putInt("city_id", cityId);
                intent.putExtras(bundle);
                getContext().startActivity(intent);
                // The event records the position within the page, not the absolute forecast index.
                EventManager.getInstance().onEvent(EVENT_TAG.WEATHER_FORCAST_DETAIL, String.valueOf(position));
            }
        });

        sunriseIconView = (ImageView) rootView.findViewById(R.id.hour24_sunicon_left);
        sunsetIconView = (ImageView) rootView.findViewById(R.id.hour24_sunicon_right);
        sunriseTimeView = (TextView) rootView.findViewById(R.id.hour24_suntime_left);
        sunsetTimeView = (TextView) rootView.findViewById(R.id.hour24_suntime_right);

        dayRadioGroup = (RadioGroup) rootView.findViewById(R.id.day15_radio);
        dayRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (forecastDays == null || forecastDays.isEmpty()) {
                    return;
                }
                // A page is shown only when the list is long enough to fill it (at least 10 days
                // for page two, 15 for page three). subList excludes its end, so page two holds
                // indices 5 to 9. With 12 days, checking the third button changes nothing: the
                // adapter keeps the previous page and dayPageIndex is not updated.
                final int forecastSize = forecastDays.size();
                if (checkedId == R.id.day_one) {
                    dayPageIndex = 0;
                    // With fewer than five days the whole list is passed, because subList(0, 5)
                    // would throw on a shorter list.
                    day15Adapter.showDays((forecastSize < 5) ? forecastDays : forecastDays.subList(0, 5));
                } else if (checkedId == R.id.day_two && forecastSize > 9) {
                    dayPageIndex = 1;
                    day15Adapter.showDays(forecastDays.subList(5, 10));
                } else if (checkedId == R.id.day_three && forecastSize > 14) {
                    dayPageIndex = 2;
                    day15Adapter.showDays(forecastDays.subList(10, 15));
                }
            }
        });


        // decide hour format
        boolean is24hour = true;
        // If the system setting cannot be read, the 24-hour default set above is kept and the
        // error is only logged.
        try {
            is24hour = DateFormat.is24HourFormat(rootView.getContext());
        } catch (Exception e) {
            MJLogger.e("Days15Hour24View", e);
        }
        if (is24hour) {
            timeFormat = new SimpleDateFormat("HH:mm", getContext().getResources().getConfiguration().locale);
        } else {
            // The 12-hour pattern has no AM/PM marker.
            timeFormat = new SimpleDateFormat("h:mm", getContext().getResources().getConfiguration().locale);
        }

        initialized = true;
    }

    @Override
    public void releaseDrawingCaches() {
        if (day15Parent != null) {
            day15Parent.destroyDrawingCache();
        }
        if (hour24Parent != null) {
            hour24Parent.destroyDrawingCache();
        }
    }

    @Override
    public void collectShareBitmaps(MJWhetherViewControl.ShareBitmapsListener listener) {
        if (listener == null) {
            return;
        }

        List<ShareImageManager.BitmapCompose> list = new ArrayList<ShareImageManager.BitmapCompose>();
        if (!initialized) {
            listener.onBitmapsReady(null);
        }

        // Each section's drawing cache is built just before it is read. A null cache skips that
        // section, so the listener can receive an empty list.
        if (day15Parent != null) {
            day15Parent.buildDrawingCache(false);
            Bitmap day15Bitmap = day15Parent.getDrawingCache();
            if (day15Bitmap != null) {
                // The daily section gets 10dp as its first margin and 0 as its second, while the
                // hourly section below gets 10dp for both.
                list.add(ShareImageManager.BitmapCompose.createWithMargins(day15Bitmap, DeviceTool.dpToPx(10.0F), 0));
            }
        }
        if (hour24Parent != null) {
            hour24Parent.buildDrawingCache(false);
            Bitmap hour24Bitmap = hour24Parent.getDrawingCache();
            if (hour24Bitmap != null) {
                list.add(ShareImageManager.BitmapCompose.createWithMargins(hour24Bitmap, DeviceTool.dpToPx(10.0F), DeviceTool.dpToPx(10.0F)));
            }
        }

        listener.onBitmapsReady(list);
    }

    @Override
    public void bindForecast(List<ForecastDayList.ForecastDay> forecastDays, ForecastHourList forecastHourList, TimeZone zone, long sunrTime, long sunsTime, int cityId) {
        if (!initialized) {
            return;
        }
        this.cityId = cityId;

        // The hourly adapter receives the same zone and sun times as the daily list.
        hour24Adapter.setData(forecastHourList, zone, sunrTime, sunsTime);

        this.forecastDays = forecastDays;
        // The page resets to zero so that clicks on the new data use offsets from the first page.
        dayPageIndex = 0;
        // setData receives the full list; selecting the first button then lets the radio listener
        // narrow the adapter to days 0 to 4.
        day15Adapter.setData(forecastDays, zone, sunrTime, sunsTime);
        dayRadioGroup.check(R.id.day_one);

        updateSunTimes(zone, sunrTime, sunsTime);
    }

    private void updateSunTimes(TimeZone zone, long sunrTime, long sunsTime) {
        // The time zone is set on the shared formatter before each format, so the times are shown
        // in the forecast's zone and not the device's. The long values are formatted as epoch
        // milliseconds.
        timeFormat.setTimeZone(zone);
        sunsetTimeView.setText(timeFormat.format(sunsTime));
        sunsetIconView.setImageResource(R.drawable.sunset);
        sunriseTimeView.setText(timeFormat.format(sunrTime));
        sunriseIconView.setImageResource(R.drawable.sunrise);
    }

    @Override
    public int[] getDay15ScrollRange() {
        final int[] range = new int[2];
        if (!initialized) {
            return range;
        }

        // The day-list range starts below the hourly strip and ends at this view's full height.
        // With a 300px strip in a 1200px view it is {300, 1200}. Before initialization both
        // getters return {0, 0}.
        range[0] = hour24Recycler.getHeight();
        range[1] = getHeight();
        return range;
    }

    @Override
    public int[] getHour24ScrollRange() {
        final int[] range = new int[2];
        if (!initialized) {
            return range;
        }

        range[0] = 0;
        // The hourly range runs from the top of this view to the height of the hourly
        // RecyclerView, which is measured instead of its parent container. With a 300px strip it
        // is {0, 300}.
        range[1] = hour24Recycler.getHeight();

        return range;
    }


}
