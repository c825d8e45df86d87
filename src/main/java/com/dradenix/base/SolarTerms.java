/*
 * Builds a text telling how many days remain until the next solar term, or that one falls today,
 * from the current date and the term names in a string array resource.
 */
package com.dradenix.base;

import android.content.Context;

import java.util.Calendar;

/**
 *  二十四节气业务逻辑
 */
public class SolarTerms {
    private Context context;
    private String[] terms;


    public SolarTerms(Context context) {
        this.context = context;
        terms = context.getResources().getStringArray(R.array.solar_terms);//节气名称
    }

    public String getCurrentSolarTerm() {
        Calendar cal = Calendar.getInstance();
        int currentYear = cal.get(Calendar.YEAR);
        int currentMonth = cal.get(Calendar.MONTH) + 1;//0表示一月
        int currentDay = cal.get(Calendar.DAY_OF_MONTH);

        SolarTermsDetail soa = new SolarTermsDetail();
        SolarTermsDate d[] = soa.getTermsOfMonth(currentYear, currentMonth, terms);
        // Checks the first two terms of the current month in order and returns at the first one
        // that is today or still ahead.
        for (int i = 0; i < 2; i++) {
            int day = d[i].day;
            String tn = d[i].name;
            if (day == currentDay) {
                return context.getString(R.string.solarterms_today) + tn;
            } else if (day > currentDay) {
                int diff = day - currentDay;
                return context.getString(R.string.solarterms_from) + tn + "：" + diff + context.getString(R.string.day);
            }
        }
        // Both have passed, so the next month's first term is used. m takes the year, bumped in
        // December, and y the month, wrapping 12 to 1.
        int m = 12 == currentMonth ? currentYear + 1 : currentYear;
        int y = 12 == currentMonth ? 1 : currentMonth + 1;
        soa = new SolarTermsDetail();
        d = soa.getTermsOfMonth(m, y, terms);
        int nday = d[0].day;
        String tn = d[0].name;
        int maxDaysOfMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Days left in this month plus that term's day: on 25 January with the term on 4 February,
        // 31 - 25 + 4 gives 10.
        int diff = maxDaysOfMonth - currentDay + nday;
        return context.getString(R.string.solarterms_from) + tn + "：" + diff + context.getString(R.string.day);
    }
}
