/*
 * One wind circle as the server sends it, with getters for the drawing code. getColor turns the
 * colour text into an int and never throws.
 */
package com.dradenix.http.show;

import android.graphics.Color;

import java.io.Serializable;

/**
 * One wind circle of a typhoon as a bitmap: its size and centre in pixels, the radius of each
 * quadrant (north-east, east-south, west-south, north-west) and its colour as #AARRGGBB text.
 */
public class WindCircle implements Serializable {
    private static final long serialVersionUID = 1L;
    public int width;
    public int height;
    public int center_x;
    public int center_y;
    public int NE;
    public int ES;
    public int WS;
    public int NW;
    public String color;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getCenterX() {
        return center_x;
    }

    public int getCenterY() {
        return center_y;
    }

    /**
     * Unreadable colour text gives a half-transparent yellow.
     */
    public int getColor() {
        try {
            // parseColor throws IllegalArgumentException on unknown text and fails on null as
            // well; catching Exception covers both cases and falls back to the fixed colour.
            return Color.parseColor(color);
        } catch (Exception e) {
            return 0x80FFD600;
        }
    }
}
