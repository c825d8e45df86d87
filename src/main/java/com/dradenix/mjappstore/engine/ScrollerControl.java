/*
 * Draws a page indicator: a rounded bar across the bottom third of the view, plus a rounded
 * highlight one page wide and full height whose left edge sits position pixels from the left. Page
 * width is getWidth() divided by numPages, so setNumPages must be called before layout or drawing.
 * setCurrentPage snaps the highlight to a page boundary, while setPosition lets it follow any
 * pixel offset. Colors and corner radius come from the AppStoreScrollerControl styleable
 * attributes.
 */
package com.dradenix.mjappstore.engine;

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

import com.dradenix.mjappstore.R;

public class ScrollerControl extends View {
    private final Paint barPaint;
    private final int fadeDuration;
    private final Animation fadeAnimation;
    private final Paint highlightPaint;
    private final RectF backgroundRect = new RectF();
    private final RectF highlightRect = new RectF();
    private final float roundRectRadius;

    /**
     * currentPage and numPages count pages, position counts pixels; numPages starts at 0 and must
     * be set positive before any code divides by it.
     */
    private int currentPage;
    private int numPages;
    private int position;

    public ScrollerControl(Context context, AttributeSet attributeset) {
        this(context, attributeset, 0);
    }

    public ScrollerControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray typedarray = context.obtainStyledAttributes(attrs,
                R.styleable.AppStoreScrollerControl);
        // Bar and highlight fall back to the same default color, so the highlight only stands out
        // if the layout sets at least one of them.
        int barColor = typedarray.getColor(
                R.styleable.AppStoreScrollerControl_store_barColor, 0xFF33B5E5);
        int highlightColor = typedarray.getColor(
                R.styleable.AppStoreScrollerControl_store_highlightColor,
                0xFF33B5E5);
        typedarray.getInteger(R.styleable.AppStoreScrollerControl_store_fadeDelay, 2000);
        fadeDuration = typedarray.getInteger(
                R.styleable.AppStoreScrollerControl_store_fadeDuration, 500);
        roundRectRadius = typedarray.getDimension(
                R.styleable.AppStoreScrollerControl_store_roundRectRadius, 0);
        typedarray.recycle();
        barPaint = new Paint();
        barPaint.setColor(barColor);
        highlightPaint = new Paint();
        highlightPaint.setColor(highlightColor);
        fadeAnimation = new AlphaAnimation(1.0F, 0.0F);

        fadeAnimation.setDuration(fadeDuration);

        fadeAnimation.setRepeatCount(0);
        fadeAnimation.setInterpolator(new LinearInterpolator());

        fadeAnimation.setFillEnabled(true);
        fadeAnimation.setFillAfter(true);
    }


    public int getCurrentPage() {
        return currentPage;
    }

    public int getNumPages() {
        return numPages;
    }

    /**
     * Integer division: a 1000 px view with 3 pages gives 333, leaving 1 px to the right of the
     * last page.
     */
    public int getPageWidth() {
        return getWidth() / numPages;
    }

    protected void onDraw(Canvas canvas) {
        // Integer math: a 30 px tall view draws the bar from y=20 to y=30.
        backgroundRect.set(0.0F, getHeight() * 2 / 3, getWidth(), getHeight());
        canvas.drawRoundRect(backgroundRect, roundRectRadius, roundRectRadius, barPaint);
        highlightRect.set(position, 0.0F, position + getWidth() / numPages, getHeight());
        canvas.drawRoundRect(highlightRect, roundRectRadius, roundRectRadius, highlightPaint);
    }

    protected void onSizeChanged(int i, int j, int k, int l) {
        super.onSizeChanged(i, j, k, l);
        // Recomputes the pixel position from the page after a resize, so any offset set through
        // setPosition is replaced.
        position = currentPage * getPageWidth();
    }

    /**
     * Rejects out-of-range pages and redraws only on a change; page 2 with a 333 px page width
     * puts the highlight at x=666.
     */
    public void setCurrentPage(int i) {
        if (i < 0 || i >= numPages)
            throw new IllegalArgumentException(
                    "currentPage parameter out of bounds");
        if (currentPage != i) {
            currentPage = i;
            position = i * getPageWidth();
            invalidate();
        }
    }

    public void setNumPages(int i) {
        if (i <= 0)
            throw new IllegalArgumentException("numPages must be positive");
        numPages = i;
        invalidate();
    }

    /**
     * Raw pixel offset for the highlight's left edge; it is not clamped and does not change
     * currentPage.
     */
    public void setPosition(int i) {
        if (position != i) {
            position = i;
            invalidate();
        }
    }
}
