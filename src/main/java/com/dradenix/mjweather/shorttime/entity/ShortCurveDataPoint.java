/*
 * Holds one curve point with x, y and a timestamp, ordered by x.
 */
package com.dradenix.mjweather.shorttime.entity;

import androidx.annotation.NonNull;

public class ShortCurveDataPoint implements Comparable<ShortCurveDataPoint> {
    public float x;
    public float y;
    public long timestamp;

    public ShortCurveDataPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setLabel(String label) {

    }

    public void setWeight(float weight) {

    }

    @Override
    public int compareTo(@NonNull ShortCurveDataPoint o) {
        // The x difference is truncated toward zero, so points less than 1 apart compare as equal.
        // For example, 1.0 against 1.5 gives -0.5, which becomes 0.
        return Float.valueOf(x - o.x).intValue();
    }

    public float getX() {
        return this.x;
    }

    public float getY() {
        return this.y;
    }


    public void setText(String text) {

    }


    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @NonNull
    @Override
    public String toString() {
        return "x: " + getX() + " y: " + getY();
    }
}
