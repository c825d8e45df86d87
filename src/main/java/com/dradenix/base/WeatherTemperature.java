/*
 * Holds one temperature in both Celsius and Fahrenheit and returns whichever the stored unit
 * preference selects, re-reading the preference on every call.
 */
package com.dradenix.base;

import android.text.TextUtils;

import com.dradenix.preferences.ProcessPrefer;

public class WeatherTemperature {
    private int celsius;
    private int fahrenheit;
    public WeatherTemperature(int celsius) {
        this.celsius = celsius;
        // Rounded once here, e.g. 25 gives 1.8*25+32 = 77.
        this.fahrenheit = Math.round(1.8f * celsius + 32f);
    }

    private String getTemperatureUnit() {
        return new ProcessPrefer().getString(ProcessPrefer.KeyConstant.KEY_UNIT_TEMPERATURE, "");
    }

    public int getTemperature() {
        String tempUnit = getTemperatureUnit();
        // An empty preference or "CENTIGRADE" selects Celsius; any other value selects Fahrenheit.
        if (TextUtils.isEmpty(tempUnit) || "CENTIGRADE".equals(tempUnit)) {
            return celsius;
        } else {
            return fahrenheit;
        }
    }
}
