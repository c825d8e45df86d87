/*
 * Draws a row of dots, one per item of a bound RecyclerView's adapter, plus one more when the
 * IIndicatorCount callback reports both flags true, and fills one dot to mark the current page. A
 * scroll listener added by setRecyclerView adds up horizontal scroll distance into a fraction of
 * the screen width. It resets that sum and reads the first fully visible position when a fling
 * settles. onDraw places every dot one step of two radii plus a fixed spacing apart, and offsets
 * the filled dot by the scroll fraction unless snap is on. setShowMainCard must be called before
 * measuring or drawing, because the extra-dot count reads the callback.
 */
package com.dradenix.viewpagerindicator;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.tool.DeviceTool;
import com.dradenix.widget.R;

/**
 * Draws one circle for each page of a RecyclerView. The current page's circle is filled.
 */
public class WeatherPageCircleIndicator extends View {
    private final Paint pagePaint;
    private final Paint strokePaint;
    private final Paint fillPaint;
    private float radius;
    private float pageSpacing = 0;
    private RecyclerView recyclerView;
    private boolean centered;
    private int currentItem;
    private float pageWidthPx;
    private float positionOffset;
    private boolean snap;
    private int settledItem;
    private IIndicatorCount indicatorCount;
    private RecyclerView.OnScrollListener scrollListener;
    public WeatherPageCircleIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vpiWeatherPageIndicatorStyle);
    }

    public WeatherPageCircleIndicator(Context context, AttributeSet attrs,
                                      int defStyle) {
        super(context, attrs, defStyle);

        pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // In the layout editor the constructor stops here, so radius, spacing and paint colours
        // keep their zero defaults and nothing is drawn.
        if (isInEditMode())
            return;

        Resources res = getResources();
        int defaultPageColor = ContextCompat.getColor(getContext(), R.color.default_circle_indicator_page_color);
        int defaultFillColor = ContextCompat.getColor(getContext(), R.color.default_circle_indicator_fill_color);
        int defaultStrokeColor = ContextCompat.getColor(getContext(), R.color.default_circle_indicator_stroke_color);
        float defaultStrokeWidth = res.getDimension(R.dimen.default_circle_indicator_stroke_width);
        float defaultRadius = res.getDimension(R.dimen.default_circle_indicator_radius);
        boolean defaultCentered = res.getBoolean(R.bool.default_circle_indicator_centered);
        boolean defaultSnap = res.getBoolean(R.bool.default_circle_indicator_snap);

        //Retrieve styles attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator, defStyle, 0);

        centered = a.getBoolean(R.styleable.CirclePageIndicator_centered, defaultCentered);

        pagePaint.setStyle(Paint.Style.FILL);
        pagePaint.setColor(a.getColor(R.styleable.CirclePageIndicator_pageColor, defaultPageColor));

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(a.getColor(R.styleable.CirclePageIndicator_strokeColor, defaultStrokeColor));
        strokePaint.setStrokeWidth(a.getDimension(R.styleable.CirclePageIndicator_strokeWidth, defaultStrokeWidth));

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(a.getColor(R.styleable.CirclePageIndicator_fillColor, defaultFillColor));

        radius = a.getDimension(R.styleable.CirclePageIndicator_radius, defaultRadius);

        snap = a.getBoolean(R.styleable.CirclePageIndicator_snap, defaultSnap);

        // The gap between dots is fixed at 5dp and not read from the style attributes.
        pageSpacing = DeviceTool.dpToPx(5.0F);
        Drawable background = a.getDrawable(R.styleable.CirclePageIndicator_android_background);
        if (background != null) {
            setBackgroundDrawable(background);
        }

        a.recycle();

        // The screen width is read once here, so one page of scrolling counts as one full screen
        // width in every later offset.
        pageWidthPx = DeviceTool.getScreenWidth();

        ViewConfiguration.get(context);


        scrollListener = new RecyclerView.OnScrollListener() {
            // Running sum of dx since the last settle, in pixels.
            private int totalDx;
            private int lastState;


            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Only a fling that settles clears the sum and resyncs the page. A drag
                    // released straight to idle keeps totalDx and leaves currentItem unchanged.
                    if (lastState == RecyclerView.SCROLL_STATE_SETTLING) {
                        totalDx = 0;
                        positionOffset = 0;
                        // The layout manager must be a LinearLayoutManager or this cast fails. If
                        // no item is fully visible, the result is -1 and the first partly visible
                        // item is used instead.
                        currentItem = ((LinearLayoutManager) (WeatherPageCircleIndicator.this.recyclerView.getLayoutManager())).findFirstCompletelyVisibleItemPosition();
                        if (currentItem == -1) {
                            currentItem = ((LinearLayoutManager) (WeatherPageCircleIndicator.this.recyclerView.getLayoutManager())).findFirstVisibleItemPosition();
                        }
                        settledItem = currentItem;
                    }
                    invalidate();
                }
                if (lastState != newState) {
                    lastState = newState;
                }
            }


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalDx += dx;

                // The offset is measured in pages. With a width of 1080px and 540px scrolled, the
                // fill dot sits halfway to the next dot.
                positionOffset = totalDx / pageWidthPx;
                invalidate();
            }
        };
    }

    private int measureWidth(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        //We were told how big to be, or nothing is bound to measure against
        result = specSize;
        // If the mode is not EXACTLY and no RecyclerView is bound yet, the spec size is returned
        // unchanged.
        if (specMode != MeasureSpec.EXACTLY) {
            //Calculate the width according the views
            if (recyclerView != null) {
                final int pageCount = recyclerView.getAdapter().getItemCount() + getCountOffSet();
                // The width is the padding, plus one diameter per dot, plus the gaps between dots.
                // With 3 dots, radius 4 and spacing 10, that is 24 + 20 = 44px.
                int desired = (int) (getPaddingLeft() + getPaddingRight()
                        + (pageCount * 2 * radius) + (pageCount - 1) * pageSpacing);

                if (specMode == MeasureSpec.AT_MOST) {
                    //Respect AT_MOST value if that was what is called for by measureSpec
                    result = Math.min(desired, specSize);
                } else {
                    result = desired;
                }
            }
        }

        return result;
    }

    private int getCountOffSet() {
        // Returns 1 only when both callback flags are true, adding one leading dot. indicatorCount
        // must already be set.
        return (indicatorCount.isNeedShowNewCard() && indicatorCount.hasLocationCity()) ? 1 : 0;
    }

    private int measureHeight(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            //We were told how big to be
            result = specSize;
        } else {
            //Measure the height
            result = (int) (2 * radius + getPaddingTop() + getPaddingBottom() + 1);
            if (specMode == MeasureSpec.AT_MOST) {
                //Respect AT_MOST value if that was what is called for by measureSpec
                result = Math.min(result, specSize);
            }
        }

        return result;
    }


    public int getFillColor() {
        return fillPaint.getColor();
    }

    public int getPageColor() {
        return pagePaint.getColor();
    }

    public float getRadius() {
        return radius;
    }

    public int getStrokeColor() {
        return strokePaint.getColor();
    }

    public float getStrokeWidth() {
        return strokePaint.getStrokeWidth();
    }

    /**
     * The setters only invalidate, so call this after the item count or radius changes to get a
     * new measured size.
     */
    public void relayout() {
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (recyclerView == null) {
            return;
        }

        int pageCount = recyclerView.getAdapter().getItemCount() + getCountOffSet();
        if (pageCount == 0) {
            return;
        }


        // A stale index past the last dot is clamped by scrolling the list there. This frame is
        // skipped, and the invalidate in setCurrentItem draws the next one.
        if (currentItem >= pageCount) {
            setCurrentItem(pageCount - 1);
            return;
        }

        final int width = getWidth();
        final int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();
        final int paddingTop = getPaddingTop();

        float dX;
        float dY;

        float singleSpace = radius * 3;

        dY = paddingTop + radius;
        dX = paddingLeft + radius;
        if (centered) {
            // The centering shift uses three radii per dot as each dot's width. The dots
            // themselves are laid out with a step of 2 * radius + pageSpacing.
            dX += ((width - paddingLeft - paddingRight) / 2.0f) - ((pageCount * singleSpace) / 2.0f);
        }

        // The page fill is shrunk by half the stroke width so the stroke ring drawn over it stays
        // visible. When the stroke width is zero, no ring is drawn at all.
        float radiusWithStroke = radius;
        if (strokePaint.getStrokeWidth() > 0) {
            radiusWithStroke -= strokePaint.getStrokeWidth() / 2.0f;
        }

        //Draw default dots
        for (int iLoop = 0; iLoop < pageCount; iLoop++) {
            float drawLong = iLoop * (2 * radius + pageSpacing) + dX;
            if (pagePaint.getAlpha() > 0) {
                canvas.drawCircle(drawLong, dY, radiusWithStroke - 1, pagePaint);
            }

            if (radiusWithStroke != radius) {
                canvas.drawCircle(drawLong, dY, radius - 1, strokePaint);
            }
        }

        //Draw current dot
        float cx = (snap ? settledItem : currentItem) + (getCountOffSet());
        cx *= (2 * radius + pageSpacing);
        // In snap mode the fill dot jumps between settled pages. Otherwise it slides with the
        // scroll fraction.
        if (!snap) {
            cx += (positionOffset) * (2 * radius + pageSpacing);
        }
        canvas.drawCircle(dX + cx, dY, radius, fillPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }


    public void setCentered(boolean centered) {
        this.centered = centered;
        invalidate();
    }

    /**
     * A RecyclerView must be bound first. The list is scrolled and both the live and the settled
     * index are set, so snap and non-snap drawing agree.
     */
    public void setCurrentItem(int item) {
        if (recyclerView == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        recyclerView.scrollToPosition(item);
        currentItem = item;
        settledItem = item;
        invalidate();
    }

    public void setFillColor(int fillColor) {
        fillPaint.setColor(fillColor);
        invalidate();
    }

    public void setPageColor(int pageColor) {
        pagePaint.setColor(pageColor);
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        // Rebinding the same RecyclerView does nothing, which keeps the listener from being added
        // twice.
        if (this.recyclerView == recyclerView) {
            return;
        }
        if (this.recyclerView != null) {
            //Clear us from the old pager.
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        // The listener has already been removed from the old RecyclerView before this check. If it
        // throws, the view stays pointed at the old list but no longer hears its scrolls.
        if (recyclerView.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        this.recyclerView = recyclerView;
        this.recyclerView.addOnScrollListener(scrollListener);
        invalidate();
    }

    public void setShowMainCard(IIndicatorCount iIndicatorCount) {
        indicatorCount = iIndicatorCount;
    }

    public void setSnap(boolean snap) {
        this.snap = snap;
        invalidate();
    }

    public void setStrokeColor(int strokeColor) {
        strokePaint.setColor(strokeColor);
        invalidate();
    }

    public void setStrokeWidth(float strokeWidth) {
        strokePaint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    /**
     * Both flags must be true for the extra leading dot to be counted and drawn.
     */
    public interface IIndicatorCount {
        boolean isNeedShowNewCard();

        boolean hasLocationCity();

    }
}
