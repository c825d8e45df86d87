/*
 * Holds one tide turning point as public fields with bean getters and setters, so both ways set
 * the same values.
 */
package com.dradenix.index;

import java.io.Serializable;

/**
 * One high or low tide of a day: its time (seconds) and its HH:mm text, the level in centimetres
 * and the day it falls on.
 */
public class TideRangeData implements Serializable {
    /**
     * Fixed so serialized copies stay readable while the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;
    public String date;
    public int level;
    public long time;
    public String dayDate;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getDayDate() {
        return dayDate;
    }

    public void setDayDate(String dayDate) {
        this.dayDate = dayDate;
    }
}
