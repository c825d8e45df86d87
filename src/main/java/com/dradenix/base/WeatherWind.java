/*
 * Formats a wind speed into a string in the unit stored in preferences; the conversions below show
 * the speed is in metres per second. The unit is fixed at construction. formatWindSpeed then
 * either buckets the speed into a scale value (a Beaufort force or an entry of a string array) or
 * converts it to one decimal place. It then appends the unit's localized symbol, looked up by
 * resource id.
 */
package com.dradenix.base;

import android.content.Context;
import android.text.TextUtils;

import com.dradenix.preferences.ProcessPrefer;

public class WeatherWind {
    /**
     * Each constant pairs a string resource id for the displayed symbol with a short tag string.
     */
    public enum WIND_UNIT{
        BEAUFORT_SCALE(R.string.units_speed_beau_symbol, "beau"),
        KILOMETERS_PER_HOUR(R.string.units_speed_km_symbol, "kmh"),
        MILES_PER_HOUR(R.string.units_speed_mile_symbol, "mph"),
        METERS_PER_SECOND(R.string.units_speed_meter_symbol, "ms"),
        KNOT(R.string.units_speed_kt_symbol, "knot"),
        HK(R.string.units_speed_hk_symbol, "hk");

        private int mUnitSymbolId;
        private String mHttpTag;
        WIND_UNIT(int unitSymbolId, String httpTag){
            mUnitSymbolId = unitSymbolId;
            mHttpTag = httpTag;
        }
    }

    private double speed;
    private WIND_UNIT unit;

    public WeatherWind(double speed) {
        this.speed = speed;
        // The preference holds an enum constant name; an unknown name makes valueOf throw
        // IllegalArgumentException.
        String unitSting = new ProcessPrefer().getString(ProcessPrefer.KeyConstant.WIND_UNIT,"");
        if (!TextUtils.isEmpty(unitSting)) {
            unit = WIND_UNIT.valueOf(unitSting);
        }
        // Reached with null only when the preference is empty, so Beaufort is the default unit.
        if(unit == null){
            unit = WIND_UNIT.BEAUFORT_SCALE;
        }
    }

    public String formatWindSpeed(Context context) {
        String windBasicUnit = context.getString(unit.mUnitSymbolId);
        switch (unit) {
            case BEAUFORT_SCALE:
                int force;
                // Each branch is a half-open range in m/s, so 5.0 falls in [3.4, 5.5) and yields
                // force 3; speeds of 56.1 and above give 17.
                if (speed < 0.3f) {
                    force = 0;
                } else if(speed >= 0.3f && speed < 1.6f) {
                    force = 1;
                } else if(speed >= 1.6f && speed < 3.4f) {
                    force = 2;
                } else if(speed >= 3.4f && speed < 5.5) {
                    force = 3;
                } else if(speed >= 5.5 && speed < 8.0) {
                    force = 4;
                } else if(speed >= 8.0 && speed < 10.8f) {
                    force = 5;
                } else if(speed >= 10.8f && speed < 13.9f) {
                    force = 6;
                } else if(speed >= 13.9f && speed < 17.2f) {
                    force = 7;
                } else if(speed >= 17.2f && speed < 20.8f) {
                    force = 8;
                } else if(speed >= 20.8f && speed < 24.5) {
                    force = 9;
                } else if(speed >= 24.5 && speed < 28.5) {
                    force = 10;
                } else if(speed >= 28.5 && speed < 32.7f) {
                    force = 11;
                } else if(speed >= 32.7f && speed < 37.0) {
                    force = 12;
                } else if(speed >= 37.0 && speed < 41.5) {
                    force = 13;
                } else if(speed >= 41.5 && speed < 46.2f) {
                    force = 14;
                } else if(speed >= 46.2f && speed < 51) {
                    force = 15;
                } else if(speed >= 51 && speed < 56.1f) {
                    force = 16;
                } else if(speed >= 56.1f) {
                    force = 17;
                } else {
                    // Only reached when speed is NaN, since NaN fails every comparison above.
                    force = 0;
                }
                return force + windBasicUnit;
            case KILOMETERS_PER_HOUR:
                // Rounds to one decimal by scaling by ten, e.g. 5.0 m/s * 3.6 = 18.0, times 10 is
                // 180, back to 18.0.
                return Math.round(speed * 3.6f * 10) / 10.0f + windBasicUnit;
            case MILES_PER_HOUR:
                // Metres per second times 3600, divided by metres per mile; e.g. 10 m/s gives
                // 22.369, shown as 22.4.
                return Math.round(speed * 1 * 3600 / 1609.343994140625 * 10) / 10.0f + windBasicUnit;
            case METERS_PER_SECOND:
                return Math.round(speed * 1 * 10) / 10.0f + windBasicUnit;
            case KNOT:
                // Same method with 1852 metres per nautical mile, so 10 m/s gives 19.438, shown as
                // 19.4.
                return Math.round(speed * 1 * 3600 / 1852.000000 * 10) / 10.0f + windBasicUnit;
            case HK:
                // Buckets whole km/h into eight labels, so the array resource must hold at least
                // eight entries; e.g. 10 m/s is 36 km/h, which selects index 3.
                long kmh = Math.round(speed * 3.6f);
                String hk = null;
                String[] hkArray = context.getResources().getStringArray(R.array.wind_units_hk);
                if (kmh < 2) {
                    hk = hkArray[0];
                } else if (kmh >= 2 && kmh < 13) {
                    hk = hkArray[1];
                } else if (kmh >= 13 && kmh < 31) {
                    hk = hkArray[2];
                } else if (kmh >= 31 && kmh < 41) {
                    hk = hkArray[3];
                } else if (kmh >= 41 && kmh < 63) {
                    hk = hkArray[4];
                } else if(kmh >= 63 && kmh < 88) {
                    hk = hkArray[5];
                } else if(kmh >= 88 && kmh < 118) {
                    hk = hkArray[6];
                } else {
                    hk = hkArray[7];
                }
                return hk + windBasicUnit;
            default:
                return speed + windBasicUnit;
        }
    }
}
