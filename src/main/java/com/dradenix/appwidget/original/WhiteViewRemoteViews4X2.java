/*
 * Fills a 4x2 widget layout with the current weather and wires its tap targets to HotSpotService.
 * setHotspotAction gives each hotspot an intent whose action is the package name plus a hotspot
 * suffix, with a widgetsize extra of 42, and binds the resulting pending intents to view ids.
 * updateView reads the current weather through a new WeatherRepeater and resets the refresh
 * spinner. It then either fills the city, icon, temperature, short description, update time and
 * weekday, or, when checkData rejects the data, shows the empty layout or an error message. That
 * message is chosen from the area count, the network state and whether the current area is a
 * located one.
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
import com.dradenix.mjweather.CMojiWidget4x2;
import com.dradenix.tool.DateFormatTool;
import com.dradenix.tool.DeviceTool;
import com.dradenix.weatherprovider.data.Condition;
import com.dradenix.weatherprovider.data.Detail;
import com.dradenix.weatherprovider.data.Weather;

/**
 * Binds layout widget4x2_view_white to the CMojiWidget4x2 provider class through the base
 * constructor.
 */
public class WhiteViewRemoteViews4X2 extends ViewRemoteViews {
  public WhiteViewRemoteViews4X2(Context context) {
    super(context, R.layout.widget4x2_view_white, CMojiWidget4x2.class);
  }

  @Override
  public void setHotspotAction(Context context) {
    // Every intent below targets HotSpotService, and the intents differ in their action string,
    // which is the package name plus an EHotspotPosition suffix.
    String packageName = context.getPackageName();
    Intent selectCity = new Intent(context, HotSpotService.class);

    Intent details = new Intent(context, HotSpotService.class);
    Intent shortDespInten = new Intent(context, HotSpotService.class);
    Intent voiceInten = new Intent(context, HotSpotService.class);
    Intent weekIntent = new Intent(context, HotSpotService.class);
    Intent updateWeather = new Intent(context, HotSpotService.class);

    details.setAction(packageName + EHotspotPosition.OPEN_APP.mActionSuffix);
    details.putExtra("widgetsize", 42);

    shortDespInten.setAction(packageName + EHotspotPosition.SHORT_FORECAST.mActionSuffix);
    shortDespInten.putExtra("widgetsize", 42);

    voiceInten.setAction(packageName + EHotspotPosition.VOICE_ALARM.mActionSuffix);
    voiceInten.putExtra("widgetsize", 42);

    weekIntent.setAction(packageName + EHotspotPosition.DAILY_DETAIL.mActionSuffix);
    weekIntent.putExtra("widgetsize", 42);
    // Only the weekday/date intent carries an index, here 1.
    weekIntent.putExtra("index", 1);

    updateWeather.setAction(packageName + EHotspotPosition.UPDATE_WEATHER.mActionSuffix);
    updateWeather.putExtra("widgetsize", 42);

    selectCity.setAction(packageName + EHotspotPosition.CHANGE_CITY.mActionSuffix);
    selectCity.putExtra("widgetsize", 42);

    //首页天气图标和天气详情的点击位置
    PendingIntent exappDetails = getSupportPendingIntent(context, 42,
        details, PendingIntent.FLAG_UPDATE_CURRENT);
    // Open-app is bound to three views, including il_first_white_4x2, which updateView shows when
    // no area exists, so tapping the empty layout also opens the app. Every pending intent here
    // uses code 42 but wraps a different action, and Android compares actions when matching
    // pending intents. FLAG_UPDATE_CURRENT refreshes the extras of an existing match rather than
    // keeping the old ones.
    setOnClickPendingIntent(R.id.iv_weather_icon, exappDetails);
    setOnClickPendingIntent(R.id.rl_weather, exappDetails);
    setOnClickPendingIntent(R.id.il_first_white_4x2, exappDetails);

    PendingIntent exappVoiceInten = getSupportPendingIntent(context,
        42, voiceInten, PendingIntent.FLAG_UPDATE_CURRENT);
    setOnClickPendingIntent(R.id.tc_widget_time, exappVoiceInten);//时间位置

    PendingIntent exappShortDesp = getSupportPendingIntent(context,
        42, shortDespInten, PendingIntent.FLAG_UPDATE_CURRENT);
    setOnClickPendingIntent(R.id.tv_short_weather, exappShortDesp);//短描述

    PendingIntent exappWeekIntent = getSupportPendingIntent(context,
        42, weekIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    // The weekday and month views share one daily-detail target.
    setOnClickPendingIntent(R.id.tv_week, exappWeekIntent);
    setOnClickPendingIntent(R.id.tv_month, exappWeekIntent);

    //刷新天气
    PendingIntent exappUpdateWeather = getSupportPendingIntent(context,
        42, updateWeather, PendingIntent.FLAG_UPDATE_CURRENT);
    setOnClickPendingIntent(R.id.rl_widget_update, exappUpdateWeather);

    //选择城市
    PendingIntent exappSelectCity = getSupportPendingIntent(context,
        42, selectCity, PendingIntent.FLAG_UPDATE_CURRENT);
    setOnClickPendingIntent(R.id.rl_widget_city, exappSelectCity);
  }

  /**
   * Empty override: nothing happens for this layout when the hook runs.
   */
  @Override
  protected void updateBackgraoundLayer(Context context) {

  }

  @Override
  public void updateView(Context context) {
    // A fresh WeatherRepeater supplies both the weather and, on the rejected-data path, the area
    // count.
    WeatherRepeater weatherRepeater = new WeatherRepeater();
    Weather weather = weatherRepeater.getCurrentWeather();
    // The spinner is rebuilt before the data check, so it is reset on every path, success or
    // failure.
    refreshRotate(context);
    if (checkData(context, weather)) {
      // Valid data: hide the layout that is shown only when no area exists.
      setViewVisibility(R.id.il_first_white_4x2, View.GONE);
      Condition condition = null;
      Detail detail = weather.mDetail;
      // Without a detail block the method returns right after hiding that layout, leaving every
      // other view as it was.
      if (detail == null) {
        return;
      }
      condition = detail.mCondition;
      //定位小图标
      if (weather.isLocation()) {
        setViewVisibility(R.id.iv_city_icon, View.VISIBLE);
        setImageViewResource(R.id.iv_city_icon, R.drawable.widget_local_icon_black);
      } else {
        setViewVisibility(R.id.iv_city_icon, View.GONE);
      }
      // This check runs after the location icon is set, so when offline the warning icon and
      // network-error text replace both the location marker and the city name.
      if (DeviceTool.isNetworkAvailable()) {
        //设置城市名称
        if (!TextUtils.isEmpty(detail.mCityName)) setTextViewText(R.id.tv_city_name,
            detail.mCityName);
      } else {
        setViewVisibility(R.id.iv_city_icon, View.VISIBLE);
        setImageViewResource(R.id.iv_city_icon, R.drawable.widget_warn);
        setTextViewText(R.id.tv_city_name, context.getString(R.string.widget_network_error));
      }
      // A missing condition stops here, after the city line but before description, icon,
      // temperature and dates.
      if (condition == null) return;
      if (!TextUtils.isEmpty(condition.mCondition)) setTextViewText(R.id.tv_weather_des,
          condition.mCondition);
      //图标为44时不修改icon
      if (condition.mIcon != 44) {
        // isDaytime is true when the current time lies between sunrise and sunset. It picks the day or
        // night variant of the icon.
        boolean isDaytime =
            DateFormatTool.isInRange(condition.mSunRise, condition.mSunSet, System.currentTimeMillis
                ());
        //首先从Icon中获取天气，然后判断当前的时间位于晚上还是白天
        setImageViewResource(R.id.iv_weather_icon, new WeatherDrawable(condition.mIcon)
            .getDrawableId(isDaytime));
      }
      //设置当前温度
      if (condition.mTemperature != -100) {
        // Reached only when the temperature is not -100; otherwise tv_temp keeps its previous
        // text.
        WeatherTemperature weatherTemperature = new WeatherTemperature(condition.mTemperature);
        setTextViewText(R.id.tv_temp, weatherTemperature.getTemperature() + "°");
      }
      //刷新短描述
      updateShortDesp(context, weather);
      //刷新更新时间和日期
      updateWeatherTime(context, weather);
      // The short description and update time come from base-class methods; the weekday is written
      // last.
      updateDate(context);
      return;
    } else {
      // Rejected data with no areas at all: only the empty layout is shown, and no error text is
      // set.
      if (weatherRepeater.getAreaCount() == 0) {
        setViewVisibility(R.id.il_first_white_4x2, View.VISIBLE);
      } else {
        // With areas present, the weather block stays visible and the city line gives the reason.
        // Online with a located current area gives the location error, online otherwise gives the
        // server error, and offline gives the network error.
        updateDate(context);
        setViewVisibility(R.id.rl_weather_widget, View.VISIBLE);
        setViewVisibility(R.id.il_first_white_4x2, View.GONE);
        if (DeviceTool.isNetworkAvailable()) {
          AreaInfo areaInfo = MJAreaManager.getCurrentArea();
          if (areaInfo != null && areaInfo.isLocation) {
            //当前为定位城市
            setViewVisibility(R.id.iv_city_icon, View.VISIBLE);
            setImageViewResource(R.id.iv_city_icon, R.drawable.widget_warn);
            setTextViewText(R.id.tv_city_name, context.getString(R.string.location_error));
          } else {
            //服务器获取数据失败
            setViewVisibility(R.id.iv_city_icon, View.VISIBLE);
            setImageViewResource(R.id.iv_city_icon, R.drawable.widget_warn);
            setTextViewText(R.id.tv_city_name, context.getString(R.string.widget_server_error));
          }
        } else {
          //当前为网络连接错误
          setViewVisibility(R.id.iv_city_icon, View.VISIBLE);
          setImageViewResource(R.id.iv_city_icon, R.drawable.widget_warn);
          setTextViewText(R.id.tv_city_name, context.getString(R.string.widget_network_error));
        }
      }
    }
  }


  private void refreshRotate(Context context) {
    // Clearing the container first leaves exactly one copy of the spinner layout in rl_refersh per
    // update, instead of appending another.
    removeAllViews(R.id.rl_refersh);
    RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
        R.layout.refersh_white_rotate_white);
    addView(R.id.rl_refersh, remoteViews);
  }

  private void updateDate(Context context) {
    // The weekday number indexes R.array.day_week directly, so the array needs an entry for every
    // value getCurrentWeekday returns.
    int w = DateFormatTool.getCurrentWeekday();
    setTextViewText(R.id.tv_week, context.getResources()
        .getStringArray(R.array.day_week)[w]);
  }
}
