/*
 * Five wheel layouts. Each constant names the time fields shown.
 */
package com.dradenix.pickerview;

/**
 * Which wheels the time picker shows.
 */
public enum ETypePick {
    ALL, YEAR_MONTH_DAY, HOURS_MINS, MONTH_DAY_HOUR_MIN, YEAR_MONTH
}
