/*
 * Serializable data holder for one tide sample, exposed both as public fields and as getter/setter
 * pairs; callers may use either, since both touch the same field.
 */
package com.dradenix.mjweather.dailydetail.entity;

import java.io.Serializable;

/**
 * One point of a port's tide curve: its time (seconds), the hour label, the level in centimetres
 * and, at a high or low, the text that names it.
 */
public class TideTrend24Hour implements Serializable {
    /**
     * A fixed id keeps serialized instances readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
    public long time;
    public String date;
    public String hour;
    public int level;
    public String content;
    /**
     * Has a setter but no getter, and toString leaves it out.
     */
    public float mSeaLevel;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSeaLevel(float seaLevel) {
        this.mSeaLevel = seaLevel;
    }

    @Override
    public String toString() {
        // Only time, hour, level and content appear here; date and mSeaLevel are not printed.
        return "TideTrend24Hour{time=" + time + ", hour=" + hour + ", level=" + level + ", content=" + content + "}";
    }
}
