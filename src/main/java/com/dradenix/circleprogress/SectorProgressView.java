/*
 * Draws a filled pie sector over the part of the circle that progress has not yet covered, so the
 * sector shrinks as progress grows. Progress, max, color and start position come from the
 * SectorProgress styleable attributes and can be changed later through the setters. Each draw
 * derives the sector from progress over max and stores that angle in sweepAngle, which setProgress
 * compares against.
 */
package com.dradenix.circleprogress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dradenix.widget.R;

public class SectorProgressView extends View {
    private float progress;
    private float max;
    private Paint paint;
    private float sweepAngle;
    private RectF bounds;
    private float startPosition;
    private int shapeColor;

    public SectorProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SectorProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs, defStyle);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SectorProgress, defStyle, 0);
        progress = typedArray.getFloat(R.styleable.SectorProgress_sectorProgress, 0f);
        // max defaults to 1, so progress in the attributes reads as a fraction of a full turn.
        max = typedArray.getFloat(R.styleable.SectorProgress_sectorMax, 1f);
        shapeColor =
                typedArray.getColor(R.styleable.SectorProgress_shapeColor, context.getResources().getColor(R.color.black_50p));
        startPosition = typedArray.getFloat(R.styleable.SectorProgress_startPosition, 0f);
        typedArray.recycle();
        sweepAngle = (progress / max) * 360f;
        bounds = new RectF();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(shapeColor);
    }

    public float getMax() {
        return max;
    }

    public double getProgress() {
        return progress;
    }

    public float getStartPosition() {
        return startPosition;
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Bounds are fixed on the first draw with a non-empty size; later size changes do not
        // update them.
        if (bounds.isEmpty()) {
            bounds.set(0f, 0f, getWidth(), getHeight());
        }
        float bottomAngle = (progress / max) * 360f;
        sweepAngle = bottomAngle;
        // The sector runs from the end of the progress sweep to the top of the circle at 270
        // degrees. With progress 0.25 of max 1 and start 0, drawStart is 0 (3 o'clock) and the
        // sweep is 270; a start of 30 gives 30 through to 270. Clamping keeps the sweep within
        // 0..360, so full progress draws nothing.
        float drawStart = sweepAngle + startPosition - 90f;
        float drawAngle = 270f - drawStart;
        drawAngle = clamp(0f, 360f, drawAngle);
        canvas.drawArc(bounds, drawStart, drawAngle, true, paint);
    }

    public void setMax(final float max) {
        this.max = max;
        // Keeps the drawn angle and rescales progress to it: a 90 degree sweep with a new max of
        // 200 gives progress 50.
        progress = (sweepAngle / 360f) * max;
        invalidate();
    }

    public void setProgress(final float progress) {
        // Redraws only when the value changes and its angle differs from the last drawn one by
        // more than 1 degree. With max 1 and 90 degrees drawn, 0.252 (90.72 degrees) is stored
        // without a redraw and shows at the next one.
        float diff = Math.abs((progress / max) * 360f - sweepAngle);
        if (progress != this.progress && diff > 1f) {
            invalidate();
        }
        this.progress = progress;
    }

    public void setStartPosition(final float startPosition) {
        this.startPosition = startPosition;
        invalidate();
    }

    /**
     * Note the argument order: both bounds come before the value being limited.
     */
    private float clamp(final float minimum, final float maximum, final float theValue) {
        if (theValue < minimum) {
            return minimum;
        } else if (theValue > maximum) {
            return maximum;
        }
        return theValue;
    }

}
