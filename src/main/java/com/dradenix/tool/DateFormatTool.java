/*
 * Formats and parses dates and answers calendar questions relative to the current time, such as
 * today, yesterday, tomorrow, weekdays and date ranges. Pattern-based formatting and parsing go
 * through getCachedFormat, which keeps one SimpleDateFormat per pattern string. A few methods
 * build their own formatter on each call instead. The publish-time methods choose a label by
 * checking the year first, then today, then yesterday, all in the default time zone.
 */
package com.dradenix.tool;

import android.content.Context;
import android.text.TextUtils;

import com.dradenix.tool.log.MJLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class DateFormatTool {
    /**
     * A plain HashMap of SimpleDateFormat instances. Access is synchronized on the class, and callers
     * receive their own copy of the cached formatter.
     */
    private static Map<String, SimpleDateFormat> formatCache = new HashMap<>();

    /**
     * Dates are yyyy-MM-dd strings, and an empty or null string leaves that side open. The begin
     * bound is midnight at the start of its day and the end bound is 23:59:00 of its day. Now must
     * be strictly after the first and strictly before the second, so the last minute of the end
     * day falls outside. Unparseable input is logged and returns false.
     */
    public static boolean isInDateRange(String beginDate, String endDate) {
        try {
            Calendar begin = Calendar.getInstance();
            Calendar end = Calendar.getInstance();

            if (!TextUtils.isEmpty(beginDate)) {
                begin.setTime(parseDate(beginDate, "yyyy-MM-dd"));
            }

            if (!TextUtils.isEmpty(endDate)) {
                end.setTime(parseDate(endDate, "yyyy-MM-dd"));
                end.set(Calendar.HOUR_OF_DAY, 23);
                end.set(Calendar.MINUTE, 59);
            }

            Calendar current = Calendar.getInstance();

            if (TextUtils.isEmpty(beginDate) || current.after(begin)) {
                if (TextUtils.isEmpty(endDate) || current.before(end)) {
                    return true;
                }
            }
        } catch (Exception e) {
            MJLogger.error("DateFormatTool", e);
        }

        return false;
    }

    /**
     * Inclusive at both ends: startTime is the value tested, so a value equal to beginTime or
     * endTime counts as inside.
     */
    public static boolean isInRange(long beginTime, long endTime, long startTime) {
        return startTime <= endTime && startTime >= beginTime;
    }

    /**
     * The long is formatted as epoch milliseconds.
     */
    public static String formatTime(long time, String format) {
        SimpleDateFormat simpleDateFormat = getCachedFormat(format);
        return simpleDateFormat.format(time);
    }

    public static String formatDate(Date date, String format) {
        SimpleDateFormat simpleDateFormat = getCachedFormat(format);
        return simpleDateFormat.format(date);
    }

    /**
     * Builds a fresh formatter on each call instead of using the cache.
     */
    public static String formatHourMinute(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        try {
            return simpleDateFormat.format(new Date(time));
        } catch (NumberFormatException e) {
            MJLogger.error("DateFormatTool", e);
        }
        return null;
    }

    /**
     * Labels by age. A difference of at most 60000 ms gives the just-published string, and up to
     * an hour gives whole minutes plus a suffix (150000 ms gives 2). Later today gives the today
     * label with HH:mm. A date later than now has a negative difference and also reads as just
     * published. Other days use the yesterday label, a month-day pattern or a full-year pattern.
     */
    public static String formatPublishTime(Context context, Date date) {
        if (isSameYear(date)) {// 同一年
            if (isToday(date)) {// 今天
                final long time = date.getTime();

                long currTime = System.currentTimeMillis();
                long current = currTime - time;
                if (current <= 1000 * 60) {
                    return context.getResources().getString(R.string.ago_publish_just);
                } else if (current <= 1000 * 60 * 60) {
                    return (current / (1000 * 60)) + context.getResources()
                            .getString(R.string.short_minute_ago_msg);
                } else {// 一小时之前
                    return context.getResources().getString(R.string.today) + " " + formatDate(date, "HH:mm");
                }
            } else if (isYesterday(date)) {// 昨天
                return context.getResources().getString(R.string.yesterday) + " " + formatDate(date, "HH:mm");
            } else {
                return formatDate(date, "M月d日 HH:mm");
            }
        } else {// 不同年
            return formatDate(date, "yyyy年M月d日 HH:mm");
        }

    }

    /**
     * Same rules as formatPublishTime, but strings come from DeviceTool.getString instead of a
     * passed Context.
     */
    public static String formatPublishTimeLocalized(Date date) {
        if (isSameYear(date)) {// 同一年
            if (isToday(date)) {// 今天
                final long time = date.getTime();
                long currTime = System.currentTimeMillis();
                long current = currTime - time;
                if (current <= 1000 * 60) {
                    return DeviceTool.getString(R.string.ago_publish_just);
                } else if (current <= 1000 * 60 * 60) {
                    return (current / (1000 * 60)) + DeviceTool.getString(R.string.short_minute_ago_msg);
                } else {
                    //  一小时之前
                    return DeviceTool.getString(R.string.today) + " " + formatDate(date, "HH:mm");
                }
            } else if (isYesterday(date)) {// 昨天
                return DeviceTool.getString(R.string.yesterday) + " " + formatDate(date, "HH:mm");
            } else {
                return formatDate(date, "M月d日 HH:mm");
            }
        } else {// 不同年
            return formatDate(date, "yyyy年M月d日 HH:mm");
        }
    }

    /**
     * "今天" "昨天" 替换为 "11:12"、 "昨天 11:12"
     */
    public static String formatShortPublishTime(Date date) {
        // Unlike formatPublishTimeLocalized, today shows only HH:mm with no minute count.
        if (isSameYear(date)) {// 同一年
            if (isToday(date)) {// 今天
                return formatDate(date, "HH:mm");
            } else if (isYesterday(date)) {// 昨天
                return DeviceTool.getString(R.string.yesterday) + " " + formatDate(date, "HH:mm");
            } else {
                return formatDate(date, "M月d日 HH:mm");
            }
        } else {// 不同年
            return formatDate(date, "yyyy年M月d日 HH:mm");
        }
    }

    public static String formatFullDateTime(Date date) {
        return formatDate(date, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Expects epoch milliseconds as a decimal string; a non-numeric string is logged and yields
     * null.
     */
    public static String formatTimestampDate(String date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            return simpleDateFormat.format(new Date(Long.parseLong(date)));
        } catch (NumberFormatException e) {
            MJLogger.error("DateFormatTool", e);
        }

        return null;
    }

    /**
     * Returns midnight of the parsed day in the default zone, or -1 when the string does not parse
     * as yyyy-MM-dd.
     */
    public static long parseDateToMillis(String date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            return simpleDateFormat.parse(date).getTime();
        } catch (ParseException e) {
            MJLogger.error("DateFormatTool", e);
        }

        return -1;
    }

    public static String formatMonthDay(long date) {
        return formatDate(new Date(date), "M月d日");
    }

    /**
     * DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so these methods return 0 for Sunday
     * up to 6 for Saturday.
     */
    public static int getCurrentWeekday() {
        Calendar calendarDay = Calendar.getInstance();
        return calendarDay.get(Calendar.DAY_OF_WEEK) - 1;
    }

    public static int getWeekdayAfterDays(int days) {
        Calendar instance = Calendar.getInstance();
        // Adding to DAY_OF_YEAR rolls over month and year boundaries, and negative days go
        // backward.
        instance.add(Calendar.DAY_OF_YEAR, days);
        return instance.get(Calendar.DAY_OF_WEEK) - 1;
    }

    public static int getWeekdayOf(long millis) {
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(millis);
        return instance.get(Calendar.DAY_OF_WEEK) - 1;
    }

    /**
     * On a miss, the new formatter is stored under its pattern string, so later calls with the
     * same string skip construction. Entries are never removed, so the map grows with each
     * distinct pattern used.
     */
    private static synchronized SimpleDateFormat getCachedFormat(String format) {
        try {
            // containsKey and get are separate steps; the method is synchronized so they stay
            // consistent.
            if (formatCache.containsKey(format)) {
                SimpleDateFormat formatter = formatCache.get(format);
                return (SimpleDateFormat) formatter.clone();
            }
        } catch (Exception e) {
            MJLogger.error("DateFormatTool", e);
        }

        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
        try {
            formatCache.put(format, formatter);
        } catch (Exception e) {
            MJLogger.error("DateFormatTool", e);
        }

        return (SimpleDateFormat) formatter.clone();
    }

    /**
     * 是否同一年
     */
    private static boolean isSameYear(Date date) {
        // Compares calendar years in the default time zone.
        Calendar calendarToday = Calendar.getInstance();
        Calendar calendarDate = Calendar.getInstance();
        Date today = new Date();
        calendarToday.setTime(today);
        calendarDate.setTime(date);
        if (calendarToday.get(Calendar.YEAR) == calendarDate.get(Calendar.YEAR)) {
            return true;
        }
        return false;
    }

    /**
     * 是否同一天
     */

    public static boolean isToday(Date date) {
        return isSameDay(date, TimeZone.getDefault());
    }

    /**
     * Compares year, month and day of month for now and for date, both in timeZone, so the same
     * instant can be today in one zone and not in another.
     */
    public static boolean isSameDay(Date date, TimeZone timeZone) {
        Calendar calendarToday = Calendar.getInstance(timeZone);
        Calendar calendarDate = Calendar.getInstance(timeZone);
        Date today = new Date();
        calendarToday.setTime(today);
        calendarDate.setTime(date);
        if (calendarToday.get(Calendar.YEAR) == calendarDate.get(Calendar.YEAR)
                && calendarToday.get(Calendar.MONTH) == calendarDate.get(Calendar.MONTH)
                && calendarToday.get(Calendar.DATE) == calendarDate.get(Calendar.DATE)) {
            return true;
        }
        return false;
    }

    public static boolean isTomorrow(Date date) {
        return isTomorrowInZone(date, TimeZone.getDefault());
    }

    public static boolean isTomorrowInZone(Date date, TimeZone timeZone) {
        Calendar calendarToday = Calendar.getInstance(timeZone);
        Calendar calendarDate = Calendar.getInstance(timeZone);
        // Tomorrow is taken as exactly 24 hours from now, then compared by calendar date in
        // timeZone.
        Date tomorrow = new Date(System.currentTimeMillis() + 1000L * 60 * 60 * 24);
        calendarToday.setTime(tomorrow);
        calendarDate.setTime(date);
        if (calendarToday.get(Calendar.YEAR) == calendarDate.get(Calendar.YEAR)
                && calendarToday.get(Calendar.MONTH) == calendarDate.get(Calendar.MONTH)
                && calendarToday.get(Calendar.DATE) == calendarDate.get(Calendar.DATE)) {
            return true;
        }
        return false;
    }

    /**
     * 是否昨天
     */
    public static boolean isYesterday(Date date) {
        Calendar calendarToday = Calendar.getInstance();
        Calendar calendarDate = Calendar.getInstance();
        // Yesterday is the calendar date of the instant 24 hours ago, in the default zone.
        Date yesterday = new Date(System.currentTimeMillis() - 1000L * 60 * 60 * 24);
        calendarToday.setTime(yesterday);
        calendarDate.setTime(date);
        if (calendarToday.get(Calendar.YEAR) == calendarDate.get(Calendar.YEAR)
                && calendarToday.get(Calendar.MONTH) == calendarDate.get(Calendar.MONTH)
                && calendarToday.get(Calendar.DATE) == calendarDate.get(Calendar.DATE)) {
            return true;
        }
        return false;
    }

    /**
     * Throws ParseException when the start of the text does not match format.
     */
    public static Date parseDate(String date, String format) throws ParseException{
        // Uses a copy of the cached formatter, the same way as formatting.
        SimpleDateFormat formatter = getCachedFormat(format);
        return formatter.parse(date);
    }
}
