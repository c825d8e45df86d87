/*
 * Converts a Gregorian date to a lunar year, month, day and leap flag once, in the constructor,
 * and formats them in Chinese on request. The constructor counts whole days from the lunar new
 * year of 1900. It then takes off whole lunar years and then months, each length read from
 * LUNAR_INFO through info, monthDays and leapDays, until the remainder falls inside one month. The
 * getters only read the four fields that result.
 */
package com.dradenix.base;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Today's (or a given day's) date in the Chinese lunar calendar, for the years 1900 to 2100.
 */
public class LunarCalendar {

    /**
     * One entry per lunar year from 1900: bits 4-15 tell which of months 1-12 have 30 days (the
     * highest bit is month 1), bits 0-3 the leap month (0 for none), bit 16 whether the leap month
     * has 30 days.
     */
    private static final int[] LUNAR_INFO = {
            0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2,
            0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977,
            0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970,
            0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950,
            0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557,
            0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0,
            0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0,
            0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
            0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570,
            0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0,
            0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5,
            0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930,
            0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530,
            0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
            0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0,
            0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0,
            0x0a2e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4,
            0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0,
            0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160,
            0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252,
            0x0d520};

    private static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] DAY_TENS = {"初", "十", "廿", "三"};
    private static final String[] DIGITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
    private static final String[] STEMS = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
    private static final String[] BRANCHES = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};

    private int year;
    private int month;
    private int day;
    private boolean leapMonth;

    public LunarCalendar() {
        this(Calendar.getInstance());
    }

    public LunarCalendar(Calendar calendar) {
        // Only the year, month and day are kept, set at midnight UTC. With both ends at UTC
        // midnight the difference is an exact multiple of a day, so the division drops no day to a
        // daylight-saving shift or the time of day.
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        Calendar base = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        base.clear();
        base.set(1900, Calendar.JANUARY, 31);
        // 1900-01-31 was the first day of the first month of lunar year 1900.
        int offset = (int) ((utc.getTimeInMillis() - base.getTimeInMillis()) / 86400000L);

        int y = 1900;
        // Whole lunar years are taken off while the remainder still covers one; afterwards offset
        // is the 0-based day within lunar year y.
        for (; y < 2101 && offset >= yearDays(y); y++) {
            offset -= yearDays(y);
        }
        year = y;
        int leap = leapMonth(y);
        int m = 1;
        boolean isLeap = false;
        // Months are walked in order with the leap month placed right after the ordinary month of
        // the same number. With leap month 4 the order is 1, 2, 3, 4, leap 4, 5, and m stays 4
        // while isLeap is true.
        while (m <= 12) {
            int days = isLeap ? leapDays(y) : monthDays(y, m);
            if (offset < days) {
                break;
            }
            offset -= days;
            // After an ordinary month that has a leap twin comes that twin with the same m; after
            // the twin, or any other month, m moves on and isLeap is cleared.
            if (!isLeap && leap == m) {
                isLeap = true;
            } else {
                isLeap = false;
                m++;
            }
        }
        month = m;
        leapMonth = isLeap;
        // offset counts from zero within the month, so offset 0 is day 1.
        day = offset + 1;
    }

    private static int info(int y) {
        // Clamps the index to the table, so a year below 1900 reads the 1900 entry and one above
        // 2100 reads the 2100 entry, instead of throwing.
        return LUNAR_INFO[Math.max(0, Math.min(LUNAR_INFO.length - 1, y - 1900))];
    }

    private static int leapMonth(int y) {
        return info(y) & 0xF;
    }

    private static int leapDays(int y) {
        return leapMonth(y) == 0 ? 0 : ((info(y) & 0x10000) != 0 ? 30 : 29);
    }

    private static int monthDays(int y, int m) {
        // Shifting 0x10000 right by m picks the month's bit: month 1 tests 0x8000 (bit 15) and
        // month 12 tests 0x10 (bit 4). A set bit means 30 days, a clear one 29.
        return (info(y) & (0x10000 >> m)) != 0 ? 30 : 29;
    }

    private static int yearDays(int y) {
        int sum = 0;
        for (int m = 1; m <= 12; m++) {
            sum += monthDays(y, m);
        }
        return sum + leapDays(y);
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /**
     * For example "正月", "闰四月", "腊月".
     */
    public String getMonthName() {
        return (leapMonth ? "闰" : "") + MONTHS[month - 1] + "月";
    }

    /**
     * For example "初一", "十五", "廿三", "三十".
     */
    public String getDayName() {
        // Days 10, 20 and 30 are special-cased because the general rule would give the wrong ten
        // with 十 as the digit, e.g. 10 would become 十十 and 20 would become 廿十.
        if (day == 10) {
            return "初十";
        } else if (day == 20) {
            return "二十";
        } else if (day == 30) {
            return "三十";
        }
        // Days 1-9 take 初, 11-19 take 十 and 21-29 take 廿. For example, day 23 gives DAY_TENS[2] 廿
        // and DIGITS[2] 三, so 廿三.
        return DAY_TENS[day / 10] + DIGITS[(day - 1) % 10];
    }

    /**
     * For example "甲辰".
     */
    public String getGanzhiYear() {
        // 1864 maps to index 0, the first stem and branch. For 2024, index 160 gives stem 160 % 10
        // = 0 (甲) and branch 160 % 12 = 4 (辰), so 甲辰.
        int index = year - 1864;
        return STEMS[((index % 10) + 10) % 10] + BRANCHES[((index % 12) + 12) % 12];
    }

    /**
     * The month and day, for example "正月初一".
     */
    public String getChinaMonth() {
        return getMonthName() + getDayName();
    }

    public String getLunarDay() {
        return getChinaMonth();
    }

    /**
     * For example "农历正月初一".
     */
    public String getLunarDateText() {
        return "农历" + getChinaMonth();
    }

    /**
     * With the year, for example "甲辰年正月初一".
     */
    public String getLunarDateType() {
        return getGanzhiYear() + "年" + getChinaMonth();
    }
}
