/*
 * Maps an integer weather code to a large icon from the ww set, with the same day and night pairs
 * as WeatherDrawable. Code 21 has no case here and gets the default icon.
 */
package com.dradenix.base;

public class WeatherDrawableBig {
    private int code;

    public WeatherDrawableBig(int c) {
        code = c;
    }

    public int getDrawableId(boolean isDaytime) {
        // Night icons exist only for codes 0, 1, 3, 13 and 18. Codes 30 to 34 reuse those pairs,
        // so 33 gives ww3 by day and ww33 at night.
        switch (code) {
            case 0:
                return isDaytime ? R.drawable.ww0 : R.drawable.ww30;

            case 1:
                return isDaytime ? R.drawable.ww1 : R.drawable.ww31;

            case 2:
                return R.drawable.ww2;

            case 3:
                return isDaytime ? R.drawable.ww3 : R.drawable.ww33;

            case 4:
                return R.drawable.ww4;

            case 5:
                return R.drawable.ww5;

            case 6:
                return R.drawable.ww6;

            case 7:
                return R.drawable.ww7;

            case 8:
                return R.drawable.ww8;

            case 9:
                return R.drawable.ww9;

            case 10:
            case 11:
                return R.drawable.ww10;

            case 13:
                return isDaytime ? R.drawable.ww13 : R.drawable.ww34;

            case 14:
                return R.drawable.ww14;

            case 15:
                return R.drawable.ww15;

            case 16:
                return R.drawable.ww16;

            case 17:
                return R.drawable.ww17;

            case 18:
                return isDaytime ? R.drawable.ww18 : R.drawable.ww32;

            case 19:
                return R.drawable.ww19;

            case 20:
                return R.drawable.ww20;

            case 29:
                return R.drawable.ww29;

            case 30:
                return isDaytime ? R.drawable.ww0 : R.drawable.ww30;

            case 31:
                return isDaytime ? R.drawable.ww1 : R.drawable.ww31;

            case 32:
                return isDaytime ? R.drawable.ww18 : R.drawable.ww32;

            case 33:
                return isDaytime ? R.drawable.ww3 : R.drawable.ww33;

            case 34:
                return isDaytime ? R.drawable.ww13 : R.drawable.ww34;

            case 35:
                return R.drawable.ww35;

            // Code 36 shares the icon of code 20.
            case 36:
                return R.drawable.ww20;

            case 45:
            case 46:
                return R.drawable.ww45;

            // Unlisted codes, among them 12, 21 and 22 to 28, get the wna icon.
            default:
                return R.drawable.wna;
        }
    }
}
