/*
 * Models one rising, wobbling circle that AqiDonutProgress moves and draws each frame. reset
 * places it at the bottom edge and picks a random maximum radius, alpha, wobble and drift. update
 * moves it up by the natural log of its radius, adds a sine wobble plus a rightward drift, and
 * grows the radius toward its maximum. isOffScreen tells the owner when to reset it.
 */
package com.dradenix.circleprogress;

import android.graphics.Canvas;
import android.graphics.Paint;

public class Bubble {
    private float x;
    private float y;
    private float radius;
    private float maxRadius;
    private double drift;
    private double frequency;
    private double amplitude;
    private Paint paint = new Paint();
    private int tick;

    public Bubble(int limitLeft, int topY, int bottomY, int bubbleColor, int limitRight, int centerOfSquiggly) {
        paint.setColor(bubbleColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        reset(true, limitLeft, topY, bottomY, limitRight, centerOfSquiggly);
    }

    /**
     * Returns an int from left to right - 1, so (0, 21) gives 0..20. A right equal to left makes
     * the modulo divide by zero and throw ArithmeticException.
     */
    public static int randomInRange(int left, int right) {
        int diff = right - left;
        return (int) (Math.ceil(Math.random() * 1000000) % diff) + left;
    }

    public void draw(final Canvas canvas) {
        canvas.drawCircle(x, y, radius, paint);
    }

    /**
     * The caller passes limitLeft as width and topY as height. The last test fires once a bubble's
     * top reaches bottomY, the fill level, so bubbles stay below that line.
     */
    public boolean isOffScreen(int width, int height, int bottomY, int limitRight, int transWidth) {
        return y + radius <= -20 || y - radius >= height || x + radius <= 0 + limitRight || x - radius >= width + limitRight - transWidth || y - radius <= bottomY;
    }

    public void reset(boolean firstTime, int limitLeft, int topY, int bottomDeadline, int limitRight, int centerOfSquiggly) {
        if (firstTime) {
            y = topY;
        } else {
            // offset is 0..20, so later resets start up to 10 px above or below topY, while the
            // first placement is exact.
            int offset = randomInRange(0, 21);
            y = topY + (offset - 10);
        }
        x = limitRight + centerOfSquiggly;
        radius = 1;
        // Each reset picks a maximum radius of 2..5 and, on the next line, an alpha of 50..149.
        maxRadius = randomInRange(2, 6);
        paint.setAlpha(randomInRange(50, 150));
        tick = 0;
        amplitude = Math.random() * 1.1;
        frequency = Math.random() * 2;
        drift = Math.random() + 0.3;
    }

    /**
     * A radius of 1 gives ln 1 = 0, so a new bubble does not rise on its first step. Growth adds
     * maxRadius / (radius * elapsed / 30); with elapsed 30, radius 1 and maxRadius 4, it jumps to
     * 5 and is clamped to 4. tick increases on every call and drives the sine phase.
     */
    public void update(int elapsed, float rate) {
        double bubblePacing = 1d * (Math.log(radius));
        y -= bubblePacing;
        x += (amplitude * Math.sin(frequency * (bubblePacing * tick++)) + drift);
        if (radius < maxRadius) {

            radius += maxRadius / (radius * (elapsed / 30f));
            if (radius > maxRadius) {
                // Limit the bubble so it doesn't get bigger than the max size
                radius = maxRadius;
            }
        }
    }
}
