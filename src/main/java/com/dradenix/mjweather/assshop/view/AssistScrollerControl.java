package com.dradenix.mjweather.assshop.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

import com.dradenix.mjweather.R;

/**
 * Custom control used to display progress when scrolling horizontally through pages. The currently displayed page is
 * represented by a different colored rectangle drawn across the width of the view depending on the currently displayed page.
 * <p/>
 * The control can be customized by setting different colors to the track and thumb; setting a corner radius
 */
public class AssistScrollerControl extends View {
    /**
     * Draws a full-width track in the lower third, with a one-page-wide thumb at scrollPosition
     * spanning the full height.
     */
    private final RectF trackRect = new RectF();

    public int getPageWidth() {
        // setNumPages must run before any layout or draw. numPages starts at 0 and this is an
        // integer division.
        return getWidth() / numPages;
    }

    private final RectF thumbRect = new RectF();

    private int scrollPosition;

    private int currentPage;

    private int numPages;

    private final int animDuration;
    private final float cornerRadius;
    private final Paint trackPaint;
    private final Paint thumbPaint;

    private final Animation fadeAnimation;

    public AssistScrollerControl(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AssistScrollerControl(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScrollerControl);
        // Styleable indices are 0 for track colour, 4 for thumb colour, 2 for duration and 3 for
        // corner radius, each with the default that follows.
        final int trackColor = a.getColor(0, 0xFF33B5E5);
        final int thumbColor = a.getColor(4, 0xFF33B5E5);
        animDuration = a.getInteger(2, 500);
        cornerRadius = a.getDimension(3, 0);
        a.recycle();
        trackPaint = new Paint();
        trackPaint.setColor(trackColor);
        thumbPaint = new Paint();
        thumbPaint.setColor(thumbColor);
        // Fades from opaque to fully transparent and stays transparent after it ends, because
        // fill-after is set.
        fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeAnimation.setDuration(animDuration);
        fadeAnimation.setRepeatCount(0);
        fadeAnimation.setInterpolator(new LinearInterpolator());
        fadeAnimation.setFillEnabled(true);
        fadeAnimation.setFillAfter(true);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // The track covers the bottom third: with a height of 90 it runs from 60 to 90.
        trackRect.set(0, getHeight() * 2 / 3, getWidth(), getHeight());
        canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, trackPaint);
        // The thumb is one page wide, for example 100 when the width is 300 across 3 pages.
        thumbRect.set(scrollPosition, 0, scrollPosition + (getWidth() / numPages), getHeight());
        canvas.drawRoundRect(thumbRect, cornerRadius, cornerRadius, thumbPaint);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The page width depends on the view width, so the thumb is re-anchored to the current
        // page after a resize.
        scrollPosition = currentPage * getPageWidth();
    }

    /**
     * Set the currently selected page.
     * 
     * @param currentPage the currently selected page
     */
    public void setCurrentPage(final int currentPage) {
        // Bounds come from numPages, so setNumPages must be called first.
        if (currentPage < 0 || currentPage >= this.numPages) {
            throw new IllegalArgumentException("currentPage parameter out of bounds");
        }
        if (this.currentPage != currentPage) {
            this.currentPage = currentPage;
            // Example: width 300, 3 pages, page 2 gives position 200.
            scrollPosition = currentPage * getPageWidth();
            invalidate();
        }
    }

    /**
     * Set the number of pages that should be represented by the control.
     * 
     * @param numPages the number of pages
     */
    public void setNumPages(final int numPages) {
        if (numPages <= 0) {
            throw new IllegalArgumentException("numPages must be positive");
        }
        this.numPages = numPages;
        invalidate();
    }

    /**
     * Takes pixels rather than a page index, so the thumb can sit between pages while scrolling.
     * There is no range check.
     */
    public void setPosition(final int position) {
        if (scrollPosition != position) {
            scrollPosition = position;
            invalidate();
        }
    }

}
