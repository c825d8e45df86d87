/*
 * Read-only data for one point of a trend chart: value, timestamp, position, description, icon,
 * colour and level.
 */
package com.dradenix.mjweather.aqi.widget;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;

public interface ITrendData {
    String getDescription();

    int value();
    long getTimestamp();
    int getPosition();
    @DrawableRes
    int getIconRes();
    @ColorInt
    int getColor();
    int getLevel();
}
