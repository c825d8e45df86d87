/*
 * Holds one hourly entry's level, time, name and text, fixed coordinates set at construction, and
 * a changeable curve point starting at (0,0).
 */
package com.dradenix.mjsunstroke.widget;

import android.graphics.PointF;

public class Hour24Data {

    public int level;
    public long time;
    public String name;
    public String text;
    /**
     * 指数曲线
     */
    public PointF point = new PointF(0,0);
    public final float pointX;
    public final float pointY;

    Hour24Data(float x, float y) {
        this.pointX = x;
        this.pointY = y;
    }
}
