/*
 * Builds the RemoteViews for the black-themed 5x2 weather widget: current conditions, three
 * forecast days, alert badges, date labels and click targets. updateView is the entry point. It
 * first calls deleteSetting, which shows the weather content, clears the settings panel and calls
 * setHotspotAction to bind every clickable area to a HotSpotService intent. It then fills the
 * views from WeatherRepeater's current weather, or shows the empty-state or error layout when
 * checkData rejects that weather. refreshSetting does the reverse of deleteSetting: it hides the
 * weather content, inflates the settings panel and rebinds the same hotspots.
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
import com.dradenix.base.AlertInfo;
import com.dradenix.base.WeatherDrawable;
import com.dradenix.base.WeatherTemperature;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.mjweather.CMojiWidget5x2;
import com.dradenix.tool.DateFormatTool;
import com.dradenix.tool.DeviceTool;
import com.dradenix.weatherprovider.data.AlertList;
import com.dradenix.weatherprovider.data.Condition;
import com.dradenix.weatherprovider.data.Detail;
import com.dradenix.weatherprovider.data.ForecastDayList.ForecastDay;
import com.dradenix.weatherprovider.data.Weather;

import java.util.Date;
import java.util.List;

public class BlackViewRemoteViews5X2 extends ViewRemoteViews {

    /**
     * Passes the black 5x2 layout and the CMojiWidget5x2 provider class to the base class, so
     * every call on this object edits that layout for that widget type.
     */
    public BlackViewRemoteViews5X2(Context pContext) {
        super(pContext, R.layout.widget5x2_view_black, CMojiWidget5x2.class);
    }

    /**
     * Shows one badge per alert inside ll_weather_alert. The container is hidden when the alert
     * list object is null or its mAlert list is null or empty.
     */
    private void addWeatherAlertView(AlertList pAlerts, Context pContext) {
        if (pAlerts == null) {
            setViewVisibility(R.id.ll_weather_alert, View.GONE);
            return;
        }
        List<AlertList.Alert> alertLists = pAlerts.mAlert;// 预警
        if (alertLists == null || alertLists.isEmpty()) {
            setViewVisibility(R.id.ll_weather_alert, View.GONE);
            return;
        }
        setViewVisibility(R.id.ll_weather_alert, View.VISIBLE);
        int rl_alert = R.id.ll_weather_alert;
        // Clears badges added to the container by earlier calls, so alerts from a previous update
        // do not pile up next to the new ones.
        removeAllViews(rl_alert);
        for (int i = 0; i < alertLists.size(); i++) {
            // Each alert inflates its own copy of widget_weather_alert. Two alerts therefore add
            // two nested views to the container.
            RemoteViews remoteViews = new RemoteViews(pContext.getPackageName(), R.layout.widget_weather_alert);
            AlertList.Alert weather_alerts = alertLists.get(i);
            if (weather_alerts != null) {
                // mIcon must be a decimal string, because Integer.parseInt throws
                // NumberFormatException otherwise and the whole update stops. AlertInfo maps the
                // parsed number and the alert name to a background resource and an icon resource.
                AlertInfo alertInfo = new AlertInfo(Integer.parseInt(weather_alerts.mIcon), weather_alerts.mName);
                remoteViews.setImageViewResource(R.id.iv_bg, alertInfo.bgColor);
                remoteViews.setImageViewResource(R.id.iv_weather_alert, alertInfo.drawableId);
                addView(rl_alert, remoteViews);
            } else {
                setViewVisibility(R.id.ll_weather_alert, View.GONE);
            }
        }
    }

    private void refreshRotate(Context pContext) {
        int id = R.id.rl_refersh;
        removeAllViews(id);
        addView(id, new RemoteViews(pContext.getPackageName(), R.layout.refersh_white_rotate_balck));
    }

    /**
     * Sets the weekday label for today and for the days 3 and 2 ahead, using indexes from
     * DateFormatTool into the day_week string array. It writes the same two forecast labels that
     * updateView sets, but also covers the case where those forecast days are missing.
     */
    private void updateDate(Context pContext) {
        int currentday = DateFormatTool.getCurrentWeekday();
        setTextViewText(R.id.tv_week, pContext.getResources().getStringArray(R.array.day_week)[currentday]);

        currentday = DateFormatTool.getWeekdayAfterDays(3);
        setTextViewText(R.id.tv_third_time, pContext.getResources().getStringArray(R.array.day_week)[currentday]);
        currentday = DateFormatTool.getWeekdayAfterDays(2);
        setTextViewText(R.id.tv_second_time, pContext.getResources().getStringArray(R.array.day_week)[currentday]);
    }

    @Override
    protected void updateBackgraoundLayer(Context pContext) {

    }

    /**
     * Restores the normal widget face by showing rl_weather_widget and emptying ll_widget_setting.
     * It then rebinds the hotspots so the rebuilt views keep their click actions.
     */
    public void deleteSetting(Context pContext) {
        setViewVisibility(R.id.rl_weather_widget, View.VISIBLE);
        int id = R.id.ll_widget_setting;
        removeAllViews(id);

        setHotspotAction(pContext);
    }

    /**
     * Switches the widget into settings mode by hiding the weather content and inflating the
     * settings panel into ll_widget_setting. The panel contains the ll_1_1 to ll_3_4 and
     * iv_content_setting targets that setHotspotAction binds.
     */
    public void refreshSetting(Context pContext) {
        setViewVisibility(R.id.rl_weather_widget, View.GONE);
        int id = R.id.ll_widget_setting;
        removeAllViews(id);
        // Inflates the shared widget_4x2_setting layout for this 5x2 widget too.
        addView(id, new RemoteViews(pContext.getPackageName(), R.layout.widget_4x2_setting));

        setHotspotAction(pContext);
    }

    @Override
    public void updateView(Context pContext) {
        // Runs first so the settings panel is removed and all click intents are bound, whatever
        // data path follows.
        deleteSetting(pContext);
        WeatherRepeater weatherRepeater = new WeatherRepeater();
        Weather weather = weatherRepeater.getCurrentWeather();
        // checkData comes from the base class and decides between the data path and the
        // empty-state or error path below.
        if (checkData(pContext, weather)) {
            setViewVisibility(R.id.rl_weather_widget, View.VISIBLE);
            setViewVisibility(R.id.il_first_back_5x2, View.GONE);
            Detail detail = weather.mDetail;
            // A missing detail leaves the widget visible but unfilled. Alerts, dates and the
            // update time are not set in this case.
            if (detail == null) {
                return;
            }
            Condition condition = detail.mCondition;
            if (weather.isLocation()) {
                setViewVisibility(R.id.iv_city_icon, View.VISIBLE);
                setImageViewResource(R.id.iv_city_icon, R.drawable.widget_local_icon_red);
            } else {
                setViewVisibility(R.id.iv_city_icon, View.GONE);
            }
            // With no network, the city name is replaced by the network-error text and the warning
            // icon overrides the location icon set just above. With a network but an empty
            // mCityName, the city text is not set.
            if (DeviceTool.isNetworkAvailable()) {
                if (!TextUtils.isEmpty(detail.mCityName)) {
                    setTextViewText(R.id.tv_city_name, detail.mCityName);
                }
            } else {
                setViewVisibility(R.id.iv_city_icon, View.VISIBLE);
                setImageViewResource(R.id.iv_city_icon, R.drawable.widget_warn);
                setTextViewText(R.id.tv_city_name, pContext.getString(R.string.widget_network_error));
            }
            if (condition == null) {
                return;
            }
            // The weather icon is set only when mIcon differs from 44. WeatherDrawable picks the
            // day or night drawable for the code.
            if (condition.mIcon != 44) {
                // Treats the present time as daytime when it falls between the condition's sunrise
                // and sunset times, so the icon follows the real daylight rather than the forecast
                // day.
                boolean isdaytime = DateFormatTool.isInRange(condition.mSunRise, condition.mSunSet, System.currentTimeMillis());
                WeatherDrawable wd = new WeatherDrawable(condition.mIcon);
                int drawable_id = wd.getDrawableId(isdaytime);
                setImageViewResource(R.id.iv_weather_icon, drawable_id);
            }

            // The temperature text is set only when mTemperature differs from -100.
            // WeatherTemperature turns the raw value into the displayed number, and a degree sign
            // is appended.
            if (condition.mTemperature != -100) {
                WeatherTemperature wt = new WeatherTemperature(condition.mTemperature);
                setTextViewText(R.id.tv_temp, wt.getTemperature() + "°");
            }
            if (!TextUtils.isEmpty(condition.mCondition)) {
                setTextViewText(R.id.tv_weather_des, weather.mDetail.mCondition.mCondition);
            }
            // mForecastDayList is dereferenced without a check, so detail must carry a forecast
            // list when it reaches this point.
            List<ForecastDay> forecastDays = weather.mDetail.mForecastDayList.mForecastDay;
            // 查找今天
            ForecastDay today = null;
            int todayIndex = 0;
            // Matches days on month/day text only, without the year. Null entries are skipped, and
            // the first entry whose mPredictDate formats to today's "M/d" becomes todayIndex.
            String now = DateFormatTool.formatTime(System.currentTimeMillis(), "M/d");
            // If no entry matches, todayIndex stays 0 and the first entry is treated as today. For
            // example, with dates 6/2, 6/3, 6/4, 6/5, 6/6 and today 6/3, todayIndex is 1, so the
            // three slots show 6/4, 6/5 and 6/6.
            for (int i = 0; i < forecastDays.size(); i++) {
                today = forecastDays.get(i);
                if (today == null) {
                    continue;
                }
                String forecastDate = DateFormatTool.formatDate(new Date(today.mPredictDate), "M/d");
                if (now.equals(forecastDate)) {
                    todayIndex = i;
                    break;
                }
            }
            // 从今天计量，明天第一个
            ForecastDay tomorrow;
            WeatherTemperature low;
            WeatherTemperature high;
            WeatherDrawable icon;
            // Each slot is filled only if the list reaches that far past today. With 4 entries and
            // todayIndex 1, the first slot uses index 2 and the second uses index 3, while the
            // third needs more than 4 entries and is left as it is.
            if (forecastDays.size() > (todayIndex + 1)) {
                tomorrow = forecastDays.get(todayIndex + 1);
                if (tomorrow != null) {
                    low = new WeatherTemperature(tomorrow.mTemperatureLow);
                    high = new WeatherTemperature(tomorrow.mTemperatureHigh);
                    // Shows the range as low then high. For example, lows of 18 and highs of 26
                    // become "18°/26°".
                    setTextViewText(R.id.tv_first_temp, low.getTemperature() + "°" + "/" + high.getTemperature() + "°");
                    icon = new WeatherDrawable(tomorrow.mIconDay);
                    // Forecast icons always use the day variant of mIconDay, regardless of the
                    // current time.
                    setImageViewResource(R.id.iv_first_icon, icon.getDrawableId(true));
                }
            }
            // 从今天计量，明天第二个
            ForecastDay second_day;
            if (forecastDays.size() > (todayIndex + 2)) {
                second_day = forecastDays.get(todayIndex + 2);
                if (second_day != null) {
                    low = new WeatherTemperature(second_day.mTemperatureLow);
                    high = new WeatherTemperature(second_day.mTemperatureHigh);
                    setTextViewText(R.id.tv_second_temp, low.getTemperature() + "°" + "/" + high.getTemperature() + "°");
                    icon = new WeatherDrawable(second_day.mIconDay);
                    setImageViewResource(R.id.iv_second_icon, icon.getDrawableId(true));
                    // The label uses the weekday two days from now, not the date of the entry.
                    // updateDate later writes the same label again.
                    int currentday = DateFormatTool.getWeekdayAfterDays(2);
                    setTextViewText(R.id.tv_second_time, pContext.getResources().getStringArray(R.array.day_week)[currentday]);
                }
            }
            // 从今天计量，明天第三个
            ForecastDay third_day;
            if (forecastDays.size() > (todayIndex + 3)) {
                third_day = forecastDays.get(todayIndex + 3);
                if (third_day != null) {
                    low = new WeatherTemperature(third_day.mTemperatureLow);
                    high = new WeatherTemperature(third_day.mTemperatureHigh);
                    setTextViewText(R.id.tv_third_temp, low.getTemperature() + "°" + "/" + high.getTemperature() + "°");
                    icon = new WeatherDrawable(third_day.mIconDay);
                    setImageViewResource(R.id.iv_third_icon, icon.getDrawableId(true));
                    int currentday = DateFormatTool.getWeekdayAfterDays(3);
                    setTextViewText(R.id.tv_third_time, pContext.getResources().getStringArray(R.array.day_week)[currentday]);
                }
            }
            // The short description, the alert badges, the date labels and the update time are
            // filled only on this path, after the forecast slots.
            updateShortDesp(pContext, weather);
            // 天气预警
            addWeatherAlertView(detail.mAlertList, pContext);

            updateDate(pContext);
            updateWeatherTime(pContext, weather);
        } else {
            // With no areas configured, the weather content is replaced by the il_first_back_5x2
            // view. Its click target opens the app, as bound in setHotspotAction.
            if (weatherRepeater.getAreaCount() == 0) {
                setViewVisibility(R.id.rl_weather_widget, View.GONE);
                setViewVisibility(R.id.il_first_back_5x2, View.VISIBLE);
            } else {
                updateDate(pContext);
                setViewVisibility(R.id.rl_weather_widget, View.VISIBLE);
                setViewVisibility(R.id.il_first_back_5x2, View.GONE);
                // Areas exist but the weather was rejected, so a warning icon and an error text
                // take the place of the city name. A located current area gets the location-error
                // text, any other area gets the server-error text, and no network gets the
                // network-error text.
                if (DeviceTool.isNetworkAvailable()) {
                    AreaInfo area = MJAreaManager.getCurrentArea();
                    if (area != null && area.isLocation) {
                        setViewVisibility(R.id.iv_city_icon, View.VISIBLE);
                        setImageViewResource(R.id.iv_city_icon, R.drawable.widget_warn);// 定位失败
                        setTextViewText(R.id.tv_city_name, pContext.getString(R.string.location_error));
                    } else {
                        setViewVisibility(R.id.iv_city_icon, View.VISIBLE);
                        setImageViewResource(R.id.iv_city_icon, R.drawable.widget_warn);
                        setTextViewText(R.id.tv_city_name, pContext.getString(R.string.widget_server_error));
                    }
                } else {
                    setViewVisibility(R.id.iv_city_icon, View.VISIBLE);
                    setImageViewResource(R.id.iv_city_icon, R.drawable.widget_warn);
                    setTextViewText(R.id.tv_city_name, pContext.getString(R.string.widget_network_error));
                }
            }
        }
    }

    /**
     * Binds each clickable region to a HotSpotService intent. The action is the package name plus
     * the suffix of the matching EHotspotPosition, and every intent carries widgetsize 52 so the
     * service can tell it came from the 5x2 widget.
     */
    @Override
    public void setHotspotAction(Context pContext) {
        String packageName = pContext.getPackageName();
        Intent firstIntent = new Intent(pContext, HotSpotService.class);
        Intent secondIntent = new Intent(pContext, HotSpotService.class);
        Intent thirdIntent = new Intent(pContext, HotSpotService.class);
        Intent fourthdIntent = new Intent(pContext, HotSpotService.class);
        Intent fifthIntent = new Intent(pContext, HotSpotService.class);
        Intent sixthIntent = new Intent(pContext, HotSpotService.class);
        Intent seventhIntent = new Intent(pContext, HotSpotService.class);
        Intent eighthIntent = new Intent(pContext, HotSpotService.class);
        Intent voiceAlarm = new Intent(pContext, HotSpotService.class);
        Intent weatherAlert = new Intent(pContext, HotSpotService.class);

        // The OPEN_APP intent is shared by the weather icon, temperature, description and
        // empty-state views below.
        fifthIntent.setAction(packageName + EHotspotPosition.OPEN_APP.mActionSuffix);
        fifthIntent.putExtra("widgetsize", 52);

        firstIntent.setAction(packageName + EHotspotPosition.DAILY_DETAIL.mActionSuffix);
        firstIntent.putExtra("widgetsize", 52);

        secondIntent.setAction(packageName + EHotspotPosition.DAILY_DETAIL.mActionSuffix);
        secondIntent.putExtra("widgetsize", 52);

        thirdIntent.setAction(packageName + EHotspotPosition.DAILY_DETAIL.mActionSuffix);
        thirdIntent.putExtra("widgetsize", 52);

        fourthdIntent.setAction(packageName + EHotspotPosition.DAILY_DETAIL.mActionSuffix);
        fourthdIntent.putExtra("widgetsize", 52);

        sixthIntent.setAction(packageName + EHotspotPosition.SHORT_FORECAST.mActionSuffix);
        sixthIntent.putExtra("widgetsize", 52);

        seventhIntent.setAction(packageName + EHotspotPosition.UPDATE_WEATHER.mActionSuffix);
        seventhIntent.putExtra("widgetsize", 52);

        eighthIntent.setAction(packageName + EHotspotPosition.CHANGE_CITY.mActionSuffix);
        eighthIntent.putExtra("widgetsize", 52);

        voiceAlarm.setAction(packageName + EHotspotPosition.VOICE_ALARM.mActionSuffix);
        voiceAlarm.putExtra("widgetsize", 52);

        weatherAlert.setAction(packageName + EHotspotPosition.WEATHER_ALERT.mActionSuffix);
        weatherAlert.putExtra("widgetsize", 52);

        // 进入闹钟
        PendingIntent voiceAlarmPendingIntent = getSupportPendingIntent(pContext, 52, voiceAlarm,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // The clock view tc_widget_time opens the voice-alarm action.
        setOnClickPendingIntent(R.id.tc_widget_time, voiceAlarmPendingIntent);

        // 进入详情内容
        PendingIntent contentPendingIntent = getSupportPendingIntent(pContext, 52, fifthIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.iv_weather_icon, contentPendingIntent);
        setOnClickPendingIntent(R.id.tv_temp, contentPendingIntent);
        setOnClickPendingIntent(R.id.tv_weather_des, contentPendingIntent);
        setOnClickPendingIntent(R.id.il_first_back_5x2, contentPendingIntent);

        PendingIntent shortPendingIntent = getSupportPendingIntent(pContext, 52, sixthIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.tv_short_weather, shortPendingIntent);

        // 进入城市切换
        PendingIntent changeCityPending = getSupportPendingIntent(pContext, 52, eighthIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.rl_widget_city, changeCityPending);

        // 进入详情预报
        firstIntent.putExtra("index", 1);
        // The four daily-detail intents share one action and differ only in the index extra. The
        // numeric argument is 521 to 524 for them and 52 for the rest. PendingIntent matching
        // ignores extras, so distinct codes keep each one separate instead of letting
        // FLAG_UPDATE_CURRENT overwrite the index of one shared PendingIntent.
        PendingIntent datePendingIntent = getSupportPendingIntent(pContext, 521, firstIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.tv_week, datePendingIntent);
        setOnClickPendingIntent(R.id.tv_month, datePendingIntent);

        secondIntent.putExtra("index", 2);
        PendingIntent firstPendingIntent = getSupportPendingIntent(pContext, 522, secondIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Index 2 goes to the first forecast slot, which shows tomorrow, while the date labels
        // above carry index 1 for today.
        setOnClickPendingIntent(R.id.rl_first_forecast, firstPendingIntent);

        thirdIntent.putExtra("index", 3);
        PendingIntent secondPendingIntent = getSupportPendingIntent(pContext, 523, thirdIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.rl_second_forecast, secondPendingIntent);

        fourthdIntent.putExtra("index", 4);
        PendingIntent thirdPendingIntent = getSupportPendingIntent(pContext, 524, fourthdIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.rl_third_forecast, thirdPendingIntent);

        // Bound to rl_widget_update below.
        PendingIntent updatePendingIntent = getSupportPendingIntent(pContext, 52, seventhIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        PendingIntent weatherAlertPending = getSupportPendingIntent(pContext, 52, weatherAlert, PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.ll_weather_alert, weatherAlertPending);

        Intent _1x1 = new Intent(pContext, HotSpotService.class);
        Intent _1x2 = new Intent(pContext, HotSpotService.class);
        Intent _1x3 = new Intent(pContext, HotSpotService.class);
        Intent _1x4 = new Intent(pContext, HotSpotService.class);
        Intent _3x1 = new Intent(pContext, HotSpotService.class);
        Intent _3x4 = new Intent(pContext, HotSpotService.class);
        Intent setting_33 = new Intent(pContext, HotSpotService.class);

        // These actions serve the settings panel inflated by refreshSetting. Each one differs by
        // action suffix, so all can share code 52.
        _1x1.setAction(packageName + EHotspotPosition.WIDGET_SETTING_11.mActionSuffix);
        _1x1.putExtra("widgetsize", 52);

        _1x2.setAction(packageName + EHotspotPosition.WIDGET_SETTING_12.mActionSuffix);
        _1x2.putExtra("widgetsize", 52);

        _1x3.setAction(packageName + EHotspotPosition.WIDGET_SETTING_13.mActionSuffix);
        _1x3.putExtra("widgetsize", 52);

        _1x4.setAction(packageName + EHotspotPosition.WIDGET_SETTING_14.mActionSuffix);
        _1x4.putExtra("widgetsize", 52);

        _3x1.setAction(packageName + EHotspotPosition.WIDGET_SETTING_31.mActionSuffix);
        _3x1.putExtra("widgetsize", 52);

        _3x4.setAction(packageName + EHotspotPosition.WIDGET_SETTING_34.mActionSuffix);
        _3x4.putExtra("widgetsize", 52);

        setting_33.setAction(packageName + EHotspotPosition.WIDGET_SETTING.mActionSuffix);
        setting_33.putExtra("widgetsize", 52);

        PendingIntent _1x1Intent = getSupportPendingIntent(pContext, 52, _1x1, PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.ll_1_1, _1x1Intent);

        PendingIntent _1x2Intent = getSupportPendingIntent(pContext, 52, _1x2, PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.ll_1_2, _1x2Intent);

        PendingIntent _1x3Intent = getSupportPendingIntent(pContext, 52, _1x3, PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.ll_1_3, _1x3Intent);

        PendingIntent _1x4Intent = getSupportPendingIntent(pContext, 52, _1x4, PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.ll_1_4, _1x4Intent);

        PendingIntent _3x1Intent = getSupportPendingIntent(pContext, 52, _3x1, PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.ll_3_1, _3x1Intent);

        PendingIntent _3x4Intent = getSupportPendingIntent(pContext, 52, _3x4, PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.ll_3_4, _3x4Intent);

        PendingIntent settingPendingIntent2 = getSupportPendingIntent(pContext, 52, setting_33, PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.iv_content_setting, settingPendingIntent2);

        // The update area sends the update-weather action.
        setOnClickPendingIntent(R.id.rl_widget_update, updatePendingIntent);

    }

}
