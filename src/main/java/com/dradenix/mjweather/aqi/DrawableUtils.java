/*
 * Builds rounded, solid-colour GradientDrawable badges. createLevelDrawable turns an AQI level
 * into its main colour on a 30x16 dp shape with 4 dp corners.
 */
package com.dradenix.mjweather.aqi;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import androidx.annotation.ColorInt;

import com.dradenix.base.AqiValueProvider;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.Utils;

public class DrawableUtils {

    public static Drawable createLevelDrawable(int aqiLevel) {
        return createGradientDrawable(DeviceTool.dpToPx(4), DeviceTool.dpToPx(16), DeviceTool.dpToPx(30), Utils.getColor(AqiValueProvider.getAqiMainColor(aqiLevel)));
    }

    public static GradientDrawable createGradientDrawable(int radius, int height, int width, @ColorInt int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        // setSize sets the intrinsic size in width, height order, which is the reverse of this
        // method's height, width parameters.
        drawable.setSize(width, height);
        return drawable;
    }
}
