/*
 * Works out each term's instant in UTC as one fixed start, plus whole tropical years, plus the
 * term's minute offset. It then pairs the days of a month's two consecutive terms with their
 * names.
 */
package com.dradenix.base;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The dates of the 24 solar terms, each a fixed share of the tropical year after the first one of
 * 1900 (小寒, 1900-01-06 02:05 UTC).
 */
public class SolarTermsDetail {

    /**
     * Minutes from the year's 小寒 to each term, 小寒 first.
     */
    private static final int[] TERM_MINUTES = {0, 21208, 42467, 63836, 85337, 107014, 128867, 150921, 173149,
            195551, 218072, 240693, 263343, 285989, 308563, 331033, 353350, 375494, 397447, 419210, 440795,
            462224, 483532, 504758};
    private static final double TROPICAL_YEAR_MILLIS = 31556925974.7;

    /**
     * Day of the month (in UTC, as the almanac prints it) of term n (0 for 小寒) of the year.
     */
    public int getTermDay(int year, int n) {
        Calendar base = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        base.clear();
        base.set(1900, Calendar.JANUARY, 6, 2, 5);
        // For 1900 and n = 1, 21208 minutes is 14 days 17 h 28 min after 01-06 02:05, i.e. 01-20
        // 19:33 UTC, so day 20. n must be 0 to 23, and the cast to long drops the fraction of a
        // millisecond.
        long millis = (long) (TROPICAL_YEAR_MILLIS * (year - 1900) + TERM_MINUTES[n] * 60000L) + base.getTimeInMillis();
        Calendar term = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        term.setTimeInMillis(millis);
        return term.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * The two terms of the month (1 to 12), in date order, named from terms (24 names, 小寒
     * first).
     */
    public SolarTermsDate[] getTermsOfMonth(int year, int month, String[] terms) {
        // Month m owns terms 2(m-1) and 2(m-1)+1, so January gets 0 and 1 and December 22 and 23;
        // terms must hold all 24 names.
        int first = (month - 1) * 2;
        return new SolarTermsDate[]{
                new SolarTermsDate(getTermDay(year, first), terms[first]),
                new SolarTermsDate(getTermDay(year, first + 1), terms[first + 1])};
    }
}
