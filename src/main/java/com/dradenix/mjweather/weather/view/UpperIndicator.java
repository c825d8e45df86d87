/*
 * Draws a fixed-width bar that slides along this view in step with the horizontal scroll of a
 * Day15Hour24HorizontalScrollView. setScrollView registers this view as the scroll listener,
 * onScroll stores the offset and redraws, and onDraw maps the offset over the scroll range onto
 * the track width. The scroll range is the first child's width minus the screen width. It is
 * retried on size change and in onDraw until it is positive.
 */
package com.dradenix.mjweather.weather.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dradenix.tool.DeviceTool;

public class UpperIndicator extends View implements Day15Hour24HorizontalScrollView.OnScrollListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Day15Hour24HorizontalScrollView scrollView;

    private int scrollX;
    private int scrollMax;
    private int trackWidth;
    /**
     * 100dp, or 0 in the layout editor, where initPaint returns early.
     */
    private int indicatorWidth;

    public UpperIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public UpperIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private int dipToPx(float dip) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);

    }

    private void initPaint() {
        if (isInEditMode()) {
            return;
        }
        indicatorWidth = dipToPx(100);
        paint.setColor(0x66FFFFFF);
        // setAlpha(128) replaces the alpha byte of the colour set just before; a later setColor
        // call replaces both.
        paint.setAlpha(128);
    }

    private void getScrollMax() {
        if (null == scrollView) {
            return;
        }
        if (scrollView.getChildCount() > 0 && scrollView.getChildAt(0) != null) {
            // Treats the scroll view as spanning the screen width. With no child, scrollMax keeps
            // its previous value.
            scrollMax = scrollView.getChildAt(0).getWidth() - DeviceTool.getScreenWidth();
        }
        if (scrollMax > 0) {
            postInvalidate();
        }
    }

    @Override
    public void onScroll(int l, int t, int oldl, int oldt, byte tag) {
        this.scrollX = l;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (scrollView == null) {
            return;
        }

        // Nothing is drawn until the range is known; getScrollMax posts a redraw once it becomes
        // positive.
        if (scrollMax <= 0) {
            getScrollMax();
            return;
        }

        float alpha = scrollX / (scrollMax * 1.0f);
        // Example: trackWidth 200, scrollMax 1000 and scrollX 250 give a left edge of 50.
        // Overscroll past either end is clamped to 0 or trackWidth.
        float left = clamp(0, trackWidth, trackWidth * alpha);

        //draw indicator
        canvas.drawRect(left, 0, left + indicatorWidth, getHeight(), paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        trackWidth = getWidth() - getPaddingLeft() - getPaddingRight() - indicatorWidth;
        // Posted so the range is read after the scroll view's child has been laid out.
        post(new Runnable() {
            @Override
            public void run() {
                getScrollMax();
            }
        });
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setScrollView(Day15Hour24HorizontalScrollView scrollViewChild) {
        if (scrollView == scrollViewChild) {
            return;
        }
        // Detaches from the previous scroll view so it no longer drives this indicator.
        if (null != scrollView) {
            scrollView.setOnScrollListener(null);
        }
        scrollView = scrollViewChild;
        if (null == scrollView) {
            return;
        }
        getScrollMax();
        scrollView.setOnScrollListener(UpperIndicator.this);
        invalidate();
    }

    private float clamp(float min, float max, float value) {
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }
}
