/*
 * A chart value with a label; the constructor keeps only y.
 */
package com.dradenix.mjweather.weather.entity;

public class ForecastPoint {
    public float value;
    public String label;

    public ForecastPoint(float x, float y) {
        value = y;
    }
}
