/*
 * Holds a solar term's day of month and its name.
 */
package com.dradenix.base;

//存节气的日期和名称
public class SolarTermsDate {
    public int day;
    public String name;

    SolarTermsDate(int d, String n) {
        day = d;
        name = n;
    }
}
