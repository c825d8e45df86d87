/*
 * Maps a storm level code to a localized label and a display color, formats a timestamp as
 * day-and-hour text, and appends localized units to pressure, speed and wind values. The two level
 * methods follow one rule: an empty, null or unrecognised code falls back to the first level's
 * label and color, so each always returns a value. Labels and units come from the Context given to
 * the constructor, while formatTime takes its locale from the application-wide context instead.
 */
package com.dradenix.mjweather.typhoon.presenter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.dradenix.mjweather.typhoon.R;
import com.dradenix.tool.AppDelegate;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TyphoonDataPresenter {

    /**
     * Used to resolve every string resource; it is held for as long as the presenter lives.
     */
    private Context context;

    public TyphoonDataPresenter(Context context) {
        this.context = context;
    }

    /**
     * The six known codes map, in order TD to SuperTY, onto typhoon_level_1 to typhoon_level_6.
     * Matching is case-sensitive, so "ty" falls back to level 1.
     */
    public String getTyphoonLevelText(String level) {
        if (TextUtils.isEmpty(level)) {
            return context.getString(R.string.typhoon_level_1);
        }
        switch (level) {
            case "TD":
                return context.getString(R.string.typhoon_level_1);
            case "TS":
                return context.getString(R.string.typhoon_level_2);
            case "STS":
                return context.getString(R.string.typhoon_level_3);
            case "TY":
                return context.getString(R.string.typhoon_level_4);
            case "STY":
                return context.getString(R.string.typhoon_level_5);
            case "SuperTY":
                return context.getString(R.string.typhoon_level_6);
        }
        return context.getString(R.string.typhoon_level_1);
    }

    /**
     * Uses the same code order as getTyphoonLevelText, so a new level must be added to both
     * switches. Every parseColor argument is a fixed literal.
     */
    public int getTyphoonColor(String level) {
        if (TextUtils.isEmpty(level)) {
            return Color.parseColor("#60CB95");
        }
        switch (level) {
            case "TD":
                return Color.parseColor("#60CB95");
            case "TS":
                return Color.parseColor("#2E8DF0");
            case "STS":
                return Color.parseColor("#F1B948");
            case "TY":
                return Color.parseColor("#F28B62");
            case "STY":
                return Color.parseColor("#F25D7C");
            case "SuperTY":
                return Color.parseColor("#A65EDC");
        }
        return Color.parseColor("#60CB95");
    }

    /**
     * time is in epoch milliseconds. The pattern writes day of month and 24-hour hour without
     * padding, so the 5th at 09:00 yields "5日9时". A new formatter is built on each call, so no
     * SimpleDateFormat instance is shared between callers.
     */
    public String formatTime(long time) {
        return new SimpleDateFormat("d日H时", AppDelegate.getAppContext().getResources().getConfiguration().locale).format(new Date(time));
    }

    /**
     * Plain string concatenation: a null pressure yields the text "null" followed by the unit.
     */
    public String appendPressureUnit(String pressure) {
        return pressure + context.getString(R.string.typhoon_pressure_unit);
    }

    public String appendSpeedUnit(String windSpeed) {
        return windSpeed + context.getString(R.string.typhoon_speed_unit);
    }

    public String appendWindUnit(String windDegree) {
        return windDegree + context.getString(R.string.typhoon_wind_unit);
    }
}
