/*
 * Checks LunarCalendar's conversion of solar dates to lunar text, covering a new year's eve, a new
 * year's day and a leap month. It also checks SolarTermsDetail's lookup of the solar terms that
 * fall in a month. lunar() turns a 1-based month into Calendar's 0-based month before building the
 * calendar.
 */
package com.dradenix.base;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class LunarCalendarTest {

    private static LunarCalendar lunar(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // Calendar months count from 0, so February is 1; the time of day stays at the current
        // time.
        calendar.set(year, month - 1, day);
        return new LunarCalendar(calendar);
    }

    @Test
    public void convertsSolarDates() {
        assertEquals("甲辰年正月初一", lunar(2024, 2, 10).getLunarDateType());
        assertEquals("农历八月十五", lunar(2024, 9, 17).getLunarDateText());
        assertEquals("腊月三十", lunar(2024, 2, 9).getChinaMonth());
        // 2023 had a leap second month, starting on March 22.
        assertEquals("闰二月初一", lunar(2023, 3, 22).getChinaMonth());
        assertEquals("三月初一", lunar(2023, 4, 20).getChinaMonth());
    }

    @Test
    public void solarTermsOfAMonth() {
        // The names t0 to t23 reveal which of the 24 term indexes each result used: February 2024
        // gives index 2 on the 4th, and December gives index 23 on the 21st.
        String[] names = new String[24];
        for (int i = 0; i < names.length; i++) {
            names[i] = "t" + i;
        }
        // The month's terms are read by position, [0] then [1].
        SolarTermsDate[] february = new SolarTermsDetail().getTermsOfMonth(2024, 2, names);
        assertEquals(4, february[0].day);
        assertEquals("t2", february[0].name);
        assertEquals(19, february[1].day);
        SolarTermsDate[] december = new SolarTermsDetail().getTermsOfMonth(2024, 12, names);
        assertEquals(21, december[1].day);
        assertEquals("t23", december[1].name);
    }
}
