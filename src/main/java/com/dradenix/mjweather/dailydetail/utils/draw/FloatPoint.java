/*
 * Plain mutable point; the no-argument constructor leaves both coordinates at the float default of
 * 0.
 */
package com.dradenix.mjweather.dailydetail.utils.draw;

/**
 * A point with float coordinates; an empty one sits at 0, 0.
 */
public class FloatPoint {
    /**
     * Protected, so subclasses can write the coordinates directly without the setters.
     */
    protected float x;
    protected float y;

    public FloatPoint() {
    }

    public FloatPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }
}
