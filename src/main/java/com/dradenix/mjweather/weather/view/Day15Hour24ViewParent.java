/*
 * An abstract FrameLayout that fixes the contract of the forecast entry. Subclasses bind the day
 * and hour forecasts, report the vertical range of each part, and build or release bitmaps for
 * sharing. setData and releaseShareBitmaps are the public entry points and only forward to
 * bindForecast and releaseDrawingCaches.
 */
package com.dradenix.mjweather.weather.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dradenix.mjweather.weather.control.MJWhetherViewControl;
import com.dradenix.weatherprovider.data.ForecastDayList;
import com.dradenix.weatherprovider.data.ForecastHourList;

import java.util.List;
import java.util.TimeZone;

/**
 * The forecast entry of the weather page: the 24-hour forecast and the 15-day forecast. A variant
 * lays them out for its screen size.
 */
public abstract class Day15Hour24ViewParent extends FrameLayout {

    public Day15Hour24ViewParent(Context context) {
        super(context);
    }

    public Day15Hour24ViewParent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Day15Hour24ViewParent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * sunrTime and sunsTime are the sunrise and sunset times, and cityId is the city a day's
     * detail is opened for.
     */
    public abstract void bindForecast(List<ForecastDayList.ForecastDay> forecastDays, ForecastHourList forecastHourList,
                                      TimeZone zone, long sunrTime, long sunsTime, int cityId);

    /** Top and bottom, in this view, of the 15-day forecast. */
    public abstract int[] getDay15ScrollRange();

    /** Top and bottom, in this view, of the 24-hour forecast. */
    public abstract int[] getHour24ScrollRange();

    /**
     * Frees what collectShareBitmaps built; call it once the share bitmaps are no longer needed.
     */
    public abstract void releaseDrawingCaches();

    /**
     * Builds bitmaps of the forecast parts and passes them to the listener, which may use them
     * until releaseShareBitmaps.
     */
    public abstract void collectShareBitmaps(MJWhetherViewControl.ShareBitmapsListener listener);

    public void setData(List<ForecastDayList.ForecastDay> forecastDays, ForecastHourList forecastHourList,
                        TimeZone zone, long sunrTime, long sunsTime, int cityId) {
        bindForecast(forecastDays, forecastHourList, zone, sunrTime, sunsTime, cityId);
    }

    public void releaseShareBitmaps() {
        releaseDrawingCaches();
    }
}
