/*
 * Turns millisecond values into display text. splitDuration breaks a length into hour, minute and
 * second counts. The two formatTimeAgo variants render a past timestamp as a relative phrase from
 * string resources, or beyond a day as a date. Both share the same thresholds and use isSameYear
 * to decide whether the year appears.
 */
package com.dradenix.mjweather.ipc.utils;

import com.dradenix.mjweather.ipc.R;
import com.dradenix.tool.DateFormatTool;
import com.dradenix.tool.DeviceTool;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * Returns {hours, minutes, seconds} with leftover milliseconds truncated; 18870000 ms gives
     * {5, 14, 30}, but exactly 3600000 ms is not over the threshold and gives {0, 60, 0}.
     */
    public static long[] splitDuration(long duration) {

        long[] result = null;

        if (duration > 3600000L) {
            //大于一个小时：5:14:30
            long hour = duration / 3600000L;

            long hourRes = duration % 3600000L;

            long mintue = 0;

            long second = 0;

            if (hourRes == 0) {
                //const hour
            } else if (hourRes > 60000L) {
                mintue = hourRes / 60000L;// 5 Miuntes
                hourRes = hourRes % 60000L;
                if (hourRes != 0) {

                    second = hourRes / 1000L;//30 s
                } else {
                    second = 0;
                }

            } else {
                second = hourRes / 1000L;//30 sec
            }

            result = new long[]{hour, mintue, second};
        } else {
            //分：秒   0 5:15:30
            long mintue = duration / 60000L;

            long second = 0;
            long secondRes = duration % 60000L;
            if (secondRes != 0) {
                second = secondRes / 1000L;
            } else {
                second = 0;
            }

            result = new long[]{0, mintue, second};

        }

        return result;
    }

    //跨年时只显示日期
    public static String formatTimeAgo(long time) {
        long now = System.currentTimeMillis();
        long ago = now - time;
        if (ago <= 60000L) {
            return DeviceTool.getString(R.string.ago_publish_just);
        }

        if (ago <= 3600000L) {
            long minutes = ago / 60000L;
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(minutes).append(DeviceTool.getString(R.string.minute_ago_msg));
            return stringBuilder.toString();

        }

        if (ago <= 86400000L) {
            long hours = ago / 3600000L;
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(hours).append(DeviceTool.getString(R.string.hours_ago_msg));
            return stringBuilder.toString();
        }

        Date date = new Date(time);


        String formatTime = null;
        if (isSameYear(date)) {
            formatTime = DateFormatTool.formatDate(date, "MM-dd HH:mm");
        } else {
            formatTime = DateFormatTool.formatDate(date, "yyyy-MM-dd");
        }

        return formatTime;

    }

    //跨年时显示日期和时间
    public static String formatTimeAgoWithYear(long time) {
        long now = System.currentTimeMillis();
        long ago = now - time;
        if (ago <= 60000L) {
            return DeviceTool.getString(R.string.ago_publish_just);
        }

        if (ago <= 3600000L) {
            long minutes = ago / 60000L;
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(minutes).append(DeviceTool.getString(R.string.minute_ago_msg));
            return stringBuilder.toString();

        }

        if (ago <= 86400000L) {
            long hours = ago / 3600000L;
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(hours).append(DeviceTool.getString(R.string.hours_ago_msg));
            return stringBuilder.toString();
        }

        Date date = new Date(time);


        String formatTime = null;
        if (isSameYear(date)) {
            formatTime = DateFormatTool.formatDate(date, "MM-dd HH:mm");
        } else {
            formatTime = DateFormatTool.formatDate(date, "yyyy-MM-dd  HH:mm");
        }

        return formatTime;

    }

    /**
     * Both Calendars come from getInstance, so the default time zone decides the year of a time
     * near the year boundary.
     */
    private static boolean isSameYear(Date date) {
        Calendar calendar = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        Date now = new Date();
        calendar.setTime(now);
        end.setTime(date);
        return calendar.get(Calendar.YEAR) == end.get(Calendar.YEAR);
    }

}
