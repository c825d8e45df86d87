/*
 * Draws each entry as an arc of a ring, in the entry's colour. An arc's sweep is its progress
 * times 360 degrees, and the arcs follow one another clockwise from 12 o'clock.
 */
package com.dradenix.mjallergy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Ring chart of the allergy shares: each entry is a slice of its colour, its progress a share of 1,
 * drawn clockwise from the top.
 */
public class JerryChartView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private List<ChartData> data = new ArrayList<>();

    public JerryChartView(Context context) {
        super(context);
    }

    public JerryChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<ChartData> data) {
        // The list is kept as given, not copied, so later changes to it show at the next redraw. A
        // null list draws an empty ring.
        this.data = data == null ? new ArrayList<ChartData>() : data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // The ring is a sixth of the shorter side thick. The oval is inset by half the stroke so
        // the stroke stays inside the centred square: in a 300x200 view, size is 200, stroke is
        // about 33.3 and the oval runs from 66.7,16.7 to 233.3,183.3.
        float stroke = size / 6f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        oval.set((getWidth() - size) / 2f + stroke / 2f, (getHeight() - size) / 2f + stroke / 2f,
                (getWidth() + size) / 2f - stroke / 2f, (getHeight() + size) / 2f - stroke / 2f);
        // Canvas angles start at 3 o'clock and run clockwise, so -90 puts the first slice at the
        // top.
        float start = -90f;
        for (ChartData item : data) {
            // A progress of 0.25 sweeps 90 degrees, and the next slice starts where this one ends.
            float sweep = item.getProgress() * 360f;
            paint.setColor(item.getColor());
            canvas.drawArc(oval, start, sweep, false, paint);
            start += sweep;
        }
    }
}
