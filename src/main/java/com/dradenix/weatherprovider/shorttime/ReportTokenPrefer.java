/*
 * Defines the preference store, named "shortTimeReportToken" with mode 0, in which ReportToken
 * keeps its last reported location and the time of its last successful report.
 */
package com.dradenix.weatherprovider.shorttime;

import android.content.Context;

import com.dradenix.tool.preferences.core.BasePreferences;
import com.dradenix.tool.preferences.core.IPreferKey;

public class ReportTokenPrefer extends BasePreferences {
    public enum KeyConstant implements IPreferKey {
        SHORT_FORECAST_REPORT_LATLON, UPDATE_TIME

    }

    protected ReportTokenPrefer(Context context) {
        super(context);
    }

    @Override
    public int getPreferenceMode() {
        return 0;
    }

    @Override
    public String getPreferenceName() {
        return "shortTimeReportToken";
    }
}
