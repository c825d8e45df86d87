/*
 * Turns a past timestamp into a short relative label, using localized string resources up to one
 * day and a date pattern beyond that.
 */
package com.dradenix.mjweather.feed.utils;

import com.dradenix.mjweather.feed.R;
import com.dradenix.tool.DateFormatTool;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期相关的辅助方法都在这里。
 * <p>
 */
public class DateUtils {

    /**
     * Compares calendar years in the device's default time zone.
     */
    private static boolean isSameYear(Date date) {
        Calendar now, specified;
        now = Calendar.getInstance();
        specified = Calendar.getInstance();

        now.setTime(new Date());
        specified.setTime(date);

        return now.get(Calendar.YEAR) == specified.get(Calendar.YEAR);
    }

    public static String formatRelativeTime(long pastTime) {
        String result;
        long diff = System.currentTimeMillis() - pastTime;
        // Boundaries are inclusive, so exactly 60000 ms is still "just now". A future timestamp
        // gives a negative diff and also lands here.
        if (diff <= 60 * 1000) {
            result = ResourceUtils.getStringRes(R.string.ago_publish_just);
        } else if (diff <= 60 * 60 * 1000) {
            // Integer division truncates: 150000 ms gives 2 followed by the minutes-ago text, and
            // exactly 3600000 ms shows as 60 minutes.
            long minutes = diff / (60 * 1000);
            result = minutes + ResourceUtils.getStringRes(R.string.minute_ago_msg);
        } else if (diff <= 24 * 60 * 60 * 1000) {
            long hours = diff / (60 * 60 * 1000);
            result = hours + ResourceUtils.getStringRes(R.string.hours_ago_msg);
        } else {
            Date pastDate = new Date(pastTime);
            // Older dates drop the year when it matches the current year.
            if (isSameYear(pastDate)) {
                result = DateFormatTool.formatDate(pastDate, "MM-dd HH:mm");
            } else {
                result = DateFormatTool.formatDate(pastDate, "yyyy-MM-dd  HH:mm");
            }
        }
        return result;
    }

}
