/*
 * Draws what setData last gave it, one bar per item, and its measured width grows with the item
 * count so a horizontal scroller can pan it. The scroller forwards scroll changes to
 * onParentScrollChanged, which reports the day under the visible middle, and getScrollXForIndex
 * gives the offset for jumping to a day. TrendYAxisView reads getMaxValue so its labels match the
 * bar scale.
 */
package com.dradenix.mjweather.aqi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dradenix.tool.DeviceTool;

import java.util.ArrayList;
import java.util.List;

/**
 * The hourly AQI trend: one bar an hour in its level colour, the days' labels below. It sits in a
 * horizontal scroller; as that scrolls the chart reports the day under its middle.
 */
public class TrendChartView extends View {

    public interface OnMoveListener {
        void onMove(float x, int index);
    }

    /**
     * Items are taken as hourly, so day d starts at item d * 24 and an item's day is its index /
     * 24.
     */
    private static final int HOURS_PER_DAY = 24;
    private final List<ITrendData> dataList = new ArrayList<>();
    private final List<String> labels = new ArrayList<>();
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The width of each bar in pixels; every x position and the measured width are multiples of
     * it.
     */
    private final int itemWidth = DeviceTool.dpToPx(8);
    private final int leftMargin = DeviceTool.dpToPx(32);
    private int dayCount;
    /**
     * Never below 1, so the bar height division in onDraw cannot divide by zero, even for no data
     * or only zero values.
     */
    private int maxValue = 1;
    /**
     * While set, onParentScrollChanged reports nothing.
     */
    private boolean scrolledByOuterActor;
    private OnMoveListener moveListener;

    public TrendChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(DeviceTool.dpToPx(11));
    }

    /**
     * Copies into the view's own lists, so later changes to the caller's lists do not show; null
     * gives an empty list.
     */
    public void setData(List<ITrendData> data, List<String> labels, int dayCount) {
        dataList.clear();
        if (data != null) {
            dataList.addAll(data);
        }
        this.labels.clear();
        if (labels != null) {
            this.labels.addAll(labels);
        }
        this.dayCount = dayCount;
        // Reset before the scan, so values 30, 120 and 85 give 120, and a new smaller set does not
        // keep an old maximum.
        maxValue = 1;
        for (ITrendData item : dataList) {
            maxValue = Math.max(maxValue, item.value());
        }
        // The measured width depends on the item count, so layout must run again, not only a
        // redraw.
        requestLayout();
        invalidate();
    }

    public List<ITrendData> getDataList() {
        return dataList;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public int getLeftMarginSize() {
        return leftMargin;
    }

    /**
     * The scroll that brings the first hour of the given day to the left edge.
     */
    public int getScrollXForIndex(int dayIndex) {
        // With 72 items and itemWidth 24 px, day 2 gives min(48, 71) = 48, so 1152 px; a day past
        // the end clamps to the last bar, and no data gives 0.
        return Math.max(0, Math.min(dayIndex * HOURS_PER_DAY, Math.max(0, dataList.size() - 1)) * itemWidth);
    }

    public void setScrolledByOuterActor(boolean scrolled) {
        scrolledByOuterActor = scrolled;
    }

    public void setMoveListener(OnMoveListener listener) {
        moveListener = listener;
    }

    /**
     * Tells the listener which day lies under the middle of the visible part, unless the scroll
     * was started from outside the chart.
     */
    public void onParentScrollChanged(int l, int t, int oldl, int oldt) {
        // Nothing is reported for a scroll started from outside, without a listener, or with no
        // data.
        if (scrolledByOuterActor || moveListener == null || dataList.isEmpty()) {
            return;
        }
        View parent = (View) getParent();
        // The scroll offset plus half the parent's width is the content x under the middle: l 400
        // with parent width 720 gives 760.
        float middle = l + (parent == null ? 0 : parent.getWidth() / 2f);
        // Clamped to a valid item: 760 / 24 px gives hour 31, and a middle past the last bar gives
        // the last index.
        int hour = (int) Math.max(0, Math.min(dataList.size() - 1, middle / itemWidth));
        // Hour 31 gives day 1; the result is also capped at dayCount - 1, and 0 when dayCount is 0
        // or less.
        int day = Math.min(hour / HOURS_PER_DAY, Math.max(0, dayCount - 1));
        moveListener.onMove(middle, day);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // A height spec of 0, as an unspecified measure gives, falls back to 160 dp.
        if (height == 0) {
            height = DeviceTool.dpToPx(160);
        }
        // Always as wide as every bar plus the left margin, whatever width the parent offers.
        setMeasuredDimension(dataList.size() * itemWidth + leftMargin, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bars' base sits two text heights above the view's bottom, leaving room for the day
        // labels.
        float bottom = getHeight() - textPaint.getTextSize() * 2;
        for (int i = 0; i < dataList.size(); i++) {
            ITrendData item = dataList.get(i);
            // A negative value draws no bar and leaves a gap at that hour.
            if (item.value() < 0) {
                continue;
            }
            barPaint.setColor(item.getColor());
            float x = i * itemWidth;
            // Heights scale to maxValue: value 60 with max 120 fills half of bottom; the 1 px
            // insets keep neighbouring bars apart.
            canvas.drawRect(x + 1, bottom - bottom * item.value() / maxValue, x + itemWidth - 1, bottom, barPaint);
        }
        for (int d = 0; d < labels.size(); d++) {
            // Label d starts at day d's first bar, with its baseline half a text size above the
            // view's bottom.
            canvas.drawText(labels.get(d), d * HOURS_PER_DAY * itemWidth, getHeight() - textPaint.getTextSize() / 2, textPaint);
        }
    }
}
