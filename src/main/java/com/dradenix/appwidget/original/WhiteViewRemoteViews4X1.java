/*
 * Builds the white-themed 4x1 widget. updateView first resets the refresh spinner area. When
 * checkData accepts the current weather, it fills the city, condition text, icon, temperature,
 * short description, weekday and update time. Otherwise it shows either the first-use overlay,
 * when there are no areas, or the weekday plus a location, server or network error in the city
 * slot. setHotspotAction maps six click actions, tagged with size 41, onto the widget's views. The
 * background hook is left empty.
 */
package com.dradenix.appwidget.original;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.dradenix.appwidget.R;
import com.dradenix.appwidget.WeatherRepeater;
import com.dradenix.appwidget.hotspot.EHotspotPosition;
import com.dradenix.appwidget.service.HotSpotService;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.base.WeatherDrawable;
import com.dradenix.base.WeatherTemperature;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.mjweather.CMojiWidget4x1;
import com.dradenix.tool.DateFormatTool;
import com.dradenix.tool.DeviceTool;
import com.dradenix.weatherprovider.data.Condition;
import com.dradenix.weatherprovider.data.Detail;
import com.dradenix.weatherprovider.data.Weather;

public class WhiteViewRemoteViews4X1 extends ViewRemoteViews {

    public WhiteViewRemoteViews4X1(Context context) {
        // Hands the base class the white 4x1 layout and the CMojiWidget4x1 provider class.
        super(context, R.layout.widget4x1_view_white, CMojiWidget4x1.class);
    }

    /**
     * 刷新时旋转
     */
    private void refreshRotate(Context context) {
        // Clears the container before adding a newly inflated rotate layout, so repeated updates
        // never stack more than one spinner.
        removeAllViews(R.id.rl_refersh);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.refersh_white_rotate_white);
        addView(R.id.rl_refersh, remoteViews);
    }

    private void updateDate(Context context) {
        // Only the weekday label is set here; the index from getCurrentWeekday indexes day_week
        // directly.
        int dayOfWeekIndex = DateFormatTool.getCurrentWeekday();
        String[] dayofWeeks = context.getResources().getStringArray(R.array.day_week);
        setTextViewText(R.id.tv_week, dayofWeeks[dayOfWeekIndex]);
    }

    @Override
    public void setHotspotAction(Context context) {
        String packageName = context.getPackageName();
        final Intent intentOpenApp = new Intent(context, HotSpotService.class);
        final Intent intentShortTime = new Intent(context, HotSpotService.class);
        final Intent intentVoiceAlarm = new Intent(context, HotSpotService.class);
        final Intent intentDailyDetail = new Intent(context, HotSpotService.class);
        final Intent intentUpdateWeather = new Intent(context, HotSpotService.class);
        final Intent intentChangeCity = new Intent(context, HotSpotService.class);
        intentOpenApp.setAction(packageName + EHotspotPosition.OPEN_APP.mActionSuffix);
        // Every intent is tagged with size 41, which is also the value passed to
        // getSupportPendingIntent below.
        intentOpenApp.putExtra("widgetsize", 41);
        intentShortTime.setAction(packageName + EHotspotPosition.SHORT_FORECAST.mActionSuffix);
        intentShortTime.putExtra("widgetsize", 41);
        intentVoiceAlarm.setAction(packageName + EHotspotPosition.VOICE_ALARM.mActionSuffix);
        intentVoiceAlarm.putExtra("widgetsize", 41);
        intentDailyDetail.setAction(packageName + EHotspotPosition.DAILY_DETAIL.mActionSuffix);
        intentDailyDetail.putExtra("widgetsize", 41);
        // Only the daily-detail intent carries an index extra, set to 1.
        intentDailyDetail.putExtra("index", 1);
        intentUpdateWeather.setAction(packageName + EHotspotPosition.UPDATE_WEATHER.mActionSuffix);
        intentUpdateWeather.putExtra("widgetsize", 41);
        intentChangeCity.setAction(packageName + EHotspotPosition.CHANGE_CITY.mActionSuffix);
        intentChangeCity.putExtra("widgetsize", 41);
        // One PendingIntent is shared by the icon, the weather area and the first-use overlay, so
        // all three open the app.
        final PendingIntent openAppPIntent = getSupportPendingIntent(context, 41, intentOpenApp, PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.iv_weather_icon, openAppPIntent);
        setOnClickPendingIntent(R.id.rl_weather, openAppPIntent);
        setOnClickPendingIntent(R.id.il_first_white, openAppPIntent);

        final PendingIntent voiceAlarmPIntent = getSupportPendingIntent(context, 41, intentVoiceAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.tc_widget_time, voiceAlarmPIntent);

        final PendingIntent shortTimePIntent = getSupportPendingIntent(context, 41, intentShortTime, PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.tv_short_weather, shortTimePIntent);

        final PendingIntent dailyDetailPIntent = getSupportPendingIntent(context, 41, intentDailyDetail, PendingIntent.FLAG_UPDATE_CURRENT);
        // Both the weekday and the month labels open the daily detail.
        setOnClickPendingIntent(R.id.tv_week, dailyDetailPIntent);
        setOnClickPendingIntent(R.id.tv_month, dailyDetailPIntent);

        final PendingIntent updateWeatherPIntent = getSupportPendingIntent(context, 41, intentUpdateWeather, PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.rl_widget_update, updateWeatherPIntent);

        final PendingIntent changeCityPIntent = getSupportPendingIntent(context, 41, intentChangeCity, PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.rl_widget_city, changeCityPIntent);
    }

    @Override
    public void updateView(Context context) {
        WeatherRepeater repeater = new WeatherRepeater();
        Weather weather = repeater.getCurrentWeather();
        // Runs before the data check, so the spinner layout is refreshed in every branch.
        refreshRotate(context);
        boolean checkState = checkData(context, weather);
        if (checkState) {
            // Hides the first-use overlay as soon as the data is usable.
            setViewVisibility(R.id.il_first_white, View.GONE);
            Detail detail = weather.mDetail;
            // A null Detail stops here, skipping the short description, the date and the update
            // time.
            if (detail == null) {
                return;
            }

            Condition condition = detail.mCondition;
            boolean isLocated = weather.isLocation();
            // 定位图标
            if (isLocated) {
                setViewVisibility(R.id.iv_city_icon, View.VISIBLE);
                setImageViewResource(R.id.iv_city_icon, R.drawable.widget_local_icon_black);
            } else {
                setViewVisibility(R.id.iv_city_icon, View.GONE);
            }
            // Without a network, the warning icon and network-error text replace the city name,
            // overriding the location icon set just above.
            if (DeviceTool.isNetworkAvailable()) {
                // An empty city name leaves the previous label in place.
                if (!TextUtils.isEmpty(detail.mCityName)) {
                    setTextViewText(R.id.tv_city_name, detail.mCityName);
                }
            } else {
                setViewVisibility(R.id.iv_city_icon, View.VISIBLE);
                setImageViewResource(R.id.iv_city_icon, R.drawable.widget_warn);
                setTextViewText(R.id.tv_city_name, context.getString(R.string.widget_network_error));
            }
            // A null condition stops here, after the city row has been updated but before the
            // weather, date and time fields.
            if (condition == null) {
                return;
            }
            if (!TextUtils.isEmpty(condition.mCondition)) {
                setTextViewText(R.id.tv_weather_des, condition.mCondition);
            }

            // An icon code of 44 leaves the previous icon in place; any other code is resolved by
            // day or night.
            if (condition.mIcon != 44) {
                long currentTime = System.currentTimeMillis();
                long sunRiseTime = condition.mSunRise;
                long sunSetTime = condition.mSunSet;
                boolean isDay = DateFormatTool.isInRange(sunRiseTime, sunSetTime, currentTime);
                WeatherDrawable weatherDrawable =
                        new WeatherDrawable(condition.mIcon);
                int reourceId = weatherDrawable.getDrawableId(isDay);
                setImageViewResource(R.id.iv_weather_icon, reourceId);
            }
            // A temperature of -100 leaves the temperature label unchanged.
            if (condition.mTemperature != -100) {
                WeatherTemperature temp = new WeatherTemperature(condition.mTemperature);
                setTextViewText(R.id.tv_temp, temp.getTemperature() + "\u00B0");
            }
            updateShortDesp(context, weather);
            updateDate(context);
            updateWeatherTime(context, weather);
        } else {
            // The count of saved areas picks the failure display: 0 shows only the first-use
            // overlay, and anything else shows the widget with an error message.
            final int errorCode = repeater.getAreaCount();
            if (errorCode == 0) {
                setViewVisibility(R.id.il_first_white, View.VISIBLE);
            } else {
                updateDate(context);
                setViewVisibility(R.id.rl_weather_widget, View.VISIBLE);
                setViewVisibility(R.id.il_first_white, View.GONE);
                // The error text is chosen by network first, then by whether the current area is a
                // located one. All three cases show the warning icon.
                if (DeviceTool.isNetworkAvailable()) {
                    final AreaInfo area = MJAreaManager.getCurrentArea();
                    if (area != null && area.isLocation) {
                        setViewVisibility(R.id.iv_city_icon, View.VISIBLE);
                        setImageViewResource(R.id.iv_city_icon, R.drawable.widget_warn);
                        setTextViewText(R.id.tv_city_name, context.getString(R.string.location_error));
                    } else {
                        setViewVisibility(R.id.iv_city_icon, View.VISIBLE);
                        setImageViewResource(R.id.iv_city_icon, R.drawable.widget_warn);
                        setTextViewText(R.id.tv_city_name, context.getString(R.string.widget_server_error));
                    }
                } else {
                    setViewVisibility(R.id.iv_city_icon, View.VISIBLE);
                    setImageViewResource(R.id.iv_city_icon, R.drawable.widget_warn);
                    setTextViewText(R.id.tv_city_name, context.getString(R.string.widget_network_error));
                }
            }
        }
    }

    @Override
    protected void updateBackgraoundLayer(Context context) {
        // do nothing
    }
}
