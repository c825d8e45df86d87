/*
 * Binds allergy forecast cells in a horizontal RecyclerView. Mode 0 shows daily cells from
 * WeekForecast items, and any other mode shows hourly cells from HourForecast items. Each cell
 * shows the allergy level and icon from AllergyHelper, plus wind and temperature taken from the
 * area's Weather, which is fetched once in the constructor and stays null when no area is given.
 * setData swaps the items, mode and hour offset without notifying the adapter, and the casts in
 * onBindViewHolder need the items to match the mode.
 */
package com.dradenix.mjallergy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.allergy.bean.AllergyMainBean;
import com.dradenix.mjallergy.AllergyHelper;
import com.dradenix.preferences.units.UNIT_SPEED;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DateFormatTool;
import com.dradenix.tool.DeviceTool;
import com.dradenix.weatherprovider.data.ForecastDayList;
import com.dradenix.weatherprovider.data.ForecastHourList;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherProvider;

import java.io.Serializable;
import java.util.List;

import pad.aqi.cnemc.com.mjallergymodule.R;

/**
 * 过敏指数horizontal recycler view
 */
public class OneItemForcastAdapter extends RecyclerView.Adapter<OneItemForcastAdapter.AllergyViewHolder> {

    private List<? extends Serializable> items;
    /**
     * Read once when the adapter is built, and used to share the width among a few cells.
     */
    private int screenWidth = DeviceTool.getScreenWidth();
    /**
     * Null when no area was given; wind, temperature and the hourly condition are then left unset.
     */
    private Weather weather;
    /**
     * 0 selects daily items; any other value selects hourly items.
     */
    private int forecastMode = 0;
    //逐小时天气数据的起始读取位置，每一项后移3
    private int hourOffset;

    public OneItemForcastAdapter(Context context, List<? extends Serializable> items, AreaInfo areaInfo) {
        this.items = items;
        if (areaInfo != null) {
            weather = WeatherProvider.getInstance().getWeather(areaInfo);
        }
    }

    @Override
    public AllergyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_one_day_forcast, parent, false);
        return new AllergyViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(AllergyViewHolder holder, int position) {
        // Up to five cells split the screen, so a 1080px width with 4 items gives 270px each. More
        // cells, or none, use a fixed 65dp, which also keeps the division from seeing zero.
        if (items.isEmpty() || items.size() > 5) {
            //数据较多时宽度固定65dp
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.width = DeviceTool.dpToPx(65.0F);
            holder.itemView.setLayoutParams(layoutParams);
        } else {
            //数据较少时均分屏幕宽度
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.width = screenWidth / items.size();
            holder.itemView.setLayoutParams(layoutParams);
        }

        if (forecastMode == 0) {
            //逐日数据
            AllergyMainBean.WeekForecast forecast = (AllergyMainBean.WeekForecast) items.get(position);
            // pub_time is in seconds, so it is multiplied by 1000 for the millisecond-based
            // formatters.
            holder.timeView.setText(AllergyHelper.getWeekName(forecast.pub_time * 1000L));
            holder.dateView.setText(DateFormatTool.formatTime(forecast.pub_time * 1000L, "M/d"));
            holder.statusTextView.setText(AllergyHelper.getAllergyLevelName(forecast.incident));
            holder.iconView.setImageDrawable(ContextCompat.getDrawable(AppDelegate.getAppContext(), AllergyHelper.getAllergyIconRes(forecast.incident)));

            // Day weather is read at position + 3, so it is shown only while that index is inside
            // the list.
            if (weather != null && weather.mDetail.mForecastDayList.mForecastDay != null && weather.mDetail.mForecastDayList.mForecastDay.size() > 7
                    && position + 3 < weather.mDetail.mForecastDayList.mForecastDay.size()) {
                //风力、气温数据的index位置偏移+3
                ForecastDayList.ForecastDay day = weather.mDetail.mForecastDayList.mForecastDay.get(position + 3);
                // The day or night wind level is picked from the weather's current isDay state.
                if (weather.mDetail.isDay()) {
                    holder.windView.setText(day.mWindLevelDay + "级");
                } else {
                    holder.windView.setText(day.mWindLevelNight + "级");
                }
                holder.temperatureView.setText(day.mTemperatureLow + "°/" + day.mTemperatureHigh + "°");
            }
        } else {
            //逐小时数据
            AllergyMainBean.HourForecast forecast = (AllergyMainBean.HourForecast) items.get(position);
            holder.timeView.setText(DateFormatTool.formatTime(forecast.pub_time * 1000L, "HH:mm"));
            holder.statusTextView.setText(AllergyHelper.getAllergyLevelName(forecast.incident));
            holder.iconView.setImageDrawable(ContextCompat.getDrawable(AppDelegate.getAppContext(), AllergyHelper.getAllergyIconRes(forecast.incident)));

            // A new hour is taken only while the item's hour index is inside the list. Past the end the cell
            // keeps whatever text its recycled holder had.
            if (weather != null && weather.mDetail.mForecastHourList.mForecastHour != null && weather.mDetail.mForecastHourList.mForecastHour.size() > 0) {
                // Each cell is three hours further on; for example, with hourOffset 2, position 4
                // reads hour 14.
                int hourIndex = hourOffset + position * 3;
                if (hourIndex < weather.mDetail.mForecastHourList.mForecastHour.size()) {
                    ForecastHourList.ForecastHour hour = weather.mDetail.mForecastHourList.mForecastHour.get(hourIndex);
                    holder.dateView.setText(hour.mCondition);
                    //km/h转换为m/s
                    holder.windView.setText(UNIT_SPEED.getCurSpeedStrFromMeterPerSecond(hour.mWindSpeed / 3.6F, true));
                    holder.temperatureView.setText(hour.mTemperature + "°");
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Only stores the values; rows already bound show them only after the adapter is told to
     * refresh.
     */
    public void setData(List<? extends Serializable> items, int forecastMode, int hourOffset) {
        this.items = items;
        this.forecastMode = forecastMode;
        this.hourOffset = hourOffset;
    }

    class AllergyViewHolder extends RecyclerView.ViewHolder {

        private TextView timeView, dateView, statusTextView, windView, temperatureView;
        private ImageView iconView;

        /**
         * Looks up the six cell views once per holder, so binding only sets their content.
         */
        private AllergyViewHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.current_item_text1);
            dateView = (TextView) itemView.findViewById(R.id.current_item_text2);
            iconView = (ImageView) itemView.findViewById(R.id.current_item_status_icon);
            statusTextView = (TextView) itemView.findViewById(R.id.current_item_status_text);
            windView = (TextView) itemView.findViewById(R.id.current_item_status_wind);
            temperatureView = (TextView) itemView.findViewById(R.id.current_item_status_temperature);
        }
    }
}
