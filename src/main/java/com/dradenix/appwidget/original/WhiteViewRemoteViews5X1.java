/*
 * Fills a 5x1 widget layout with the current weather plus three forecast days, and wires its tap
 * targets to HotSpotService. setHotspotAction gives each hotspot an intent whose action is the
 * package name plus a hotspot suffix, with widgetsize 51. The three forecast slots share the
 * daily-detail action and differ only in the index extra: 2, 3 and 4. updateView reads the weather
 * through WeatherRepeater, resets the refresh spinner and fills the city, icon and temperature. It
 * then finds today's entry in the forecast list and shows the three entries after it. When
 * checkData rejects the data, it shows the empty layout or an error message chosen from the area
 * count, the network state and whether the current area is located.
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
 * Binds layout widget5x1_view_white to the CMojiWidget5x1 provider class through the base
 * constructor.
 */
public class WhiteViewRemoteViews5X1 extends ViewRemoteViews {
  public WhiteViewRemoteViews5X1(Context context) {
    super(context, R.layout.widget5x1_view_white, CMojiWidget5x1.class);
  }

  @Override
  public void setHotspotAction(Context context) {
    String packageName = context.getPackageName();
    // The three DAILY_DETAIL intents start identical; each gets its index extra just before its
    // pending intent is built, and it must be set before that call to be included.
    Intent weekIntent = new Intent(context, HotSpotService.class);

    Intent firstWeekIntent = new Intent(context, HotSpotService.class);
    Intent seconWeekIntent = new Intent(context, HotSpotService.class);
    Intent exappIntent = new Intent(context, HotSpotService.class);
    Intent updateIntent = new Intent(context, HotSpotService.class);
    Intent selectCity = new Intent(context, HotSpotService.class);

    exappIntent.setAction(packageName + EHotspotPosition.OPEN_APP.mActionSuffix);
    exappIntent.putExtra("widgetsize", 51);

    weekIntent.setAction(packageName + EHotspotPosition.DAILY_DETAIL.mActionSuffix);
    weekIntent.putExtra("widgetsize", 51);

    firstWeekIntent.setAction(packageName + EHotspotPosition.DAILY_DETAIL.mActionSuffix);
    firstWeekIntent.putExtra("widgetsize", 51);

    seconWeekIntent.setAction(packageName + EHotspotPosition.DAILY_DETAIL.mActionSuffix);
    seconWeekIntent.putExtra("widgetsize", 51);

    updateIntent.setAction(packageName + EHotspotPosition.UPDATE_WEATHER.mActionSuffix);
    updateIntent.putExtra("widgetsize", 51);

    selectCity.setAction(packageName + EHotspotPosition.CHANGE_CITY.mActionSuffix);
    selectCity.putExtra("widgetsize", 51);

    //首页天气图标和天气详情的点击位置,多个都指向同一个位置
    PendingIntent exappDetails = getSupportPendingIntent(context, 51,
        exappIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    setOnClickPendingIntent(R.id.iv_weather_icon, exappDetails);
    // Icon, temperature and the empty-state layout il_first_white_5x1, which updateView shows when
    // there are no areas, all open the app through one pending intent.
    setOnClickPendingIntent(R.id.tv_temp, exappDetails);
    setOnClickPendingIntent(R.id.il_first_white_5x1, exappDetails);

    //选择城市
    PendingIntent exappSelectCity = getSupportPendingIntent(context,
        51, selectCity, PendingIntent.FLAG_UPDATE_CURRENT);
    setOnClickPendingIntent(R.id.rl_widget_city, exappSelectCity);

    //first天气
    weekIntent.putExtra("index", 2);
    // These three intents share action and target and differ only in the index extra, which
    // Android ignores when matching pending intents. They therefore get distinct codes 512, 513
    // and 514 rather than the shared 51. The first slot carries index 2, the second 3 and the
    // third 4.
    PendingIntent exappfirstDetails = getSupportPendingIntent(context,
        512, weekIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    setOnClickPendingIntent(R.id.rl_weather_first, exappfirstDetails);

    //second天气
    firstWeekIntent.putExtra("index", 3);
    PendingIntent exappweekDetails = getSupportPendingIntent(context,
        513, firstWeekIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    setOnClickPendingIntent(R.id.rl_weather_second, exappweekDetails);

    //third天气
    seconWeekIntent.putExtra("index", 4);
    PendingIntent exapptWhirteifeDetails = getSupportPendingIntent(context,
        514, seconWeekIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    setOnClickPendingIntent(R.id.rl_weather_third, exapptWhirteifeDetails);

    //刷新天气
    PendingIntent exappWeekDetails = getSupportPendingIntent(context,
        51, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    // Refresh reuses code 51 alongside open-app and change-city; their differing actions keep the
    // three apart.
    setOnClickPendingIntent(R.id.rl_widget_update, exappWeekDetails);
  }

  /**
   * Empty override: nothing happens for this layout when the hook runs.
   */
  @Override
  protected void updateBackgraoundLayer(Context context) {

  }

  @Override
  public void updateView(Context context) {
    WeatherRepeater weatherRepeater = new WeatherRepeater();
    Weather weather = weatherRepeater.getCurrentWeather();
    // The spinner is rebuilt before the data check, so it is reset whether or not the data is
    // valid.
    refreshRotate(context);
    if (checkData(context, weather)) {
      // Valid data: hide the layout that is shown only when no area exists.
      setViewVisibility(R.id.il_first_white_5x1, View.GONE);

      Condition condition = null;
      Detail detail = weather.mDetail;
      // Without a detail block the method returns after hiding that layout, leaving the other
      // views unchanged.
      if (detail == null) {
        return;
      }
      condition = detail.mCondition;
      if (weather.isLocation()) {
        setViewVisibility(R.id.iv_city_icon, View.VISIBLE);
        setImageViewResource(R.id.iv_city_icon, R.drawable.widget_local_icon_black);
      } else {
        setViewVisibility(R.id.iv_city_icon, View.GONE);
      }
      // Runs after the location icon is set, so when offline the warning icon and network-error
      // text replace both the location marker and the city name.
      if (DeviceTool.isNetworkAvailable()) {
        //设置城市名称
        if (!TextUtils.isEmpty(detail.mCityName)) setTextViewText(R.id.tv_city_name,
            detail.mCityName);
      } else {
        setViewVisibility(R.id.iv_city_icon, View.VISIBLE);
        setImageViewResource(R.id.iv_city_icon, R.drawable.widget_warn);
        setTextViewText(R.id.tv_city_name, context.getString(R.string.widget_network_error));
      }

      // A missing condition stops here, before the icon, temperature and all forecast slots.
      if (condition == null) return;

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

      // The list is scanned for the entry dated today, and the slots show the entries at index+1,
      // +2 and +3. Example: with [yesterday, today, d1, d2, d3], index is 1 and the slots show
      // positions 2, 3 and 4. If no entry matches, index stays 0 and the slots show positions 1, 2
      // and 3.
      List<ForecastDayList.ForecastDay> forecastDays = weather.mDetail.mForecastDayList.mForecastDay;
      int index = 0;
      for (int i = 0, N = forecastDays.size(); i < N; i++) {
        ForecastDayList.ForecastDay detailDay = forecastDays.get(i);
        // Null entries are skipped and so can never be chosen as today.
        if (detailDay == null) {
          continue;
        }
        String today = DateFormatTool.formatTime(System.currentTimeMillis(), "M/d");
        String forecastDay = DateFormatTool.formatDate(new Date(detailDay.mPredictDate), "M/d");
        // Dates are compared as "M/d" strings, so only month and day count, not time of day or
        // year.
        if (today.equals(forecastDay)) {
          index = i;
          break;
        }
      }
      // Each slot is filled only when the list reaches that far, so a short list leaves later
      // slots with their previous content.
      if (forecastDays.size() > (index + 1)) {
        ForecastDayList.ForecastDay nextDay = forecastDays.get(index + 1);
        if (nextDay != null) {
          WeatherTemperature low = new WeatherTemperature(nextDay.mTemperatureLow);
          WeatherTemperature high = new WeatherTemperature(nextDay.mTemperatureHigh);
          // Text reads low then high; if getTemperature yields 12 and 20, the slot shows
          // "12°/20°". The icon always uses the daytime variant.
          setTextViewText(R.id.tv_first_temp, low.getTemperature() + "°/" + high.getTemperature() + "°");
          setImageViewResource(R.id.iv_first_icon,
              new WeatherDrawable(nextDay.mIconDay).getDrawableId(true));
        }
      }
      if (forecastDays.size() > (index + 2)) {
        ForecastDayList.ForecastDay nextDay = forecastDays.get(index + 2);
        if (nextDay != null) {
          WeatherTemperature low = new WeatherTemperature(nextDay.mTemperatureLow);
          WeatherTemperature high = new WeatherTemperature(nextDay.mTemperatureHigh);
          setTextViewText(R.id.tv_second_temp, low.getTemperature() + "°/" + high.getTemperature() + "°");
          setImageViewResource(R.id.iv_second_icon,
              new WeatherDrawable(nextDay.mIconDay).getDrawableId(true));
          // The weekday label comes from today's date plus 2, not from this entry's mPredictDate;
          // this class writes no weekday label for the first slot.
          int w2 = DateFormatTool.getWeekdayAfterDays(2);
          setTextViewText(R.id.tv_second_time, context.getResources()
              .getStringArray(R.array.day_week)[w2]);
        }
      }
      if (forecastDays.size() > (index + 3)) {
        ForecastDayList.ForecastDay nextDay = forecastDays.get(index + 3);
        if (nextDay != null) {
          WeatherTemperature low = new WeatherTemperature(nextDay.mTemperatureLow);
          WeatherTemperature high = new WeatherTemperature(nextDay.mTemperatureHigh);
          setTextViewText(R.id.tv_third_temp, low.getTemperature() + "°/" + high.getTemperature() + "°");
          setImageViewResource(R.id.iv_third_icon,
              new WeatherDrawable(nextDay.mIconDay).getDrawableId(true));
          // Likewise, the third slot's label is today plus 3.
          int w3 = DateFormatTool.getWeekdayAfterDays(3);
          setTextViewText(R.id.tv_third_time, context.getResources()
              .getStringArray(R.array.day_week)[w3]);
        }
      }
      return;
    } else {
      // Rejected data with no areas at all: only the empty layout is shown, and no error text is
      // set.
      if (weatherRepeater.getAreaCount() == 0) {
        setViewVisibility(R.id.il_first_white_5x1, View.VISIBLE);
      } else {
        // updateDate fills only the second and third weekday labels, so they stay current even
        // without weather data.
        updateDate(context);
        setViewVisibility(R.id.rl_weather_widget, View.VISIBLE);
        setViewVisibility(R.id.il_first_white_5x1, View.GONE);
        // The city line gives the reason. Online with a located current area gives the location
        // error, online otherwise gives the server error, and offline gives the network error.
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
    // update.
    removeAllViews(R.id.rl_refersh);
    RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
        R.layout.refersh_white_rotate_white);
    addView(R.id.rl_refersh, remoteViews);
  }

  private void updateDate(Context context) {
    // Weekdays for today plus 3 and plus 2 index R.array.day_week directly, so the array must
    // cover every value getWeekdayAfterDays can return.
    int w3 = DateFormatTool.getWeekdayAfterDays(3);
    setTextViewText(R.id.tv_third_time, context.getResources()
        .getStringArray(R.array.day_week)[w3]);
    int w2 = DateFormatTool.getWeekdayAfterDays(2);
    setTextViewText(R.id.tv_second_time, context.getResources()
        .getStringArray(R.array.day_week)[w2]);
  }
}
