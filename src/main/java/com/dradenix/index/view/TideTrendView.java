/*
 * Draws the tide points given to setTideData as a curve: onDraw scales the levels into the view
 * height, joins them with cubic segments, and labels each point above or below by how it compares
 * with its neighbour.
 */
package com.dradenix.index.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.dradenix.index.TideRangeData;
import com.dradenix.tool.DeviceTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Draws a day's highs and lows as a smooth curve, each turning point labelled with its time and
 * its height in metres above the port's baseline.
 */
public class TideTrendView extends View {

    private final List<TideRangeData> ranges = new ArrayList<>();
    private int baseline;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TideTrendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(DeviceTool.dpToPx(2));
        linePaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(DeviceTool.dpToPx(11));
        setMinimumHeight(DeviceTool.dpToPx(100));
    }

    /**
     * Copies the list, so later changes the caller makes to it do not alter the drawing; null
     * clears the curve.
     */
    public void setTideData(List<TideRangeData> tideRanges, int baseline) {
        ranges.clear();
        if (tideRanges != null) {
            ranges.addAll(tideRanges);
        }
        this.baseline = baseline;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = ranges.size();
        if (n == 0) {
            return;
        }
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (TideRangeData range : ranges) {
            min = Math.min(min, range.level);
            max = Math.max(max, range.level);
        }
        float text = textPaint.getTextSize();
        // Leaves three text heights free above and below for the labels.
        float top = text * 3f;
        float bottom = getHeight() - text * 3f;
        float step = getWidth() / (float) n;
        float[] xs = new float[n];
        float[] ys = new float[n];
        for (int i = 0; i < n; i++) {
            // Each point sits in the middle of its equal slice: width 400 and four points give x =
            // 50, 150, 250 and 350.
            xs[i] = step * (i + 0.5f);
            // The highest level maps to top and the lowest to bottom: with top 40, bottom 200 and
            // levels 100 to 300, level 200 lands at 120, and equal levels draw a flat line in the
            // middle.
            ys[i] = max == min ? (top + bottom) / 2 : bottom - (ranges.get(i).level - min) * (bottom - top) / (max - min);
        }
        Path path = new Path();
        path.moveTo(xs[0], ys[0]);
        for (int i = 1; i < n; i++) {
            float midX = (xs[i - 1] + xs[i]) / 2;
            // Both control points at the middle x keep the curve flat at every turning point.
            path.cubicTo(midX, ys[i - 1], midX, ys[i], xs[i], ys[i]);
        }
        canvas.drawPath(path, linePaint);
        for (int i = 0; i < n; i++) {
            TideRangeData range = ranges.get(i);
            // A point counts as high if it is not below the one before; the first compares with
            // the next, and a lone point counts as low.
            boolean high = i > 0 ? range.level >= ranges.get(i - 1).level : n > 1 && range.level >= ranges.get(1).level;
            float labelY = high ? ys[i] - text * 0.8f : ys[i] + text * 1.6f;
            canvas.drawText(range.date == null ? "" : range.date, xs[i], labelY, textPaint);
            // Height above the baseline in metres: level 350 with baseline 120 prints 2.30m.
            canvas.drawText(String.format(Locale.US, "%.2fm", (range.level - baseline) / 100f), xs[i], high ? labelY - text * 1.1f : labelY + text * 1.1f, textPaint);
        }
    }
}
