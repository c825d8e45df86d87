/*
 * Holds a day's moon age, rise and set as strings.
 */
package com.dradenix.mjweather.dailydetail.entity;

public class MoonInfo {
    private String moonAge; // 月龄
    private String moonRise; // 月升
    private String moonSet; // 月降

    /**
     * Parses the stored string on every call, so "12" gives 12; a null or non-numeric age throws
     * NumberFormatException.
     */
    public int getMoonAge() {
        return Integer.parseInt(moonAge);
    }

    public String getMoonRise() {
        return moonRise;
    }

    public String getMoonSet() {
        return moonSet;
    }

    public void setMoonAge(String moonAge) {
        this.moonAge = moonAge;
    }

    public void setMoonRise(String moonRise) {
        this.moonRise = moonRise;
    }

    public void setMoonSet(String moonSet) {
        this.moonSet = moonSet;
    }
}
