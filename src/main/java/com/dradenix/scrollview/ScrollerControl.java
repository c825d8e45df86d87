/*
 * Draws a horizontal scroll indicator: a full-width track in the lower third of the view and a
 * highlight bar whose left edge and width the caller sets. The bar can be placed directly with
 * setPosition or setBarBounds. It can also be placed by page: setCurrentPage moves it to the page
 * index times the view width divided by numPages. From XML, colours and the corner radius come
 * from styled attributes; the code-only constructor uses fixed values.
 */
package com.dradenix.scrollview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

import com.dradenix.widget.R;

/**
 * 水平滚动控制器
 */
public class ScrollerControl extends View {
    private final int fadeDuration;
    /**
     * Corner radius for both the track and the bar, in pixels as returned by getDimension; 0 draws
     * square corners.
     */
    private final float roundRectRadius;
    private int currentPage;
    /**
     * Defaults to 1, and setNumPages rejects values at or below 0, so getPageWidth never divides
     * by zero.
     */
    private int numPages = 1;
    private int barColor = Color.BLACK;
    private int highlightColor = Color.WHITE;
    /**
     * Left edge of the bar in pixels, set by setPosition, setBarBounds or setCurrentPage.
     */
    private int barPosition;
    private int barWidth;
    private final RectF trackRect = new RectF();
    private final RectF highlightRect = new RectF();
    private final Paint barPaint;
    private final Paint highlightPaint;
    private final Animation fadeAnimation;

    /**
     * Code-only constructor: black track, white bar and square corners.
     */
    public ScrollerControl(Context context) {
        super(context);
        this.fadeDuration = 0;
        this.roundRectRadius = 0;
        barPaint = new Paint();
        barPaint.setColor(barColor);

        highlightPaint = new Paint();
        highlightPaint.setColor(highlightColor);
        fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeAnimation.setDuration(0);
        fadeAnimation.setRepeatCount(0);
        fadeAnimation.setInterpolator(new LinearInterpolator());

        fadeAnimation.setFillEnabled(true);
        fadeAnimation.setFillAfter(true);
    }

    /**
     * Only the paints change; no invalidate is called, so the new colours show on the next redraw.
     */
    public void setColors(int barColor, int highlightColor) {
        this.barColor = barColor;
        this.highlightColor = highlightColor;
        barPaint.setColor(barColor);
        highlightPaint.setColor(highlightColor);
    }

    public void setBarBounds(int barPosition, int barWidth) {
        this.barPosition = barPosition;
        this.barWidth = barWidth;
        invalidate();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getNumPages() {
        return numPages;
    }

    /**
     * Integer division: a 1000 px view with 3 pages gives 333 px per page, and the result is 0
     * before layout.
     */
    public int getPageWidth() {
        return getWidth() / numPages;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With integer maths a 30 px tall view gets a track from y 20 to 30; the bar spans the
        // full height, so it covers the track where they overlap.
        trackRect.set(0, getHeight() * 2 / 3, getWidth(), getHeight());
        //这里是进度条的背景
        canvas.drawRoundRect(trackRect, roundRectRadius, roundRectRadius, barPaint);
        //这里是进度条
        highlightRect.set(barPosition, 0, barPosition + barWidth, getHeight());
        canvas.drawRoundRect(highlightRect, roundRectRadius, roundRectRadius, highlightPaint);
    }

    public ScrollerControl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollerControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ScrollerControl);
        // Both colours fall back to the same default value when the attributes are absent.
        int barColorAttr = a.getColor(R.styleable.ScrollerControl_barColor,
                0xFF33B5E5);
        int highlightColorAttr = a.getColor(
                R.styleable.ScrollerControl_scrollerControlHighlightColor, 0xFF33B5E5);
        a.getInteger(R.styleable.ScrollerControl_fadeDelay, 2000);
        fadeDuration = a.getInteger(R.styleable.ScrollerControl_fadeDuration, 500);
        roundRectRadius = a.getDimension(R.styleable.ScrollerControl_roundRectRadius, 0);
        // Every attribute is read before the TypedArray is recycled, since it must not be used
        // afterwards.
        a.recycle();
        barPaint = new Paint();
        barPaint.setColor(barColorAttr);

        highlightPaint = new Paint();
        highlightPaint.setColor(highlightColorAttr);
        fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeAnimation.setDuration(fadeDuration);
        fadeAnimation.setRepeatCount(0);
        fadeAnimation.setInterpolator(new LinearInterpolator());

        fadeAnimation.setFillEnabled(true);
        fadeAnimation.setFillAfter(true);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setCurrentPage(int currentPage) {
        // The check uses the current numPages, so setNumPages must come first; with the default of
        // 1 page only 0 is accepted.
        if (currentPage < 0 || currentPage >= numPages) {
            throw new IllegalArgumentException(
                    "currentPage parameter out of bounds");
        }
        // Example: 3 pages in a 900 px view and page 2 puts the bar at 600; asking for the page
        // already held does nothing, even if setPosition has moved the bar since.
        if (this.currentPage != currentPage) {
            this.currentPage = currentPage;
            barPosition = currentPage * getPageWidth();
            invalidate();
        }
    }

    /**
     * Only the count changes; the bar and currentPage stay where they are until the next
     * setCurrentPage.
     */
    public void setNumPages(int numPages) {
        if (numPages <= 0) {
            throw new IllegalArgumentException("numPages must be positive");
        }
        this.numPages = numPages;
        invalidate();
    }

    /**
     * Moves the bar in pixels without changing currentPage, and redraws only when the value
     * differs.
     */
    public void setPosition(int x) {
        if (barPosition != x) {
            barPosition = x;
            invalidate();
        }
    }
}
