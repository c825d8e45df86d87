/*
 * Draws a filled bar from the left edge over the ImageView's content, with its width set by
 * progress over max. setMax ignores values that are not positive, so the division in onDraw always
 * has a non-zero divisor.
 */
package com.dradenix.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.ColorInt;

/**
 * 该类用于进行水平方向的进度绘制
 *
 */
public class HorizontalProgress extends ImageView {
    private int max = 100;
    private int progress;
    private Paint progressPaint;

    public HorizontalProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        progressPaint = new Paint();
    }

    public HorizontalProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For width 300, progress 25 and max 100, the bar ends at 75. progressPaint keeps the
        // default Paint color, black, until setProgressColor is called.
        canvas.drawRect(0f, 0f, ((float) (this.getWidth() * this.progress) / this.max), this.getHeight(), this.progressPaint);
    }

    public void setMax(final int max) {
        if (max > 0) {
            this.max = max;
        }
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // Values above max wrap: 150 with max 100 becomes 50, while exactly 100 stays a full bar.
        // Negative values are kept as given.
        if (progress > this.getMax()) {
            this.progress %= this.getMax();
        }
        invalidate();
    }

    public void setProgressColor(@ColorInt int progressColor) {
        // Does not invalidate, so the color appears on the next draw.
        progressPaint.setColor(progressColor);
    }
}
