/*
 * Draws three labels that follow the chart's scale, for a chart set through setChartView. It
 * measures its own height, so it lines up with the bars only when both views are the same height.
 */
package com.dradenix.mjweather.aqi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The fixed value axis beside the hourly AQI trend: the chart's highest value, half of it and 0.
 */
public class TrendYAxisView extends View {

    private TrendChartView chartView;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TrendYAxisView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(getResources().getDisplayMetrics().density * 10);
    }

    public void setChartView(TrendChartView chartView) {
        this.chartView = chartView;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws nothing until a chart is set.
        if (chartView == null) {
            return;
        }
        int max = chartView.getMaxValue();
        // Same base line formula as TrendChartView, so the "0" label sits at the bars' base.
        float bottom = getHeight() - textPaint.getTextSize() * 2;
        canvas.drawText(String.valueOf(max), 0, textPaint.getTextSize(), textPaint);
        // Integer division: a maximum of 125 labels the middle 62.
        canvas.drawText(String.valueOf(max / 2), 0, bottom / 2, textPaint);
        canvas.drawText("0", 0, bottom, textPaint);
    }
}
