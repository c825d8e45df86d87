/*
 * Fills a black-themed 4x1 home-screen widget through RemoteViews: updateView first restores the
 * weather layer through deleteSetting, then reads the current weather from WeatherRepeater and
 * either writes city, description, icon, temperature, short forecast, update time and weekday, or
 * shows a no-city background or a network, location or server warning. setHotspotAction wires each
 * tappable area to a PendingIntent aimed at HotSpotService, whose action is the package name plus
 * a hotspot suffix. refreshSetting swaps the weather layer for a settings layout and rewires the
 * clicks, while updateBackgraoundLayer does nothing for this style.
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

public class BlackViewRemoteViews4X1 extends ViewRemoteViews {

    public BlackViewRemoteViews4X1(Context context) {
        // Hands the black 4x1 layout and CMojiWidget4x1 as the provider class to the
        // ViewRemoteViews base.
        super(context, R.layout.widget4x1_view_black, CMojiWidget4x1.class);
    }

    /*
	 * 刷新中
	 */
    private void refreshRotate(Context context) {
        // RemoteViews.addView appends to what the container already holds, so clearing rl_refersh
        // first keeps a single rotating refresh view in it.
        removeAllViews(R.id.rl_refersh);
        RemoteViews seetingView = new RemoteViews(context.getPackageName(), R.layout.refersh_white_rotate_balck);
        addView(R.id.rl_refersh, seetingView);
    }

    /**
     * 星期几
     */
    private void updateDate(Context context) {
        // The weekday value is used directly as an index into the day_week array, so that array
        // needs an entry for every value getCurrentWeekday can return.
        int dayOfWeekInt = DateFormatTool.getCurrentWeekday();
        String[] dayWeekArray = context.getResources().getStringArray(R.array.day_week);
        setTextViewText(R.id.tv_week, dayWeekArray[dayOfWeekInt]);
    }

    /*
     * 设置控件前的回复设置
     */
    public void deleteSetting(Context context) {
        // Reverses refreshSetting: the weather layer is shown again, the settings container is
        // emptied, and clicks are wired again for the resulting view tree.
        setViewVisibility(R.id.rl_weather_widget, View.VISIBLE);//天气内容
        removeAllViews(R.id.ll_widget_setting);
        setHotspotAction(context);
    }

    /*
     * 设置控件的设置
     */
    public void refreshSetting(Context context) {
        setViewVisibility(R.id.rl_weather_widget, View.GONE);//天气内容
        // Clearing before addView keeps repeated calls from stacking several settings layouts in
        // ll_widget_setting.
        removeAllViews(R.id.ll_widget_setting);
        RemoteViews seetingView = new RemoteViews(context.getPackageName(), R.layout.widget_4x1_setting);
        addView(R.id.ll_widget_setting, seetingView);
        setHotspotAction(context);
    }

    @Override
    public void setHotspotAction(Context context) {

        // All PendingIntents below share request code 41 and FLAG_UPDATE_CURRENT, and
        // PendingIntent matching ignores extras, so the distinct action strings are what keep each
        // hotspot from replacing another's intent.
        String packageName = context.getPackageName();
        Intent dailyDetailIntent = new Intent(context, HotSpotService.class);
        Intent intentOpenApp = new Intent(context, HotSpotService.class); // 打开默认应用
        Intent shortForecastIntent = new Intent(context, HotSpotService.class); // 短时预报
        Intent intentVoiceAlarm = new Intent(context, HotSpotService.class); // 语音预警
        Intent updateWeatherIntent = new Intent(context, HotSpotService.class); // 更新天气
        Intent intentChangeCity = new Intent(context, HotSpotService.class);// 切换城市

        // 打开app
        intentOpenApp.setAction(packageName + EHotspotPosition.OPEN_APP.mActionSuffix);
        // Every intent carries widgetsize 41, the same number used as each PendingIntent's request
        // code.
        intentOpenApp.putExtra("widgetsize", 41);
        // 短时预报
        shortForecastIntent.setAction(packageName + EHotspotPosition.SHORT_FORECAST.mActionSuffix);
        shortForecastIntent.putExtra("widgetsize", 41);
        // 语音预警
        intentVoiceAlarm.setAction(packageName + EHotspotPosition.VOICE_ALARM.mActionSuffix);
        intentVoiceAlarm.putExtra("widgetsize", 41);
        // 七天预报
        dailyDetailIntent.setAction(packageName + EHotspotPosition.DAILY_DETAIL.mActionSuffix);
        dailyDetailIntent.putExtra("widgetsize", 41);
        // Only the daily-detail intent carries an index extra, here 1.
        dailyDetailIntent.putExtra("index", 1);
        // 更新天气
        updateWeatherIntent.setAction(packageName + EHotspotPosition.UPDATE_WEATHER.mActionSuffix);
        updateWeatherIntent.putExtra("widgetsize", 41);
        // 切换城市
        intentChangeCity.setAction(packageName + EHotspotPosition.CHANGE_CITY.mActionSuffix);
        intentChangeCity.putExtra("widgetsize", 41);

        // 天气内容被点击
        PendingIntent pendingOpenApp = getSupportPendingIntent(context, 41, intentOpenApp, PendingIntent.FLAG_UPDATE_CURRENT);
        // Both rl_weather and the il_first_back no-city background open the app, so a tap works
        // whichever of the two layers updateView leaves visible.
        setOnClickPendingIntent(R.id.rl_weather, pendingOpenApp);
        setOnClickPendingIntent(R.id.il_first_back, pendingOpenApp);

        // 预警被点击
        PendingIntent pendingVoiceAlarm = getSupportPendingIntent(context, 41, intentVoiceAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
        // Tapping the clock view tc_widget_time sends the voice-alarm action.
        setOnClickPendingIntent(R.id.tc_widget_time, pendingVoiceAlarm);

        // 天气描述被点击
        PendingIntent pendingShortForecast = getSupportPendingIntent(context, 41, shortForecastIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.tv_short_weather, pendingShortForecast);

        // 星期几或几月几点击事件
        PendingIntent pendingDailyDetail = getSupportPendingIntent(context, 41, dailyDetailIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Weekday and month text share one PendingIntent, so both open the daily detail.
        setOnClickPendingIntent(R.id.tv_week, pendingDailyDetail);
        setOnClickPendingIntent(R.id.tv_month, pendingDailyDetail);

        // 城市点击事件
        PendingIntent pendingChangeCity = getSupportPendingIntent(context, 41, intentChangeCity, PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.rl_widget_city, pendingChangeCity);

        // Each setting cell ll_X_Y gets the WIDGET_SETTING_XY suffix, and iv_content_setting the
        // plain WIDGET_SETTING suffix; all go to HotSpotService like the hotspots above.
        Intent widgetSetting11Intent = new Intent(context, HotSpotService.class);
        Intent widgetSetting12Intent = new Intent(context, HotSpotService.class);
        Intent widgetSetting13Intent = new Intent(context, HotSpotService.class);
        Intent widgetSetting14Intent = new Intent(context, HotSpotService.class);

        Intent widgetSetting31Intent = new Intent(context, HotSpotService.class);
        Intent widgetSetting34Intent = new Intent(context, HotSpotService.class);
        Intent widgetSettingIntent = new Intent(context, HotSpotService.class);

        widgetSetting11Intent.setAction(packageName + EHotspotPosition.WIDGET_SETTING_11.mActionSuffix);
        widgetSetting11Intent.putExtra("widgetsize", 41);

        widgetSetting12Intent.setAction(packageName + EHotspotPosition.WIDGET_SETTING_12.mActionSuffix);
        widgetSetting12Intent.putExtra("widgetsize", 41);

        widgetSetting13Intent.setAction(packageName + EHotspotPosition.WIDGET_SETTING_13.mActionSuffix);
        widgetSetting13Intent.putExtra("widgetsize", 41);

        widgetSetting14Intent.setAction(packageName + EHotspotPosition.WIDGET_SETTING_14.mActionSuffix);
        widgetSetting14Intent.putExtra("widgetsize", 41);

        widgetSetting31Intent.setAction(packageName + EHotspotPosition.WIDGET_SETTING_31.mActionSuffix);
        widgetSetting31Intent.putExtra("widgetsize", 41);

        widgetSetting34Intent.setAction(packageName + EHotspotPosition.WIDGET_SETTING_34.mActionSuffix);
        widgetSetting34Intent.putExtra("widgetsize", 41);

        widgetSettingIntent.setAction(packageName + EHotspotPosition.WIDGET_SETTING.mActionSuffix);
        widgetSettingIntent.putExtra("widgetsize", 41);

        PendingIntent pendingWidgetSetting11 = getSupportPendingIntent(context, 41, widgetSetting11Intent, PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.ll_1_1, pendingWidgetSetting11);

        PendingIntent pendingWidgetSetting12 = getSupportPendingIntent(context, 41, widgetSetting12Intent, PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.ll_1_2, pendingWidgetSetting12);

        PendingIntent pendingWidgetSetting13 = getSupportPendingIntent(context, 41, widgetSetting13Intent, PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.ll_1_3, pendingWidgetSetting13);

        PendingIntent pendingWidgetSetting14 = getSupportPendingIntent(context, 41, widgetSetting14Intent, PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.ll_1_4, pendingWidgetSetting14);

        PendingIntent pendingWidgetSetting31 = getSupportPendingIntent(context, 41, widgetSetting31Intent, PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.ll_3_1, pendingWidgetSetting31);

        PendingIntent pendingWidgetSetting34 = getSupportPendingIntent(context, 41, widgetSetting34Intent, PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.ll_3_4, pendingWidgetSetting34);

        PendingIntent pendingWidgetSetting = getSupportPendingIntent(context, 41, widgetSettingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.iv_content_setting, pendingWidgetSetting);
        // The update button sends the update-weather action.
        PendingIntent pendingUpdateWeather = getSupportPendingIntent(context, 41, updateWeatherIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.rl_widget_update, pendingUpdateWeather);

    }

    @Override
    public void updateView(Context context) {

        // Running deleteSetting first means every refresh leaves the settings layout and returns
        // to the weather layer with clicks rewired.
        deleteSetting(context);

        // A new WeatherRepeater is made on each refresh; checkData on its current weather chooses
        // between the weather branch and the error branch below.
        WeatherRepeater data = new WeatherRepeater();
        Weather mWeatherInfo = data.getCurrentWeather();
        if (checkData(context, mWeatherInfo)) {

            // 背景，两成数据，即天气和设置。
            setViewVisibility(R.id.rl_weather_widget, View.VISIBLE);
            // Hides the no-city background so only the weather layer shows.
            setViewVisibility(R.id.il_first_back, View.GONE);

            // weatherDetail
            Detail mWeatherDetail = mWeatherInfo.mDetail;
            // Returning here, or at a null condition below, skips every later step, including the
            // short forecast, update time and weekday.
            if (null == mWeatherDetail) {
                return;
            }
            // condition
            Condition mWeatherCondition = mWeatherDetail.mCondition;

            //判断是否是定位城市
            if(mWeatherInfo.isLocation()){
                //定位城市
                setViewVisibility(R.id.iv_city_icon, View.VISIBLE);
                setImageViewResource(R.id.iv_city_icon, R.drawable.widget_local_icon_red);
            }else{
                //其他城市
                setViewVisibility(R.id.iv_city_icon, View.GONE);
            }

            // city name
            if (DeviceTool.isNetworkAvailable()) {
                if (!TextUtils.isEmpty(mWeatherDetail.mCityName)) {
                    setTextViewText(R.id.tv_city_name, mWeatherDetail.mCityName);
                }
            } else {
                setViewVisibility(R.id.iv_city_icon, View.VISIBLE);
                setImageViewResource(R.id.iv_city_icon, R.drawable.widget_warn);
                setTextViewText(R.id.tv_city_name, context.getString(R.string.widget_network_error));
            }

            if (null == mWeatherCondition) {
                return;
            }
            // weather description
            if (!TextUtils.isEmpty(mWeatherCondition.mCondition)) {
                setTextViewText(R.id.tv_weather_des, mWeatherCondition.mCondition);
            }

            // weather icon
            if (mWeatherCondition.mIcon != 44) {
                boolean bIsInRangeTime = DateFormatTool.isInRange(mWeatherCondition.mSunRise, mWeatherCondition.mSunSet, System.currentTimeMillis());
                WeatherDrawable weatherDrawble = new WeatherDrawable(mWeatherCondition.mIcon);
                setImageViewResource(R.id.iv_weather_icon, weatherDrawble.getDrawableId(bIsInRangeTime));
            }
            // temperature
            if (mWeatherCondition.mTemperature != -100) {
                WeatherTemperature weatherTemperature = new WeatherTemperature(mWeatherCondition.mTemperature);
                setTextViewText(R.id.tv_temp, weatherTemperature.getTemperature() + "°");
            }

            // 短时预报
            updateShortDesp(context, mWeatherInfo);
            updateWeatherTime(context, mWeatherInfo);
            // week
            updateDate(context);
        } else {

            // With zero areas only the no-city background remains, and the weekday is not written
            // in this case.
            if (data.getAreaCount() == 0) {// 如果没有城市。
                setViewVisibility(R.id.rl_weather_widget, View.GONE);//天气内容
                setViewVisibility(R.id.il_first_back, View.VISIBLE);//删除提示，背景图片
            } else {
                // week
                updateDate(context);
                setViewVisibility(R.id.rl_weather_widget, View.VISIBLE);//天气内容
                setViewVisibility(R.id.il_first_back, View.GONE);//删除提示，背景图片
                // With network the failure is shown as a location error when the current area is a
                // located one, and as a server error otherwise, including when getCurrentArea
                // returns null.
                if (DeviceTool.isNetworkAvailable()) {
                    AreaInfo areaInfo = MJAreaManager.getCurrentArea();
                    if (null != areaInfo && areaInfo.isLocation) {
                        setViewVisibility(R.id.iv_city_icon, View.VISIBLE);
                        setImageViewResource(R.id.iv_city_icon, R.drawable.widget_warn);
                        setTextViewText(R.id.tv_city_name, context.getString(R.string.location_error));
                    } else{
                        setViewVisibility(R.id.iv_city_icon, View.VISIBLE);
                        setImageViewResource(R.id.iv_city_icon, R.drawable.widget_warn);
                        setTextViewText(R.id.tv_city_name, context.getString(R.string.widget_server_error));
                    }

                } else {
                    // no network
                    setViewVisibility(R.id.iv_city_icon, View.VISIBLE);
                    setImageViewResource(R.id.iv_city_icon, R.drawable.widget_warn);
                    setTextViewText(R.id.tv_city_name, context.getString(R.string.widget_network_error));
                }
            }
        }
    }

    // 黑色样式没有背景层
    @Override
    protected void updateBackgraoundLayer(Context context) {
    }
}
