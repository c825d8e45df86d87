/*
 * setStarMark clamps the rating and redraws; onDraw lays the five stars out left to right as equal
 * squares. Each star is a ten-point path, rebuilt every frame in the one reused Path and Paint.
 */
package com.dradenix.mjad.splash.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Five stars, as many of them filled as the app's rating (0 to 5).
 */
public class StarBar extends View {
    private static final int STAR_COUNT = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int starMark;

    public StarBar(Context context) {
        super(context);
    }

    public StarBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStarMark(int mark) {
        // Clamped to 0–5, so 7 becomes 5 and -2 becomes 0.
        starMark = Math.max(0, Math.min(STAR_COUNT, mark));
        invalidate();
    }

    public int getStarMark() {
        return starMark;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each star gets a square that fits both the height and a fifth of the width; at 250×40
        // the size is min(40, 50) = 40, and extra width is left empty on the right.
        float size = Math.min(getHeight(), getWidth() / (float) STAR_COUNT);
        // Before layout the size is 0, and nothing is drawn.
        if (size <= 0) {
            return;
        }
        for (int i = 0; i < STAR_COUNT; i++) {
            // The first starMark stars are filled gold; the rest are grey.
            paint.setColor(i < starMark ? Color.rgb(255, 180, 0) : Color.rgb(210, 210, 210));
            float cx = size * i + size / 2, cy = size / 2, r = size / 2;
            path.reset();
            for (int p = 0; p < 10; p++) {
                // The points step every 36°, starting at -90° so the first tip points straight up.
                double angle = Math.PI / 5 * p - Math.PI / 2;
                // Even points are the tips at full radius, and odd points the inner corners at 0.4
                // of it.
                float radius = p % 2 == 0 ? r : r * 0.4f;
                float x = cx + (float) (radius * Math.cos(angle)), y = cy + (float) (radius * Math.sin(angle));
                if (p == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
