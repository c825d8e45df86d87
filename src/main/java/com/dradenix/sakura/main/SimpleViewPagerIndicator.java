/*
 * Tab strip for a ViewPager. setTitles builds one equal-weight TextView per title and measures the
 * longest title. onSizeChanged splits the width into per-tab widths, and dispatchDraw draws an
 * underline centred in a tab, shifted by a scroll offset. setViewPager links both ways: scroll
 * callbacks feed updateOffset, which recolours the titles and moves the line, and title clicks
 * select the page. setTitles must run before the view is sized and before updateOffset, because
 * both divide by count, which is zero until then.
 */
package com.dradenix.sakura.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dradenix.tool.DeviceTool;

public class SimpleViewPagerIndicator extends LinearLayout {
    private Paint indicatorPaint;
    private Paint dividerPaint;
    private int indicatorColor = 0xFF000000;
    private String[] titles;
    private float offset;
    private int count;
    private int itemWidth;
    private int maxTextWidth;
    private IndicatorItemOnClickListener itemClickListener;

    public SimpleViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicatorPaint = new Paint();
        indicatorPaint.setColor(indicatorColor);
        indicatorPaint.setStrokeWidth(3f);
        dividerPaint = new Paint();
        // Low-alpha black gives the faint divider line drawn in onDraw.
        dividerPaint.setColor(0x16000000);
        dividerPaint.setStrokeWidth(3f);
    }

    private void buildItems() {
        // Existing tabs are removed so that calling setTitles again replaces the tabs instead of
        // adding to them.
        if (getChildCount() > 0) {
            removeAllViews();
        }
        count = titles.length;
        // With a weight sum of count and weight 1 per tab, each tab gets 1/count of the width.
        setWeightSum(count);
        for (int i = 0; i < count; i++) {
            TextView textView = new TextView(getContext());
            LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1;
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(0xff999999);
            textView.setText(titles[i]);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setLayoutParams(layoutParams);
            // A final copy of the index is captured by the click listener, so each tab reports its
            // own position.
            final int position = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });
            addView(textView);
        }
    }

    /**
     * Highlights the tab at position in black and greys the rest, then stores the underline's
     * horizontal shift and redraws.
     */
    public void updateOffset(int position, float offset) {
        for (int i = 0; i < count; i++) {
            // Guards against count exceeding the real child count, so getChildAt never returns
            // null here.
            if (i < getChildCount()) {
                if (i == position) {
                    ((TextView) getChildAt(i)).setTextColor(0xff000000);
                } else {
                    ((TextView) getChildAt(i)).setTextColor(0xff999999);
                }
            }
        }
        // getWidth() / count is integer division. For example, width 900, count 3, position 1 and
        // offset 0.5 give 300 * 1.5 = 450 px.
        this.offset = getWidth() / count * (position + offset);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        canvas.save();
        // The canvas is moved to 2 px above the bottom edge, so the line is drawn at y 0 in the
        // shifted space.
        canvas.translate(offset, getHeight() - 2);
        // Centres a line of maxTextWidth inside the first tab and relies on the translate to move
        // it. With itemWidth 300 and maxTextWidth 120, it runs from 90 to 210.
        canvas.drawLine((itemWidth - maxTextWidth) / 2, 0, (itemWidth + maxTextWidth) / 2, 0, indicatorPaint);
        canvas.restore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A divider is drawn across the full width at 40dp from the top.
        canvas.drawLine(0, DeviceTool.dpToPx(40), getWidth(), DeviceTool.dpToPx(40), dividerPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Recomputed on each resize so that the underline centring follows the current width.
        itemWidth = w / count;
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        indicatorPaint.setColor(color);
        invalidate();
    }

    public void setOnItemClickListener(IndicatorItemOnClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface IndicatorItemOnClickListener {
        void onItemClick(int position);
    }

    public void setTitles(String[] titles) {
        this.titles = titles;
        buildItems();
        // The longest title is chosen by character count, then measured to set the underline
        // length.
        String maxLengthString = "";
        for (String item : titles) {
            if (item.length() > maxLengthString.length()) {
                maxLengthString = item;
            }
        }
        Paint textPaint = new Paint();
        // The measuring Paint uses 16dp in pixels, while the tabs use 16sp text.
        textPaint.setTextSize(DeviceTool.dpToPx(16));
        maxTextWidth = (int) textPaint.measureText(maxLengthString);
    }

    public void setViewPager(final ViewPager viewPager) {
        // Each scroll frame passes the left page index and the fraction scrolled past it, which
        // keeps the underline tracking a drag.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                updateOffset(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Tab clicks select the matching page, which replaces any listener set earlier through
        // setOnItemClickListener.
        setOnItemClickListener(new IndicatorItemOnClickListener() {
            @Override
            public void onItemClick(int position) {
                viewPager.setCurrentItem(position);
            }
        });
    }
}
