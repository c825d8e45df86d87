/*
 * Adapts one hourly AQI reading to ITrendData for the trend widget and keeps the constructor's
 * values in public fields. The getters do not all match their names: getIconRes returns position
 * and getPosition returns min, so callers receive those fields under the interface's names.
 */
package com.dradenix.mjweather.aqi.entity;

import androidx.annotation.ColorInt;

import com.dradenix.mjweather.aqi.widget.ITrendData;

public class TrendHourBean implements ITrendData {

    @ColorInt
    public int color;

    public int level;

    public int min;
    public int position;
    public long time;

    public String unit;
    public int value;

    public TrendHourBean(long time, int value, int level, @ColorInt int color, int min, String unit, int position) {
        this.time = time;
        this.value = value;
        this.level = level;
        this.color = color;
        this.min = min;
        this.unit = unit;
        this.position = position;
    }

    @Override // com.dradenix.mjweather.aqi.widget.ITrendData
    @ColorInt
    public int getColor() {
        return this.color;
    }

    @Override // com.dradenix.mjweather.aqi.widget.ITrendData
    public String getDescription() {
        // A negative value marks a missing reading and yields the fixed no-data text instead of a
        // number.
        if (this.value < 0) {
            return "暂无数据";
        }
        // The number and unit are joined with no space, e.g. value 42 with unit "ppm" gives
        // "42ppm".
        return this.value + this.unit;
    }

    @Override // com.dradenix.mjweather.aqi.widget.ITrendData
    public int getIconRes() {
        return this.position;
    }

    @Override // com.dradenix.mjweather.aqi.widget.ITrendData
    public int getLevel() {
        return this.level;
    }

    @Override // com.dradenix.mjweather.aqi.widget.ITrendData
    public int getPosition() {
        return this.min;
    }

    @Override // com.dradenix.mjweather.aqi.widget.ITrendData
    public long getTimestamp() {
        return this.time;
    }

    @Override // com.dradenix.mjweather.aqi.widget.ITrendData
    public int value() {
        return this.value;
    }
}
