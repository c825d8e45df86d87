/*
 * Binds forecast days to rows through the RecyclerAdapter base. setData keeps the full list and
 * shows it, showDays swaps in any subset, and bindHolder formats each day. Dates use one
 * SimpleDateFormat with a month/day pattern and Chinese weekday names, switched to the city's zone
 * when one is given. Temperatures are formatted in the current temperature unit.
 */
package com.dradenix.mjweather.weather.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradenix.base.WeatherDrawable;
import com.dradenix.mjweather.R;
import com.dradenix.preferences.units.UNIT_TEMP;
import com.dradenix.recyclerview.RecyclerAdapter;
import com.dradenix.recyclerview.RecyclerHolder;
import com.dradenix.weatherprovider.data.ForecastDayList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One row per forecast day: the date in the city's time zone, the day's weather icon and
 * condition, and the high and low temperature.
 */
public class Day15Adapter extends RecyclerAdapter<ForecastDayList.ForecastDay, Day15Adapter.Day15Holder> {

    /**
     * The full forecast from setData; showDays leaves it unchanged.
     */
    private List<ForecastDayList.ForecastDay> allDays = new ArrayList<>();
    /**
     * Shared by all rows, so the zone set in setData applies to every bind; SimpleDateFormat is
     * not thread-safe, so binding must stay on one thread.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd EEE", Locale.CHINA);

    public Day15Adapter(List<ForecastDayList.ForecastDay> list) {
        super(list);
    }

    static class Day15Holder extends RecyclerHolder {
        final TextView dateView;
        final ImageView iconView;
        final TextView conditionView;
        final TextView tempView;

        Day15Holder(View itemView, RecyclerAdapter adapter) {
            super(itemView, adapter);
            dateView = itemView.findViewById(R.id.day15_date);
            iconView = itemView.findViewById(R.id.day15_icon);
            conditionView = itemView.findViewById(R.id.day15_condition);
            tempView = itemView.findViewById(R.id.day15_temp);
        }
    }

    /**
     * The whole forecast, shown from its first day; the sun times are not needed for days.
     */
    public void setData(List<ForecastDayList.ForecastDay> forecastDays, TimeZone zone, long sunriseTime, long sunsetTime) {
        // A null zone keeps the previous zone, which is the device default at first.
        if (zone != null) {
            dateFormat.setTimeZone(zone);
        }
        // A null list becomes an empty one, so the adapter never holds null.
        allDays = forecastDays == null ? new ArrayList<>() : forecastDays;
        updateData(allDays);
    }

    /**
     * Shows one page of days.
     */
    public void showDays(List<ForecastDayList.ForecastDay> days) {
        updateData(days);
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.item_day15;
    }

    @Override
    protected Day15Holder createHolder(View view, int viewType) {
        return new Day15Holder(view, this);
    }

    @Override
    protected void bindHolder(Day15Holder holder, int position, ForecastDayList.ForecastDay item) {
        // A null holder or day leaves the row as it was.
        if (holder == null || item == null) {
            return;
        }
        // Renders as the month and day, for example 03/08, followed by the Chinese weekday name in
        // the set zone.
        holder.dateView.setText(dateFormat.format(item.mPredictDate));
        // The icon follows the daytime weather code, as does the condition text below.
        holder.iconView.setImageResource(new WeatherDrawable(item.mIconDay).getDrawableId(true));
        holder.conditionView.setText(item.mConditionDay);
        // Example: if the unit helper returns 30 and 22, the row shows 30°/22°.
        holder.tempView.setText(UNIT_TEMP.getValueStringByCurrentUnitTemp(item.mTemperatureHigh, false) + "°/"
                + UNIT_TEMP.getValueStringByCurrentUnitTemp(item.mTemperatureLow, false) + "°");
    }
}
