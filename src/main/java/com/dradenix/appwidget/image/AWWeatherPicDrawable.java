/*
 * Loads the weather icon bitmap for one skin picture slot. The slot's draw type picks an icon. The
 * current-condition types use the current condition icon, in its day or night form depending on
 * whether now falls between sunrise and sunset. The forecast day and night types use the day or
 * night icon of a forecast entry. getForecastDay adds the instance's dayOffset to a fixed index
 * from 0 to 4. The chosen drawable resource id is then loaded synchronously through Picasso.
 */
package com.dradenix.appwidget.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.dradenix.appwidget.skin.SkinInfo;
import com.dradenix.base.WeatherDrawable;
import com.dradenix.tool.DateFormatTool;
import com.dradenix.weatherprovider.data.Condition;
import com.dradenix.weatherprovider.data.ForecastDayList;
import com.dradenix.weatherprovider.data.Weather;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.List;

public class AWWeatherPicDrawable {
    /**
     * Skin picture descriptor; only its mDrawType is read here, to choose which icon to load.
     */
    private SkinInfo.DrawPicture drawPicture;
    /**
     * Added to every forecast index. For example, an offset of 1 makes a DAY_1 slot read list
     * index 1 instead of 0.
     */
    private final int dayOffset;

    AWWeatherPicDrawable(SkinInfo.DrawPicture drawPicture, int dayOffset) {
        this.drawPicture = drawPicture;
        this.dayOffset = dayOffset;
    }

    // Falls back to the first forecast day when the offset index is out of range
    private ForecastDayList.ForecastDay getForecastDay(Weather weather, int dayIndex) {
        List<ForecastDayList.ForecastDay> list = weather.mDetail.mForecastDayList.mForecastDay;
        // Example: dayIndex 4 with dayOffset 2 gives index 6. With a five-entry list that is out
        // of range, so entry 0 is returned, not the last one. A negative offset below -dayIndex
        // also lands on entry 0.
        int index = dayIndex + dayOffset;
        if (index < list.size() && index >= 0) {
            return list.get(index);
        }
        // An empty forecast list makes this get(0) throw IndexOutOfBoundsException.
        return list.get(0);
    }

    /**
     * Maps the draw type to a drawable resource id, then blocks on Picasso's get() for the bitmap.
     * A load failure is passed to the caller as IOException.
     */
    protected Bitmap loadWeatherIcon(Context context, Weather weather) throws IOException {

        WeatherDrawable wd;

        // Stays 0 when the draw type matches none of the cases below, and that 0 is still passed
        // to Picasso.
        int resId = 0;

        switch (drawPicture.mDrawType) {
            // All current variants and the 00-12 and 12-24 variants share the current condition
            // icon. Only the day/night flag, computed from the current time against that day's
            // sunrise and sunset, changes the drawable.
            case ICON_CURRENT:
            case ICON1_CURRENT:
            case ICON2_CURRENT:
            case ICON_FORECAST_00_12:
            case ICON_FORECAST_12_24:
            case ICON1_FORECAST_00_12:
            case ICON1_FORECAST_12_24:
            case ICON2_FORECAST_00_12:
            case ICON2_FORECAST_12_24:
                Condition condition = weather.mDetail.mCondition;
                boolean daytime = DateFormatTool.isInRange(condition.mSunRise, condition.mSunSet, System.currentTimeMillis());
                wd = new WeatherDrawable(weather.mDetail.mCondition.mIcon);
                resId = wd.getDrawableId(daytime);
                break;

            // DAY_N slots read forecast index N-1 (before dayOffset), use mIconDay and always
            // request the daytime drawable, whatever the time is now.
            case ICON_FORECAST_DAY_1:
            case ICON1_FORECAST_DAY_1:
            case ICON2_FORECAST_DAY_1:
                ForecastDayList.ForecastDay forecast = getForecastDay(weather, 0);
                wd = new WeatherDrawable(forecast.mIconDay);
                resId = wd.getDrawableId(true);
                break;

            case ICON_FORECAST_DAY_2:
            case ICON1_FORECAST_DAY_2:
            case ICON2_FORECAST_DAY_2:
                forecast = getForecastDay(weather, 1);
                wd = new WeatherDrawable(forecast.mIconDay);
                resId = wd.getDrawableId(true);
                break;

            case ICON_FORECAST_DAY_3:
            case ICON1_FORECAST_DAY_3:
            case ICON2_FORECAST_DAY_3:
                forecast = getForecastDay(weather, 2);
                wd = new WeatherDrawable(forecast.mIconDay);
                resId = wd.getDrawableId(true);
                break;

            case ICON_FORECAST_DAY_4:
            case ICON1_FORECAST_DAY_4:
            case ICON2_FORECAST_DAY_4:
                forecast = getForecastDay(weather, 3);
                wd = new WeatherDrawable(forecast.mIconDay);
                resId = wd.getDrawableId(true);
                break;

            case ICON_FORECAST_DAY_5:
            case ICON1_FORECAST_DAY_5:
            case ICON2_FORECAST_DAY_5:
                forecast = getForecastDay(weather, 4);
                wd = new WeatherDrawable(forecast.mIconDay);
                resId = wd.getDrawableId(true);
                break;

            // NIGHT_N slots read the same index as DAY_N but use mIconNight, and always request
            // the night drawable.
            case ICON_FORECAST_NIGHT_1:
            case ICON1_FORECAST_NIGHT_1:
            case ICON2_FORECAST_NIGHT_1:
                forecast = getForecastDay(weather, 0);
                wd = new WeatherDrawable(forecast.mIconNight);
                resId = wd.getDrawableId(false);
                break;

            case ICON_FORECAST_NIGHT_2:
            case ICON1_FORECAST_NIGHT_2:
            case ICON2_FORECAST_NIGHT_2:
                forecast = getForecastDay(weather, 1);
                wd = new WeatherDrawable(forecast.mIconNight);
                resId = wd.getDrawableId(false);
                break;

            case ICON_FORECAST_NIGHT_3:
            case ICON1_FORECAST_NIGHT_3:
            case ICON2_FORECAST_NIGHT_3:
                forecast = getForecastDay(weather, 2);
                wd = new WeatherDrawable(forecast.mIconNight);
                resId = wd.getDrawableId(false);
                break;

            case ICON_FORECAST_NIGHT_4:
            case ICON1_FORECAST_NIGHT_4:
            case ICON2_FORECAST_NIGHT_4:
                forecast = getForecastDay(weather, 3);
                wd = new WeatherDrawable(forecast.mIconNight);
                resId = wd.getDrawableId(false);
                break;

            case ICON_FORECAST_NIGHT_5:
            case ICON1_FORECAST_NIGHT_5:
            case ICON2_FORECAST_NIGHT_5:
                forecast = getForecastDay(weather, 4);
                wd = new WeatherDrawable(forecast.mIconNight);
                resId = wd.getDrawableId(false);
                break;

        }

        return Picasso.with(context).load(resId).get();

    }


}
