/*
 * Forecast card controller that wraps one combined day-and-hour view, choosing a smaller variant
 * on low-resolution devices. That view is made by createPreloadView or, if it does not exist yet,
 * when the layout view is created. Binding, scroll ranges and share bitmaps are all forwarded to
 * it, so any of them called before the view exists fails on a null field.
 */
package com.dradenix.mjweather.weather.control;

import android.content.Context;
import android.view.View;

import com.dradenix.mjweather.R;
import com.dradenix.mjweather.weather.entity.ForecastDaysCard;
import com.dradenix.mjweather.weather.view.Day15Hour24ViewParent;
import com.dradenix.mjweather.weather.view.Days15Hour24View;
import com.dradenix.mjweather.weather.view.Days15Hour24ViewS;
import com.dradenix.tool.DeviceTool;

public class WeatherForecastViewControl extends MJWhetherViewControl<ForecastDaysCard> {

    private Day15Hour24ViewParent dayHourView;

    public WeatherForecastViewControl(Context context) {
        super(context);
    }

    @Override
    public void onViewPreloaded(View view) {

    }

    @Override
    protected void onCreatedView(View view) {
        ensureParentView(view);
        initViews();
    }

    /**
     * The view argument is not used. This only creates the inner view when dayHourView is still
     * null, so it does not replace one already made by createPreloadView.
     */
    private void ensureParentView(View view) {
        if (dayHourView == null) {
            createParentView();
        }
    }


    /**
     * Stores the new view in dayHourView as well as returning it, so the forwarding methods all
     * act on the instance handed out as the preload view.
     */
    private Day15Hour24ViewParent createParentView() {
        if (DeviceTool.isLowResDevice()){
            dayHourView = new Days15Hour24ViewS(mContext);
        }else {
            dayHourView = new Days15Hour24View(mContext);
        }
        return dayHourView;
    }

    public int[] getHour24ScrollRange() {
        return dayHourView.getHour24ScrollRange();
    }


    /**
     * Passes the day list, hour list, time zone, sunrise, sunset and city id straight through.
     * data and its forecastDayList must be non-null.
     */
    @Override
    public void onBindViewData(ForecastDaysCard data) {

        dayHourView.setData(data.forecastDayList.mForecastDay, data.forecastHourList, data.timeZone, data.sunRise, data.sunSet,
                data.cityId);
    }

    @Override
    protected View createPreloadView(Context context) {
        return createParentView();
    }

    private void initViews() {

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Releases the inner view's share bitmaps after the base implementation, which does nothing.
     */
    @Override
    public void destroyShareBitmap() {
        super.destroyShareBitmap();
        dayHourView.releaseShareBitmaps();
    }

    @Override
    public void collectShareBitmaps(ShareBitmapsListener shareBitmapsListener) {
        dayHourView.collectShareBitmaps(shareBitmapsListener);
    }

    public int[] getDay15ScrollRange() {
        return dayHourView.getDay15ScrollRange();
    }

    @Override
    protected int getResLayoutId() {
        return R.layout.homepage_weather_item_forecast_days;
    }
}
