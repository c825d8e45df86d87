/*
 * A mutable integer rectangle used for the avatar's images and hot areas. Besides width and
 * height, it offers a hit test, a translation and a scaling that rounds inward. All fields are
 * public, so callers share and change instances directly.
 */
package com.dradenix.mjweather.weather.avatar;

/**
 * A rectangle of the avatar's images and hot areas, in pixels (left/top inclusive, right/bottom
 * exclusive), stored and read back by AvatarRectManager.
 */
public class AdRect {
    public int left;
    public int top;
    public int right;
    public int bottom;
    /** Layer of an assist view: 0 puts it beneath the avatar (index 0), otherwise above. */
    public int up;

    public AdRect() {
    }

    public AdRect(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Copies the four sides only; up keeps its own value.
     */
    public void set(AdRect src) {
        left = src.left;
        top = src.top;
        right = src.right;
        bottom = src.bottom;
    }

    public int width() {
        return right - left;
    }

    public int height() {
        return bottom - top;
    }

    public boolean contains(int x, int y) {
        // An empty or inverted rectangle contains no point, and the right and bottom edges
        // themselves are excluded.
        return left < right && top < bottom && x >= left && x < right && y >= top && y < bottom;
    }

    public void offset(int dx, int dy) {
        left += dx;
        right += dx;
        top += dy;
        bottom += dy;
    }

    /** Scales every side, rounding so the result stays inside the scaled rectangle. */
    public void scaleRoundIn(float scale) {
        // A scale of 1 leaves the sides untouched. Example: (1, 1 - 5, 5) at 1.5 becomes (2, 2 -
        // 7, 7), because 1.5 rounds up to 2 and 7.5 rounds down to 7.
        if (scale != 1.0f) {
            left = (int) Math.ceil(left * scale);
            top = (int) Math.ceil(top * scale);
            right = (int) Math.floor(right * scale);
            bottom = (int) Math.floor(bottom * scale);
        }
    }

    @Override
    public String toString() {
        return "AdRect(" + left + ", " + top + " - " + right + ", " + bottom + ")";
    }
}
