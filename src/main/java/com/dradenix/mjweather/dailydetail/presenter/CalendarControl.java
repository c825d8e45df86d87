/*
 * Stateless binder: bindCalendar looks up the section and its four TextViews inside the given page
 * view on every call and copies the calendar strings into them.
 */
package com.dradenix.mjweather.dailydetail.presenter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dradenix.http.sch.DailyDetailEntity;
import com.dradenix.mjweather.R;

/**
 * Fills the lunar calendar section of a day page: the lunar date, the special day and what the
 * almanac holds suitable and unsuitable.
 */
public class CalendarControl {

    public void bindCalendar(View view, DailyDetailEntity.CalendarBean calendar) {
        View layout = view.findViewById(R.id.daily_detail_lunar_calendar_lay);
        // A page layout without this section is left untouched.
        if (layout == null) {
            return;
        }
        // A null calendar hides the whole section rather than leaving stale text from an earlier
        // day.
        if (calendar == null) {
            layout.setVisibility(View.GONE);
            return;
        }
        layout.setVisibility(View.VISIBLE);
        setText(view, R.id.tv_lunar_day, calendar.lunar_day);
        setText(view, R.id.tv_special_day, calendar.special_day);
        setText(view, R.id.tv_calendar_suitable, calendar.suitable);
        setText(view, R.id.tv_calendar_bogey, calendar.bogey);
    }

    private void setText(View parent, int id, String text) {
        TextView textView = (TextView) parent.findViewById(id);
        if (textView == null) {
            return;
        }
        // Each field hides its own TextView when its string is null or empty, so a missing special
        // day leaves no blank row; the text is still set either way.
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        textView.setText(text);
    }
}
