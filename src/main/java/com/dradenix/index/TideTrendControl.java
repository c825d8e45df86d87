/*
 * Binds one day's tide summary into a view. It shows the tide layout and next-tide text, passes
 * the range points and baseline to TideTrendView, and makes the layout open a tide detail screen
 * by class name. The click builds extras from the first range's date, the bound weather's city, a
 * week name for the forecast day and the matching area, then logs click events. Mode 1 adds one
 * extra event.
 */
package com.dradenix.index;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.index.view.TideTrendView;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.AppDelegate;
import com.dradenix.weatherprovider.data.ForecastDayList;
import com.dradenix.weatherprovider.data.Weather;

import java.util.ArrayList;
import java.util.Calendar;

public class TideTrendControl {
    private Context context;
    private Weather weather;
    /**
     * Defaults to 0; only the value 1 triggers the additional INDEX_TIDE_CLICK event.
     */
    private int mode;
    public TideTrendControl() {
        context = AppDelegate.getAppContext();
    }
    public TideTrendControl(int type) {
        this();
        this.mode = type;

    }
    /**
     * DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so the result is 0 to 6 with Sunday as 0;
     * for example, a Monday gives 1, computed in the device's default zone.
     */
    private int getWeekIndex(long predictDate) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(predictDate);
        return c.get(Calendar.DAY_OF_WEEK) - 1;
    }
    public void bindView(DailyTideBriefInfo tideBriefInfo, ForecastDayList.ForecastDay detail, Weather weather, View mView) {
        // On any missing piece the method returns without touching visibility, so views keep their
        // previous state.
        if (weather == null || weather.mDetail == null || tideBriefInfo==null || tideBriefInfo.tideRanges == null || tideBriefInfo.tideRanges.isEmpty()) {
            return;
        }
        // Stored after the checks; the click listener reads the weather last bound in full.
        this.weather=weather;
        // detail is not checked and must be non-null.
        final long predictDate = detail.mPredictDate;
        LinearLayout layout = mView.findViewById(R.id.daily_detail_tide_layout);
        TideTrendView tideTrendView = mView.findViewById(R.id.daily_detail_tide_trend_view);
        TextView tideTimeView = mView.findViewById(R.id.daily_detail_next_tide);
        // Safe to index because the check above guarantees at least one range.
        final String date = tideBriefInfo.tideRanges.get(0).dayDate;
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is named by a string, so it is resolved only when the click starts
                // it.
                ComponentName cn = new ComponentName(context, "com.dradenix.mjweather.dailydetail.TideDetailActivity");
                Intent intent = new Intent();
                intent.setComponent(cn);
                intent.putExtra("date", date);
                intent.putExtra("city", TideTrendControl.this.weather.mDetail.mCityName);
                intent.putExtra("week", getWeekName(getWeekIndex(predictDate)));
                intent.putExtra("time", predictDate);
                // Location weather uses the location area; otherwise the area is looked up by the
                // city id cast to int.
                if (TideTrendControl.this.weather.isLocation()) {
                    intent.putExtra("areaInfo", MJAreaManager.getLocationArea());
                } else {
                    intent.putExtra("areaInfo", MJAreaManager.getAreaByCityId((int) TideTrendControl.this.weather.mDetail.mCityId));
                }
                // Required because startActivity is called from the application context rather
                // than from an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                if (mode == 1) {
                    EventManager.getInstance().logEvent(EVENT_TAG.INDEX_TIDE_CLICK);
                }
                EventManager.getInstance().logEvent(EVENT_TAG.TTIDE_ENTER_CLICK);
            }
        });
        layout.setVisibility(View.VISIBLE);
        tideTimeView.setVisibility(View.VISIBLE);
        tideTrendView.setTideData(tideBriefInfo.tideRanges, tideBriefInfo.baseline);
    }

    /**
     * Indexes 0 to 6 pick from week_array, which must hold at least seven entries; any other index
     * returns an empty string.
     */
    public String getWeekName(int index) {
        String[] weeks = context.getResources().getStringArray(R.array.week_array);
        if (index >= 0 && index < 7) {
            return weeks[index];
        }
        return "";
    }


}
