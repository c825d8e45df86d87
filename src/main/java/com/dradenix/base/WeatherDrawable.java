/*
 * Maps an integer weather code to a small icon resource, with night icons for some codes.
 * drawableIdOf is a static shortcut that wraps the code in an instance.
 */
package com.dradenix.base;

public class WeatherDrawable {
    private int code;

    public WeatherDrawable(int c) {
        code = c;
    }

    public static int drawableIdOf(int code, boolean isDay) {
        WeatherDrawable drawable = new WeatherDrawable(code);
        return drawable.getDrawableId(isDay);
    }

    public int getDrawableId(boolean isDaytime) {
        // Codes 0, 1, 3, 13 and 18 switch on isDaytime, and codes 30 to 34 return the same day and
        // night pair as one of them. So the icon depends on the flag, not on which code of the
        // pair arrives: 32 gives w18 by day and w32 at night, as 18 does.
        switch (code) {
            case 0:
                return isDaytime ? R.drawable.w0 : R.drawable.w30;

            case 1:
                return isDaytime ? R.drawable.w1 : R.drawable.w31;

            case 2:
                return R.drawable.w2;

            case 3:
                return isDaytime ? R.drawable.w3 : R.drawable.w33;

            case 4:
                return R.drawable.w4;

            case 5:
                return R.drawable.w5;

            case 6:
                return R.drawable.w6;

            case 7:
                return R.drawable.w7;

            case 8:
                return R.drawable.w8;

            case 9:
                return R.drawable.w9;

            // Some codes share an icon: 10 with 11, 20 with 36, and 45 with 46.
            case 10:
            case 11:
                return R.drawable.w10;

            case 13:
                return isDaytime ? R.drawable.w13 : R.drawable.w34;

            case 14:
                return R.drawable.w14;

            case 15:
                return R.drawable.w15;

            case 16:
                return R.drawable.w16;

            case 17:
                return R.drawable.w17;

            case 18:
                return isDaytime ? R.drawable.w18 : R.drawable.w32;

            case 19:
                return R.drawable.w19;

            case 20:
            case 36:
                return R.drawable.w20;

            case 21:
                return R.drawable.w21;

            case 29:
                return R.drawable.w29;

            case 30:
                return isDaytime ? R.drawable.w0 : R.drawable.w30;

            case 31:
                return isDaytime ? R.drawable.w1 : R.drawable.w31;

            case 32:
                return isDaytime ? R.drawable.w18 : R.drawable.w32;

            case 33:
                return isDaytime ? R.drawable.w3 : R.drawable.w33;

            case 34:
                return isDaytime ? R.drawable.w13 : R.drawable.w34;

            case 35:
                return R.drawable.w35;

            case 45:
            case 46:
                return R.drawable.w45;

            // Every other code, such as 12, 22 to 28 and 37 to 44, falls back to the na icon.
            default:
                return R.drawable.na;
        }
    }
}
