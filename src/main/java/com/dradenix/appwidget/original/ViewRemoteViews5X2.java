/*
 * Fills the 5x2 widget's RemoteViews from the current weather: the city, the current condition and
 * temperature, today's low/high, three further forecast days, the lunar day, the weekday and a
 * background image. updateView drives the work. It fetches the weather and asks checkData whether
 * it is usable, then writes the weather fields. It finishes with updateDate and
 * updateBackgraoundLayer unless it returned early on an incomplete Detail. setHotspotAction wires
 * five click areas to HotSpotService intents tagged with widget size 52. When no current weather
 * exists, all five areas get the single COVER action.
 */
package com.dradenix.appwidget.original;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dradenix.appwidget.R;
import com.dradenix.appwidget.WeatherRepeater;
import com.dradenix.appwidget.core.AWPrefer;
import com.dradenix.appwidget.hotspot.EHotspotPosition;
import com.dradenix.appwidget.service.HotSpotService;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.base.LunarCalendar;
import com.dradenix.base.WeatherDrawable;
import com.dradenix.base.WeatherTemperature;
import com.dradenix.mjweather.CMojiWidget5x2;
import com.dradenix.tool.DateFormatTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.weatherprovider.data.Condition;
import com.dradenix.weatherprovider.data.Detail;
import com.dradenix.weatherprovider.data.ForecastDayList;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherProvider;

import java.util.Date;
import java.util.List;

public class ViewRemoteViews5X2 extends ViewRemoteViews {
    public ViewRemoteViews5X2(Context context) {
        // Hands the base class this widget's layout and the CMojiWidget5x2 provider class these
        // views belong to.
        super(context, R.layout.widget5x2_view, CMojiWidget5x2.class);
    }

    /**
     * Writes the current condition text, the temperature with a degree sign, and the icon for the
     * day or night variant chosen by isDay. The caller has already checked that the condition is
     * not null.
     */
    private void updateCondition(Condition condition, boolean isDay) {
        setTextViewText(R.id.tv_widget_weather, condition.mCondition);

        WeatherTemperature temp = new WeatherTemperature(condition.mTemperature);
        setTextViewText(R.id.tv_widget_temp, temp.getTemperature() + "\u00B0");

        WeatherDrawable weatherDrawable = new WeatherDrawable(condition.mIcon);
        setImageViewResource(R.id.iv_widget_icon, weatherDrawable.getDrawableId(isDay));
    }

    /**
     * Writes the lunar day and the weekday name. The value from getCurrentWeekday is used directly
     * as an index into the day_week array, so that array must cover every index it can return.
     */
    private void updateDate(Context context) {
        LunarCalendar lunar = new LunarCalendar();
        String lunarDay = lunar.getLunarDay();
        setTextViewText(R.id.tv_widget_china_month, lunarDay);
        int dayOfWeekIndex = DateFormatTool.getCurrentWeekday();
        String[] dayofWeeks = context.getResources().getStringArray(R.array.day_week);
        setTextViewText(R.id.tv_widget_week, dayofWeeks[dayOfWeekIndex]);
    }

    @Override
    public void setHotspotAction(Context context) {
        MJLogger.debug(getClass().getSimpleName(), "setHotspotAction");
        String packageName = context.getPackageName();
        // The weather is read here only to pick the click actions; none of its fields are shown.
        Weather weather = new WeatherRepeater().getCurrentWeather();
        final Intent intentLeft = new Intent(context, HotSpotService.class);
        final Intent intentRight = new Intent(context, HotSpotService.class);
        final Intent intentBottomLeft = new Intent(context, HotSpotService.class);
        final Intent intentBottomMid = new Intent(context, HotSpotService.class);
        final Intent intentBottomRight = new Intent(context, HotSpotService.class);
        // Every intent carries the same size tag, 52, which is also the value passed to
        // getSupportPendingIntent below.
        intentLeft.putExtra("widgetsize", 52);
        intentRight.putExtra("widgetsize", 52);
        intentBottomLeft.putExtra("widgetsize", 52);
        intentBottomRight.putExtra("widgetsize", 52);
        intentBottomMid.putExtra("widgetsize", 52);
        // With weather, each area gets its own position action. Without it, all five share COVER,
        // so a tap anywhere takes the same path.
        if (weather != null) {
            intentLeft.setAction(packageName + EHotspotPosition.LEFT.mActionSuffix);
            intentRight.setAction(packageName + EHotspotPosition.RIGHT.mActionSuffix);
            intentBottomLeft.setAction(packageName + EHotspotPosition.BOTTOM_LEFT.mActionSuffix);
            intentBottomMid.setAction(packageName + EHotspotPosition.BOTTOM_MID.mActionSuffix);
            intentBottomRight.setAction(packageName + EHotspotPosition.BOTTOM_RIGHT.mActionSuffix);
        } else {
            intentLeft.setAction(packageName + EHotspotPosition.COVER.mActionSuffix);
            intentRight.setAction(packageName + EHotspotPosition.COVER.mActionSuffix);
            intentBottomLeft.setAction(packageName + EHotspotPosition.COVER.mActionSuffix);
            intentBottomMid.setAction(packageName + EHotspotPosition.COVER.mActionSuffix);
            intentBottomRight.setAction(packageName + EHotspotPosition.COVER.mActionSuffix);
        }
        // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take these intents' extras
        // instead of keeping stale ones.
        setOnClickPendingIntent(R.id.leftHotspot, getSupportPendingIntent(context, 52, intentLeft, PendingIntent.FLAG_UPDATE_CURRENT));
        setOnClickPendingIntent(R.id.rightHotspot, getSupportPendingIntent(context, 52, intentRight, PendingIntent.FLAG_UPDATE_CURRENT));
        setOnClickPendingIntent(R.id.bottomLeftHotspot, getSupportPendingIntent(context, 52, intentBottomLeft, PendingIntent.FLAG_UPDATE_CURRENT));
        setOnClickPendingIntent(R.id.bottomMidHotspot, getSupportPendingIntent(context, 52, intentBottomMid, PendingIntent.FLAG_UPDATE_CURRENT));
        setOnClickPendingIntent(R.id.bottomRightHotspot, getSupportPendingIntent(context, 52, intentBottomRight, PendingIntent.FLAG_UPDATE_CURRENT));

    }

    @Override
    protected void updateBackgraoundLayer(Context context) {
        // Defaults to day, so in mode 0 the day background shows when the weather or its Detail is
        // missing.
        boolean isDay = true;
        // Mode 0 picks a day or night image, mode 1 a fixed image, and any other value leaves the
        // background image as it was.
        final int kind = new AWPrefer(context).getWidgetUseBackOrg();
        switch (kind) {
            case 0:
                final Weather weather = WeatherProvider.getInstance().getWeather(MJAreaManager.getCurrentArea());
                if (null != weather && null != weather.mDetail) {
                    // Day or night here comes from Detail.isDay(), not from the sunrise/sunset
                    // range that updateView uses for the icon.
                    isDay = weather.mDetail.isDay();
                }
                if (isDay) {
                    setImageViewResource(R.id.iv_widget_bg, R.drawable.org3_widgetback1);
                } else {
                    setImageViewResource(R.id.iv_widget_bg, R.drawable.org3_widgetback2);
                }
                break;
            case 1:
                setImageViewResource(R.id.iv_widget_bg, R.drawable.org3_widgetback3);
                break;
            default:
                break;
        }
    }

    @Override
    public void updateView(Context context) {
        WeatherRepeater repeater = new WeatherRepeater();
        Weather weather = repeater.getCurrentWeather();
        // When the check fails, only the date and the background are refreshed below.
        boolean checkState = checkData(context, weather);
        if (checkState) {
            boolean isLocated = weather.isLocation();
            if (isLocated) {
                setViewVisibility(R.id.iv_widget_location, View.VISIBLE);
            } else {
                setViewVisibility(R.id.iv_widget_location, View.GONE);
            }
            final Detail detail = weather.mDetail;
            // This early return also skips updateDate and updateBackgraoundLayer, so the date and
            // the background keep their previous state.
            if (detail == null || detail.mCondition == null || detail.mForecastDayList == null) {
                return;
            }
            WeatherTemperature weatherTemperature;
            setTextViewText(R.id.tv_widget_city, detail.mCityName);
            Condition condition = detail.mCondition;
            long currentTime = System.currentTimeMillis();
            long sunRiseTime = condition.mSunRise;
            long sunSetTime = condition.mSunSet;
            // It is day when the current time falls inside the range from sunrise to sunset given
            // by the condition.
            boolean isDay = DateFormatTool.isInRange(sunRiseTime, sunSetTime, currentTime);
            updateCondition(condition, isDay);
            List<ForecastDayList.ForecastDay> forecastDays = weather.mDetail.mForecastDayList.mForecastDay;
            if (forecastDays != null && !forecastDays.isEmpty()) {
                int forecastSize = forecastDays.size();
                ForecastDayList.ForecastDay fday = null;
                // Stays 0 if no entry matches today, so the first entry is then treated as today.
                // Example: entries dated 3/4, 3/5, 3/6, 3/7, 3/8 with today 3/5 give todayIndex 1;
                // tomorrow is then index 2, and indexes 3 and 4 fill the next two slots.
                int todayIndex = 0;
                for (int i = 0; i < forecastDays.size(); i++) {
                    fday = forecastDays.get(i);
                    if (fday == null) {
                        continue;
                    }
                    // Dates are compared only as month/day strings, so the year plays no part in
                    // the match.
                    final String today = DateFormatTool.formatTime(System.currentTimeMillis(), "M/d");
                    //获取预测日期对应得日子
                    final String preditDate = DateFormatTool.formatDate(new Date(fday.mPredictDate),
                            "M/d");
                    if (today.equals(preditDate)) {
                        todayIndex = i;
                        break;
                    }
                }
                if (forecastSize > todayIndex) {
                    fday = forecastDays.get(todayIndex);
                    WeatherTemperature weathertemp = new WeatherTemperature(fday.mTemperatureLow);
                    WeatherTemperature weathertemp2 = new WeatherTemperature(fday.mTemperatureHigh);
                    setTextViewText(R.id.tv_widget_temp_low_high0, weathertemp.getTemperature() + "°/" + weathertemp2.getTemperature() + "\u00B0");
                }
                // Each following slot is filled only if the list reaches that index. A missing
                // slot keeps whatever the views already showed.
                int dayIndex = todayIndex + 1;
                if (forecastSize > dayIndex) {
                    fday = forecastDays.get(dayIndex);
                    weatherTemperature = new WeatherTemperature(fday.mTemperatureLow);
                    WeatherTemperature weathertemp2 = new WeatherTemperature(fday.mTemperatureHigh);
                    setTextViewText(R.id.tv_widget_temp_low_high1, weatherTemperature.getTemperature() + "°/" + weathertemp2.getTemperature() + "\u00B0");
                    WeatherDrawable weatherDrawable =
                            new WeatherDrawable(fday.mIconDay);
                    // Forecast days always use the daytime icon, whatever the time now.
                    setImageViewResource(R.id.iv_widget_icon1, weatherDrawable.getDrawableId(true));
                    // The first slot is labelled with the fixed "tomorrow" string, not a weekday
                    // name.
                    setTextViewText(R.id.tv_widget_time1, context.getString(R.string.tomorrow));
                }
                dayIndex = dayIndex + 1;
                if (forecastSize > dayIndex) {
                    fday = forecastDays.get(dayIndex);
                    weatherTemperature = new WeatherTemperature(fday.mTemperatureLow);
                    WeatherTemperature weathertemp2 = new WeatherTemperature(fday.mTemperatureHigh);
                    setTextViewText(R.id.tv_widget_temp_low_high2, weatherTemperature.getTemperature() + "°/" + weathertemp2.getTemperature() + "\u00B0");
                    WeatherDrawable weatherDrawable =
                            new WeatherDrawable(fday.mIconDay);
                    setImageViewResource(R.id.iv_widget_icon2, weatherDrawable.getDrawableId(true));
                    // The label is counted two days from today's date, not taken from this entry's
                    // mPredictDate. It matches only when todayIndex found today's entry.
                    int afterDayOfWeekIndex = DateFormatTool.getWeekdayAfterDays(2);
                    String[] dayofWeeks = context.getResources().getStringArray(R.array.day_week);
                    String dayofWeek = dayofWeeks[afterDayOfWeekIndex];

                    setTextViewText(R.id.tv_widget_time2,
                            dayofWeek);
                }
                dayIndex = dayIndex + 1;
                if (forecastSize > dayIndex) {
                    fday = forecastDays.get(dayIndex);
                    weatherTemperature = new WeatherTemperature(fday.mTemperatureLow);
                    WeatherTemperature weathertemp2 = new WeatherTemperature(fday.mTemperatureHigh);
                    setTextViewText(R.id.tv_widget_temp_low_high3, weatherTemperature.getTemperature() + "°/" + weathertemp2.getTemperature() + "\u00B0");
                    WeatherDrawable weatherDrawable =
                            new WeatherDrawable(fday.mIconDay);
                    setImageViewResource(R.id.iv_widget_icon3, weatherDrawable.getDrawableId(true));

                    // Labelled three days from today, the same way as the previous slot.
                    int afterDayOfWeekIndex = DateFormatTool.getWeekdayAfterDays(3);
                    String[] dayofWeeks = context.getResources().getStringArray(R.array.day_week);
                    String dayofWeek = dayofWeeks[afterDayOfWeekIndex];

                    setTextViewText(R.id.tv_widget_time3,
                            dayofWeek);
                }
            } else {
                // With no forecast list, only the city and the current condition are updated
                // before the date and the background.
                MJLogger.info("ViewRemoteViews5X2", "this city not have forecast weather");
            }
        }
        updateDate(context);
        updateBackgraoundLayer(context);
    }

}
