/*
 * Builds a lookup key from a weather icon code and a day flag: codes 30 to 36 and 46 are first
 * folded onto other codes, and any other code is kept as given.
 */
package com.dradenix.dorsaren.util;

public class WeatherIconToLocalMatchKey {
    public static String toLocalMatchKey(int icon, boolean isDay) {
        switch (icon) {
            case 36:
                icon = 20;
                break;
            case 35:
                icon = 29;
                break;
            case 34:
                icon = 13;
                break;
            case 33:
                icon = 3;
                break;
            case 32:
                icon = 18;
                break;
            case 31:
                icon = 1;
                break;
            case 30:
                icon = 0;
                break;
            case 46:
                icon = 45;
                break;
        }
        // Only code 99 gets no day or night suffix; for example, 33 by day becomes 3 and yields
        // "3_0", 46 at night yields "45_1", and 99 yields "99".
        return icon == 99 ? String.valueOf(icon) : String.valueOf(icon) + (isDay ? "_0" : "_1");
    }
}
