/*
 * Builds a ColorStateList whose pressed and disabled entries are the given colour with its alpha
 * halved and RGB kept.
 */
package com.dradenix.tool.drawable;

import android.content.res.ColorStateList;

/**
 * Text colours that fade to half when pressed and when disabled.
 */
public class MJStateColor {

    public static ColorStateList createStateColor(int color) {
        // The unsigned shift reads alpha without sign extension: 0xFF336699 gives 255, halved to
        // 127, so the result is 0x7F336699.
        int faded = (((color >>> 24) / 2) << 24) | (color & 0x00FFFFFF);
        // The empty state set goes last because the first matching entry wins.
        return new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{-android.R.attr.state_enabled},
                new int[]{}
        }, new int[]{faded, faded, color});
    }

    public static ColorStateList getColorStateList(int color) {
        return createStateColor(color);
    }

    public static ColorStateList createPressedColor(int color) {
        return createStateColor(color);
    }

    public static ColorStateList fromColor(int color) {
        return createStateColor(color);
    }
}
