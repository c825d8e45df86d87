/*
 * Fills the white-themed 5x2 weather widget's RemoteViews: city line, current icon and
 * temperature, condition text, three forecast slots and tap targets. updateView reads the current
 * weather from a fresh WeatherRepeater and takes one of two paths. When checkData accepts the
 * data, it renders the weather. Otherwise it shows either the il_first_white_5x2 layer, when no
 * area exists, or weekday labels plus a warning icon and an error text on the city line.
 * setHotspotAction attaches PendingIntents that send HotSpotService the package name plus an
 * EHotspotPosition suffix as the action, with a widgetsize extra of 52.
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
import com.dradenix.mjweather.CMojiWidget5x2;
import com.dradenix.tool.DateFormatTool;
import com.dradenix.tool.DeviceTool;
import com.dradenix.weatherprovider.data.Condition;
import com.dradenix.weatherprovider.data.Detail;
import com.dradenix.weatherprovider.data.ForecastDayList;
import com.dradenix.weatherprovider.data.Weather;

import java.util.Date;
import java.util.List;

/**
 * Each instance is built from R.layout.widget5x2_view_white and tied to CMojiWidget5x2. Views this
 * class never sets keep their layout defaults, because the update strategy builds a new instance
 * for every refresh.
 */
public class WhiteViewRemoteViews5X2 extends ViewRemoteViews {
    public WhiteViewRemoteViews5X2(Context context) {
        super(context, R.layout.widget5x2_view_white, CMojiWidget5x2.class);
    }

    @Override
    protected void updateBackgraoundLayer(Context context) {

    }


    @Override
    public void updateView(Context context) {
        WeatherRepeater repeater = new WeatherRepeater();
        Weather weather = repeater.getCurrentWeather();
        // This runs before the data check, so the rotating refresh button is rebuilt on both the
        // data path and the error path.
        refreshRotate(context);
        if (checkData(context, weather)) {
            // The il_first_white_5x2 layer is hidden before the detail null check, so even an
            // early return leaves that layer hidden.
            setViewVisibility(R.id.il_first_white_5x2, View.GONE);
            Detail detail = weather.mDetail;
            if (detail == null) {
                return;
            }
            Condition cond = detail.mCondition;
            if (weather.isLocation()) {
                setViewVisibility(R.id.iv_city_icon, View.VISIBLE);
                // 设置为定位图标
                setImageViewResource(R.id.iv_city_icon, R.drawable.widget_local_icon_black);
            } else {
                setViewVisibility(R.id.iv_city_icon, View.GONE);
            }
            // 显示城市名称
            if (DeviceTool.isNetworkAvailable()) {
                if (!TextUtils.isEmpty(detail.mCityName)) {
                    setTextViewText(R.id.tv_city_name, detail.mCityName);
                }
            } else {
                setViewVisibility(R.id.iv_city_icon, View.VISIBLE);
                // 设置为感叹号图标
                setImageViewResource(R.id.iv_city_icon, R.drawable.widget_warn);
                // 设置文案为"网络已断开"
                setTextViewText(R.id.tv_city_name, context.getString(R.string.widget_network_error));
            }
            // Returning here keeps the city line already written, but the icon, temperature,
            // condition text and forecast slots keep their layout defaults.
            if (cond == null) {
                return;
            }
            // 显示天气图片
            if (44 != cond.mIcon) {
                // The current icon picks its day or night variant from whether the current time
                // falls between mSunRise and mSunSet. Forecast icons below always use the day
                // variant.
                boolean isDay = DateFormatTool.isInRange(cond.mSunRise, cond.mSunSet, System.currentTimeMillis());
                WeatherDrawable drawable = new WeatherDrawable(cond.mIcon);
                setImageViewResource(R.id.iv_weather_icon, drawable.getDrawableId(isDay));
            }
            // 只有温度不为unknow值才进行显示
            if (cond.mTemperature != -100) {
                WeatherTemperature temp = new WeatherTemperature(cond.mTemperature);
                setTextViewText(R.id.tv_temp, temp.getTemperature() + "°");
            }
            if (!TextUtils.isEmpty(cond.mCondition)) {
                setTextViewText(R.id.tv_weather_des, weather.mDetail.mCondition.mCondition);
            }
            // The forecast list is positional: the slots show the entries at todayPos + 1, + 2 and
            // + 3.
            List<ForecastDayList.ForecastDay> forecastDayList = weather.mDetail.mForecastDayList.mForecastDay;
            // todayPos stays 0 when no entry matches today's date.
            int todayPos = 0;
            for (int i = 0; i < forecastDayList.size(); i++) {
                ForecastDayList.ForecastDay forecastDay = forecastDayList.get(i);
                if (forecastDay != null) {
                    // Dates are compared as "M/d" strings, so the year plays no part. Null entries
                    // are skipped. For example, with entries [yesterday, today, tomorrow, +2, +3],
                    // the loop breaks at i = 1, and the slots read indices 2, 3 and 4.
                    String nowDay = DateFormatTool.formatTime(System.currentTimeMillis(), "M/d");
                    String forecastTime = DateFormatTool.formatDate(new Date(forecastDay.mPredictDate),
                            "M/d");
                    if (nowDay.equals(forecastTime)) {
                        todayPos = i;
                        break;
                    }
                }
            }
            // Each slot is filled only when the list reaches that index. With todayPos = 1 and a
            // list of size 4, the first two slots are filled and the third keeps its layout
            // contents.
            if (forecastDayList.size() > (todayPos + 1)) {
                ForecastDayList.ForecastDay firstNextDayForecast = forecastDayList.get(todayPos +
                        1);
                if (null != firstNextDayForecast) {
                    WeatherTemperature low = new WeatherTemperature(firstNextDayForecast.mTemperatureLow);
                    WeatherTemperature high = new WeatherTemperature(firstNextDayForecast
                            .mTemperatureHigh);
                    // If getTemperature returns 12 for the low and 20 for the high, the text reads
                    // "12°/20°". The first slot gets no weekday label here.
                    setTextViewText(R.id.tv_first_temp, low.getTemperature() + "°/" + high.getTemperature() + "°");
                    WeatherDrawable firstDrawable = new WeatherDrawable(firstNextDayForecast
                            .mIconDay);
                    setImageViewResource(R.id.iv_first_icon, firstDrawable.getDrawableId(true));
                }
            }
            if (forecastDayList.size() > (todayPos + 2)) {
                ForecastDayList.ForecastDay twoNextDayForecast = forecastDayList.get(todayPos +
                        2);
                if (null != twoNextDayForecast) {
                    WeatherTemperature low = new WeatherTemperature(twoNextDayForecast.mTemperatureLow);
                    WeatherTemperature high = new WeatherTemperature(twoNextDayForecast
                            .mTemperatureHigh);
                    setTextViewText(R.id.tv_second_temp, low.getTemperature() + "°/" + high.getTemperature() + "°");
                    WeatherDrawable twoDrawable = new WeatherDrawable(twoNextDayForecast
                            .mIconDay);
                    setImageViewResource(R.id.iv_second_icon, twoDrawable.getDrawableId(true));

                    // The slot labels come from today's date plus 2 and plus 3 days, not from the
                    // forecast entry dates. The value returned by getWeekdayAfterDays indexes
                    // R.array.day_week directly.
                    int dayAfterDays = DateFormatTool.getWeekdayAfterDays(2);
                    setTextViewText(R.id.tv_second_time, context.getResources().getStringArray
                            (R.array.day_week)[dayAfterDays]);
                }
            }
            //今天之后的第三天
            if (forecastDayList.size() > (todayPos + 3)) {
                ForecastDayList.ForecastDay threeNextDayForecast = forecastDayList.get
                        (todayPos + 3);
                if (null != threeNextDayForecast) {
                    WeatherTemperature low = new WeatherTemperature
                            (threeNextDayForecast.mTemperatureLow);
                    WeatherTemperature high = new WeatherTemperature
                            (threeNextDayForecast.mTemperatureHigh);
                    setTextViewText(R.id.tv_third_temp, low.getTemperature() + "°/" + high.getTemperature() + "°");
                    WeatherDrawable threeDrawable = new WeatherDrawable
                            (threeNextDayForecast.mIconDay);
                    setImageViewResource(R.id.iv_third_icon, threeDrawable.getDrawableId(true));

                    int dayAfterDays = DateFormatTool.getWeekdayAfterDays(3);
                    setTextViewText(R.id.tv_third_time, context.getResources().getStringArray
                            (R.array.day_week)[dayAfterDays]);
                }
            }
            // 显示短时预报
            updateShortDesp(context, weather);

            // This runs after updateShortDesp. RemoteViews actions apply in order, so for a
            // non-location city, or a detail whose mHasShort is not 1, the short-forecast view
            // ends up INVISIBLE. INVISIBLE keeps the view's space in the layout.
            if (!(weather.isLocation() && detail.mHasShort == 1)) {
                setViewVisibility(R.id.tv_short_weather, View.INVISIBLE);
            }
        } else {
            // With no areas at all, only the il_first_white_5x2 layer is made visible, and no date
            // or error text is written.
            if (repeater.getAreaCount() == 0) {
                setViewVisibility(R.id.il_first_white_5x2, View.VISIBLE);
            } else {

                // 日期
                updateDate(context);

                // 显示天气信息
                setViewVisibility(R.id.rl_weather_widget, View.VISIBLE);

                setViewVisibility(R.id.il_first_white_5x2, View.GONE);
                // The error text depends on two things. When online, a located current area gets
                // location_error and any other area gets widget_server_error. When offline, the
                // text is widget_network_error. Every case shows the warning icon.
                if (DeviceTool.isNetworkAvailable()) {
                    AreaInfo info = MJAreaManager.getCurrentArea();
                    if (info != null && info.isLocation) {
                        // 设置为感叹号图标
                        setViewVisibility(R.id.iv_city_icon, View.VISIBLE);
                        setImageViewResource(R.id.iv_city_icon, R.drawable.widget_warn);
                        // 设置文案为"定位失败，点击重试"
                        setTextViewText(R.id.tv_city_name, context.getString(R.string.location_error));
                    } else {
                        // 设置为感叹号图标
                        setViewVisibility(R.id.iv_city_icon, View.VISIBLE);
                        setImageViewResource(R.id.iv_city_icon, R.drawable.widget_warn);
                        // 设置文案为"服务器错误，点击重试"
                        setTextViewText(R.id.tv_city_name, context.getString(R.string.widget_server_error));
                    }
                } else {
                    setViewVisibility(R.id.iv_city_icon, View.VISIBLE);
                    // 设置为感叹号图标
                    setImageViewResource(R.id.iv_city_icon, R.drawable.widget_warn);
                    // 设置文案为"网络已断开"
                    setTextViewText(R.id.tv_city_name, context.getString(R.string.widget_network_error));
                }
            }
        }
    }

    @Override
    public void setHotspotAction(Context context) {
        // Each action is the package name followed by an EHotspotPosition suffix. HotSpotService
        // tells the taps apart by action, and the widgetsize extra of 52 marks them as coming from
        // this widget size.
        String action = context.getPackageName();
        Intent intent = new Intent(context, HotSpotService.class);
        Intent intent_temp = new Intent(context, HotSpotService.class);
        Intent intent_temp1 = new Intent(context, HotSpotService.class);
        Intent intent_temp2 = new Intent(context, HotSpotService.class);
        Intent intent_temp3 = new Intent(context, HotSpotService.class);
        Intent intent_temp4 = new Intent(context, HotSpotService.class);
        Intent intent_temp5 = new Intent(context, HotSpotService.class);
        // 打开app Action
        intent.setAction(action + EHotspotPosition.OPEN_APP.mActionSuffix);
        intent.putExtra("widgetsize", 52);
        intent_temp.setAction(action + EHotspotPosition.DAILY_DETAIL.mActionSuffix);
        intent_temp.putExtra("widgetsize", 52);
        intent_temp1.setAction(action + EHotspotPosition.DAILY_DETAIL.mActionSuffix);
        intent_temp1.putExtra("widgetsize", 52);
        intent_temp2.setAction(action + EHotspotPosition.DAILY_DETAIL.mActionSuffix);
        intent_temp2.putExtra("widgetsize", 52);
        intent_temp3.setAction(action + EHotspotPosition.SHORT_FORECAST.mActionSuffix);
        intent_temp3.putExtra("widgetsize", 52);
        intent_temp4.setAction(action + EHotspotPosition.UPDATE_WEATHER.mActionSuffix);
        intent_temp4.putExtra("widgetsize", 52);
        intent_temp5.setAction(action + EHotspotPosition.CHANGE_CITY.mActionSuffix);
        intent_temp5.putExtra("widgetsize", 52);
        // The open-app intent is shared by the weather icon, the rl_weather area and the
        // il_first_white_5x2 layer. The short-forecast, change-city and refresh intents also use
        // request code 52, but each has a distinct action, so they stay separate PendingIntents.
        PendingIntent pendingIntent = getSupportPendingIntent(context, 52, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.iv_weather_icon, pendingIntent);
        setOnClickPendingIntent(R.id.rl_weather, pendingIntent);
        setOnClickPendingIntent(R.id.il_first_white_5x2, pendingIntent);
        //短时预报
        PendingIntent tempPendingIntent3 = getSupportPendingIntent(context, 52, intent_temp3, PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.tv_short_weather, tempPendingIntent3);
        //切换城市
        PendingIntent tempPendingIntent5 = getSupportPendingIntent(context, 52, intent_temp5, PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.rl_widget_city, tempPendingIntent5);

        // The three daily-detail intents share one action and differ only in the index extra (2,
        // 3, 4). PendingIntent matching ignores extras, so each gets its own request code (522,
        // 523, 524). With a shared code, FLAG_UPDATE_CURRENT would make all three slots deliver
        // the last index.
        intent_temp.putExtra("index", 2);
        PendingIntent tempPendingIntent = getSupportPendingIntent(context, 522, intent_temp, PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.rl_first_forecast, tempPendingIntent);

        intent_temp1.putExtra("index", 3);
        PendingIntent tempPendingIntent1 = getSupportPendingIntent(context, 523, intent_temp1, PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.rl_second_forecast, tempPendingIntent1);
        intent_temp2.putExtra("index", 4);
        PendingIntent tempPendingIntent2 = getSupportPendingIntent(context, 524, intent_temp2, PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.rl_third_forecast, tempPendingIntent2);
        //刷新天气
        PendingIntent refersNetWeatherPendingIntent = getSupportPendingIntent(context, 52, intent_temp4, PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.rl_widget_update, refersNetWeatherPendingIntent);

    }

    /**
     * 设置转动效果的刷新按钮
     */
    private void refreshRotate(Context context) {
        // All children are removed before the rotating layout is nested in, so repeated calls on
        // the same instance do not stack several refresh views in rl_refersh.
        removeAllViews(R.id.rl_refersh);
        addView(R.id.rl_refersh, new RemoteViews(context.getPackageName(),
                R.layout.refersh_white_rotate_white));
    }

    /**
     * 更新要显示的日期
     */
    private void updateDate(Context context) {
        // This is used on the error path so the second and third slots still show weekday names.
        // It uses the same offsets of 2 and 3 days as the data path.
        int dayAfterDays = DateFormatTool.getWeekdayAfterDays(3);
        setTextViewText(R.id.tv_third_time, context.getResources().getStringArray(R.array.day_week)[dayAfterDays]);
        int dayTemp = DateFormatTool.getWeekdayAfterDays(2);
        setTextViewText(R.id.tv_second_time, context.getResources().getStringArray(R.array.day_week)[dayTemp]);
    }

}
