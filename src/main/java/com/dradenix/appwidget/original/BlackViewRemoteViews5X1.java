/*
 * Builds and refreshes the black 5x1 weather widget as a RemoteViews object. updateView is the
 * main entry point. It first calls deleteSetting, which restores the weather panel and rebinds
 * every click target through setHotspotAction. It then reads the current weather from
 * WeatherRepeater and fills in the city, icon, temperature and three later forecast days, or shows
 * a warning state when the data check fails. refreshSetting swaps the weather panel for a settings
 * panel. Each tap target sends an intent to HotSpotService whose action is the package name plus a
 * hotspot suffix, with a widgetsize extra of 51.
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
import com.dradenix.mjweather.CMojiWidget5x1;
import com.dradenix.tool.DateFormatTool;
import com.dradenix.tool.DeviceTool;
import com.dradenix.weatherprovider.data.Condition;
import com.dradenix.weatherprovider.data.Detail;
import com.dradenix.weatherprovider.data.ForecastDayList;
import com.dradenix.weatherprovider.data.Weather;

import java.util.Date;
import java.util.List;

/**
 * All methods change this RemoteViews in place; as with any RemoteViews, the recorded changes take
 * effect only when a host applies the object.
 */
public class BlackViewRemoteViews5X1 extends ViewRemoteViews {

  /**
   * Passes the black 5x1 layout and CMojiWidget5x1 to the superclass together, tying this view set
   * to that widget class.
   */
  public BlackViewRemoteViews5X1(Context context) {
    super(context, R.layout.widget5x1_view_black, CMojiWidget5x1.class);
  }

  /**
   * Empties rl_refersh before adding the rotating refresh layout, so repeated calls replace the
   * spinner instead of stacking copies.
   */
  private void refreshRotate(Context context) {
    this.removeAllViews(R.id.rl_refersh);
    this.addView(R.id.rl_refersh, new RemoteViews(context.getPackageName(), R.layout.refersh_white_rotate_balck));
  }

  /**
   * Labels the second and third forecast slots with the weekday names two and three days from now.
   * getWeekdayAfterDays must return an index inside the day_week array. The error path uses this
   * so the labels still appear when no forecast list is available.
   */
  private void updateDate(Context context) {
    int i = DateFormatTool.getWeekdayAfterDays(3);
    this.setTextViewText(R.id.tv_third_time, context.getResources().getStringArray(R.array.day_week)[i]);
    i = DateFormatTool.getWeekdayAfterDays(2);
    this.setTextViewText(R.id.tv_second_time, context.getResources().getStringArray(R.array.day_week)[i]);
  }

  /**
   * Shows the weather panel, empties the settings container and rebinds all click targets;
   * updateView calls this first, so every refresh leaves settings mode.
   */
  public void deleteSetting(Context context) {
    this.setViewVisibility(R.id.rl_weather_widget, View.VISIBLE);
    this.removeAllViews(R.id.ll_widget_setting);
    this.setHotspotAction(context);
  }

  /**
   * Hides the weather panel and puts a single widget_4x1_setting layout into the settings
   * container; clearing it first keeps repeated calls from adding a second copy.
   */
  public void refreshSetting(Context context) {
    this.setViewVisibility(R.id.rl_weather_widget, View.GONE);
    this.removeAllViews(R.id.ll_widget_setting);
    this.addView(R.id.ll_widget_setting, new RemoteViews(context.getPackageName(), R.layout.widget_4x1_setting));
    this.setHotspotAction(context);
  }

  @Override
  public void setHotspotAction(Context context) {
    final String pkg = context.getPackageName();

    Intent firstItemIntent = new Intent(context, HotSpotService.class);
    Intent secondItemIntent = new Intent(context, HotSpotService.class);
    Intent thirdItemIntent = new Intent(context, HotSpotService.class);
    Intent openAppIntent = new Intent(context, HotSpotService.class);
    Intent updateIntent = new Intent(context, HotSpotService.class);
    Intent citySelectIntent = new Intent(context, HotSpotService.class);
    openAppIntent.setAction(pkg + EHotspotPosition.OPEN_APP.mActionSuffix);
    openAppIntent.putExtra("widgetsize", 51);

    firstItemIntent.setAction(pkg + EHotspotPosition.DAILY_DETAIL.mActionSuffix);
    firstItemIntent.putExtra("widgetsize", 51);
    secondItemIntent.setAction(pkg + EHotspotPosition.DAILY_DETAIL.mActionSuffix);
    secondItemIntent.putExtra("widgetsize", 51);
    thirdItemIntent.setAction(pkg + EHotspotPosition.DAILY_DETAIL.mActionSuffix);
    thirdItemIntent.putExtra("widgetsize", 51);
    updateIntent.setAction(pkg + EHotspotPosition.UPDATE_WEATHER.mActionSuffix);
    updateIntent.putExtra("widgetsize", 51);
    citySelectIntent.setAction(pkg + EHotspotPosition.CHANGE_CITY.mActionSuffix);
    citySelectIntent.putExtra("widgetsize", 51);
    int size5x1 = 51;

    PendingIntent openPendingIntent = getSupportPendingIntent(context, size5x1, openAppIntent,
        PendingIntent.FLAG_UPDATE_CURRENT);
    // The open-app intent is also bound to il_first_back_5x1, the panel shown when no area exists,
    // so that empty state stays tappable.
    setOnClickPendingIntent(R.id.rl_weather, openPendingIntent);
    setOnClickPendingIntent(R.id.il_first_back_5x1, openPendingIntent);

    PendingIntent cityPendingIntent = getSupportPendingIntent(context, size5x1, citySelectIntent,
        PendingIntent.FLAG_UPDATE_CURRENT);
    setOnClickPendingIntent(R.id.rl_widget_city, cityPendingIntent);

    int flag = 512;
    // The first, second and third forecast slots send index 2, 3 and 4 respectively.
    firstItemIntent.putExtra("index", 2);
    PendingIntent firstPendingIntent = getSupportPendingIntent(context, flag, firstItemIntent,
        PendingIntent.FLAG_UPDATE_CURRENT);
    setOnClickPendingIntent(R.id.rl_weather_first, firstPendingIntent);
    flag = 513;
    secondItemIntent.putExtra("index", 3);
    PendingIntent secondPendingIntent = getSupportPendingIntent(context, flag, secondItemIntent,
        PendingIntent.FLAG_UPDATE_CURRENT);
    setOnClickPendingIntent(R.id.rl_weather_second, secondPendingIntent);
    flag = 514;
    thirdItemIntent.putExtra("index", 4);
    PendingIntent thirdPendingIntent = getSupportPendingIntent(context, flag, thirdItemIntent,
        PendingIntent.FLAG_UPDATE_CURRENT);
    setOnClickPendingIntent(R.id.rl_weather_third, thirdPendingIntent);

    // Bound to the update area below.
    PendingIntent updatePendingIntent = getSupportPendingIntent(context, size5x1, updateIntent,
        PendingIntent.FLAG_UPDATE_CURRENT);

    // The clock view gets its own voice-alarm action, separate from the open-app area.
    Intent itemIntent4 = new Intent(context, HotSpotService.class);
    itemIntent4.setAction(pkg + EHotspotPosition.VOICE_ALARM.mActionSuffix);
    itemIntent4.putExtra("widgetsize", 51);
    PendingIntent voicePendingIntent = getSupportPendingIntent(context, size5x1, itemIntent4,
        PendingIntent.FLAG_UPDATE_CURRENT);
    setOnClickPendingIntent(R.id.tc_widget_time, voicePendingIntent);

    // widget setting hotspots
    Intent settingIntent11 = new Intent(context, HotSpotService.class);
    Intent settingIntent12 = new Intent(context, HotSpotService.class);
    Intent settingIntent13 = new Intent(context, HotSpotService.class);
    Intent settingIntent14 = new Intent(context, HotSpotService.class);
    Intent settingIntent31 = new Intent(context, HotSpotService.class);
    Intent settingIntent34 = new Intent(context, HotSpotService.class);
    Intent settingIntent = new Intent(context, HotSpotService.class);

    // Each settings hotspot gets its own action suffix, which is what lets all of them share the
    // int 51 without replacing one another.
    settingIntent11.setAction(pkg + EHotspotPosition.WIDGET_SETTING_11.mActionSuffix);
    settingIntent11.putExtra("widgetsize", 51);
    settingIntent12.setAction(pkg + EHotspotPosition.WIDGET_SETTING_12.mActionSuffix);
    settingIntent12.putExtra("widgetsize", 51);
    settingIntent13.setAction(pkg + EHotspotPosition.WIDGET_SETTING_13.mActionSuffix);
    settingIntent13.putExtra("widgetsize", 51);
    settingIntent14.setAction(pkg + EHotspotPosition.WIDGET_SETTING_14.mActionSuffix);
    settingIntent14.putExtra("widgetsize", 51);
    settingIntent31.setAction(pkg + EHotspotPosition.WIDGET_SETTING_31.mActionSuffix);
    settingIntent31.putExtra("widgetsize", 51);
    settingIntent34.setAction(pkg + EHotspotPosition.WIDGET_SETTING_34.mActionSuffix);
    settingIntent34.putExtra("widgetsize", 51);
    settingIntent.setAction(pkg + EHotspotPosition.WIDGET_SETTING.mActionSuffix);
    settingIntent.putExtra("widgetsize", 51);

    PendingIntent settingPendingIntent11 = getSupportPendingIntent(context, size5x1, settingIntent11,
        PendingIntent.FLAG_UPDATE_CURRENT);
    setOnClickPendingIntent(R.id.ll_1_1, settingPendingIntent11);
    PendingIntent settingPendingIntent12 = getSupportPendingIntent(context, size5x1, settingIntent12,
        PendingIntent.FLAG_UPDATE_CURRENT);
    setOnClickPendingIntent(R.id.ll_1_2, settingPendingIntent12);
    PendingIntent settingPendingIntent13 = getSupportPendingIntent(context, size5x1, settingIntent13,
        PendingIntent.FLAG_UPDATE_CURRENT);
    setOnClickPendingIntent(R.id.ll_1_3, settingPendingIntent13);
    PendingIntent settingPendingIntent14 = getSupportPendingIntent(context, size5x1, settingIntent14,
        PendingIntent.FLAG_UPDATE_CURRENT);
    setOnClickPendingIntent(R.id.ll_1_4, settingPendingIntent14);
    PendingIntent settingPendingIntent31 = getSupportPendingIntent(context, size5x1, settingIntent31,
        PendingIntent.FLAG_UPDATE_CURRENT);
    setOnClickPendingIntent(R.id.ll_3_1, settingPendingIntent31);
    PendingIntent settingPendingIntent34 = getSupportPendingIntent(context, size5x1, settingIntent34,
        PendingIntent.FLAG_UPDATE_CURRENT);
    setOnClickPendingIntent(R.id.ll_3_4, settingPendingIntent34);

    PendingIntent settingPendingIntent = getSupportPendingIntent(context, size5x1, settingIntent,
        PendingIntent.FLAG_UPDATE_CURRENT);
    setOnClickPendingIntent(R.id.iv_content_setting, settingPendingIntent);
    // The update area sends the update-weather action.
    setOnClickPendingIntent(R.id.rl_widget_update, updatePendingIntent);
  }

  @Override
  public void updateView(Context context) {


    // Runs before any data is read, so the click bindings and the settings removal happen even if
    // a later step returns early.
    deleteSetting(context);
    WeatherRepeater weatherRepeater = new WeatherRepeater();
    Weather weather = weatherRepeater.getCurrentWeather();
    boolean isOk = checkData(context, weather);
    if (isOk) {

      this.setViewVisibility(R.id.rl_weather_widget, View.VISIBLE);
      // Hides the no-area fallback panel while real data is shown.
      this.setViewVisibility(R.id.il_first_back_5x1, View.GONE);
      Detail detail = weather.mDetail;
      // A null detail returns here with the panel visible, and the text and images from earlier
      // updates are left as they were.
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
      // Without network, the location icon set above is replaced by a warning icon and the city
      // name by the network-error text, even though cached weather exists.
      if (DeviceTool.isNetworkAvailable()) {
        if (!TextUtils.isEmpty(detail.mCityName)) {
          setTextViewText(R.id.tv_city_name, detail.mCityName);
        }
      } else {  // when network is error  city icon and name
        setViewVisibility(R.id.iv_city_icon, View.VISIBLE);
        setImageViewResource(R.id.iv_city_icon, R.drawable.widget_warn);
        setTextViewText(R.id.tv_city_name, context.getString(R.string.widget_network_error));
      }

      // A null condition stops here, so the temperature, forecast slots and update time are all
      // skipped.
      if (condition == null) {
        return;
      }

      // Icon code 44 leaves the current icon untouched. Otherwise the day or night drawable is
      // chosen by whether the current time falls between sunrise and sunset.
      if (condition.mIcon != 44) {
        boolean isDayTime = DateFormatTool.isInRange(condition.mSunRise, condition.mSunSet, System.currentTimeMillis());
        WeatherDrawable weatherDrawable = new WeatherDrawable(condition.mIcon);
        setImageViewResource(R.id.iv_weather_icon, weatherDrawable.getDrawableId(isDayTime));
      }
      int temperature = condition.mTemperature;

      // A temperature of -100 leaves the previous temperature text in place.
      if (temperature != -100) {
        WeatherTemperature weatherTemperature = new WeatherTemperature(temperature);
        setTextViewText(R.id.tv_temp, weatherTemperature.getTemperature() + "°");
      }

      List<ForecastDayList.ForecastDay> list = weather.mDetail.mForecastDayList.mForecastDay;
      // Finds the forecast entry whose M/d date matches today. If none matches, the index stays 0,
      // so the slots use entries 1 to 3. Example: for a list of [yesterday, today, +1, +2, +3],
      // todayIndex is 1 and the slots read entries 2, 3 and 4. M/d ignores the year.
      int todayIndex = 0;
      for (int i = 0; i < list.size(); i++) {
        ForecastDayList.ForecastDay forecastDay = list.get(i);
        if (forecastDay != null) {
          String todayDate = DateFormatTool.formatTime(System.currentTimeMillis(), "M/d");
          String forecastDate = DateFormatTool.formatDate(new Date(forecastDay.mPredictDate), "M/d");
          if (todayDate.equals(forecastDate)) {
            todayIndex = i;
            break;
          }
        }

      }

      // Each slot is filled only if the list reaches that far past today. Slot one sets only its
      // icon and always uses the daytime drawable.
      if (list.size() > todayIndex + 1) {
        ForecastDayList.ForecastDay forecastDay = list.get(todayIndex + 1);
        if (forecastDay != null) {
          WeatherDrawable weatherDrawable = new WeatherDrawable(forecastDay.mIconDay);
          setImageViewResource(R.id.iv_first_icon, weatherDrawable.getDrawableId(true));
        }
      }

      if (list.size() > todayIndex + 2) {
        ForecastDayList.ForecastDay forecastDay = list.get(todayIndex + 2);
        if (forecastDay != null) {
          WeatherDrawable weatherDrawable = new WeatherDrawable(forecastDay.mIconDay);
          setImageViewResource(R.id.iv_second_icon, weatherDrawable.getDrawableId(true));

          // The weekday label comes from the current date plus two days, not from this entry's
          // mPredictDate.
          int i = DateFormatTool.getWeekdayAfterDays(2);
          this.setTextViewText(R.id.tv_second_time, context.getResources().getStringArray(R.array.day_week)[i]);
        }
      }

      if (list.size() > todayIndex + 3) {
        ForecastDayList.ForecastDay forecastDay = list.get(todayIndex + 3);
        if (forecastDay != null) {
          WeatherDrawable weatherDrawable = new WeatherDrawable(forecastDay.mIconDay);
          setImageViewResource(R.id.iv_third_icon, weatherDrawable.getDrawableId(true));

          // Same as the second slot, three days ahead.
          int i = DateFormatTool.getWeekdayAfterDays(3);
          this.setTextViewText(R.id.tv_third_time, context.getResources().getStringArray(R.array.day_week)[i]);
        }
      }

      // Reached only when the detail, the condition and the forecast list are all present.
      this.updateWeatherTime(context, weather);
    } else {
      // The weather check failed. With no stored areas, the fallback panel replaces the weather
      // panel entirely.
      if (weatherRepeater.getAreaCount() == 0) { // no city data: show the default layout
        this.setViewVisibility(R.id.rl_weather_widget, View.GONE);
        this.setViewVisibility(R.id.il_first_back_5x1, View.VISIBLE);
      } else {
        // With areas but bad data, the weekday labels are still refreshed and a warning icon and
        // message replace the city name.
        this.updateDate(context);
        this.setViewVisibility(R.id.rl_weather_widget, View.VISIBLE);
        this.setViewVisibility(R.id.il_first_back_5x1, View.GONE);
        if (DeviceTool.isNetworkAvailable()) { // when server data error
          AreaInfo areaInfo = MJAreaManager.getCurrentArea();

          // With network available, a located current area gets the location-error text and any
          // other area gets the server-error text.
          if (areaInfo != null && areaInfo.isLocation) { // when cell is error
            this.setViewVisibility(R.id.iv_city_icon, View.VISIBLE);
            this.setImageViewResource(R.id.iv_city_icon, R.drawable.widget_warn);
            this.setTextViewText(R.id.tv_city_name, context.getString(R.string.location_error));
          } else {// when server data is  null

            this.setViewVisibility(R.id.iv_city_icon, View.VISIBLE);
            this.setImageViewResource(R.id.iv_city_icon, R.drawable.widget_warn);
            this.setTextViewText(R.id.tv_city_name, context.getString(R.string.widget_server_error));
          }
        } else {
          // Without network, the network-error text is shown regardless of the area type.
          this.setViewVisibility(R.id.iv_city_icon, View.VISIBLE);
          this.setImageViewResource(R.id.iv_city_icon, R.drawable.widget_warn);
          this.setTextViewText(R.id.tv_city_name, context.getString(R.string.widget_network_error));
        }
      }

    }
  }

  @Override
  protected void updateBackgraoundLayer(Context context) {
  }
}
