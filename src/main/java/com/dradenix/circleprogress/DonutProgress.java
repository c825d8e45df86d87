/*
 * The constructor sets up two 4dp stroke paints. onSizeChanged works out the horizontal gap that
 * centres a height-sized circle, and onDraw strokes a full faint ring and then a white arc
 * covering progress's share of min..max. setProgressValue clamps the value and invalidates, which
 * is what triggers the redraw.
 */
package com.dradenix.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A ring with the share progress/max drawn over it clockwise from the top. The ring is a circle
 * of the view's height, centred: offsetX is the space left and right of it, arcInset half the
 * ring's width.
 */
public class DonutProgress extends View {

    protected int offsetX;
    protected int arcInset;
    private int progress;
    private int min = 0;
    private int max = 100;
    private final Paint unfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint finishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();

    public DonutProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int strokeWidth = dpToPx(4f);
        // Half the stroke, because a stroke is centred on its path and insetting the rect by that
        // much keeps the ring's outer edge inside the view. For example, 4dp at density 2 gives an
        // 8px stroke and a 4px inset.
        arcInset = strokeWidth / 2;
        unfinishedPaint.setStyle(Paint.Style.STROKE);
        unfinishedPaint.setStrokeWidth(strokeWidth);
        unfinishedPaint.setColor(Color.parseColor("#33FFFFFF"));
        finishedPaint.setStyle(Paint.Style.STROKE);
        finishedPaint.setStrokeWidth(strokeWidth);
        finishedPaint.setColor(Color.WHITE);
    }

    protected int dpToPx(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    protected int spToPx(float sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics()));
    }

    public int getProgress() {
        return progress;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    /** Keeps the value within min..max and redraws. */
    public void setProgressValue(int progress) {
        this.progress = Math.max(min, Math.min(max, progress));
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For example, width 200 and height 100 give 50. A view taller than it is wide gives 0,
        // not a negative value, and then the rect fills the width, so the ring is drawn as an
        // oval.
        offsetX = Math.max(0, (w - h) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ringRect.set(offsetX + arcInset, arcInset, getWidth() - offsetX - arcInset, getHeight() - arcInset);
        // The translucent full ring is the unfinished track; it is drawn first so the finished arc
        // paints over it.
        canvas.drawArc(ringRect, 0, 360, false, unfinishedPaint);
        // The guard avoids dividing by zero when max equals min. For example, progress 25 in
        // 0..100 sweeps 90 degrees, a quarter turn starting at -90, which is the top.
        float sweep = max > min ? 360f * (progress - min) / (max - min) : 0;
        canvas.drawArc(ringRect, -90, sweep, false, finishedPaint);
    }
}
