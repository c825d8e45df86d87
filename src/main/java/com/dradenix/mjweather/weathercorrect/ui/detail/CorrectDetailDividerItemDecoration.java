/*
 * Draws a filled horizontal divider under each visible RecyclerView child. getItemOffsets reserves
 * dividerHeight pixels below every item, and onDraw paints the dividers into that space. The
 * dividers are painted beneath the item views.
 */
package com.dradenix.mjweather.weathercorrect.ui.detail;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class CorrectDetailDividerItemDecoration extends RecyclerView.ItemDecoration {
    private int dividerInset;
    private int dividerHeight;
    private Paint dividerPaint;

    CorrectDetailDividerItemDecoration(int dividerInset, int dividerHeight, int dividerColor) {
        this.dividerInset = dividerInset;
        this.dividerHeight = dividerHeight;
        dividerPaint = new Paint();
        dividerPaint.setColor(dividerColor);
    }

    private void drawDividers(Canvas canvas, RecyclerView parent) {
        int left = parent.getPaddingLeft();
        int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Every divider except the one under the last visible child starts dividerInset pixels
            // in from the left padding. For example, with padding 0 and an inset of 30, the
            // dividers start at x=30, but the last one starts at x=0.
            final int dividerLeft = i < childCount - 1 ? left + dividerInset : left;
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts below the child's bottom margin, so it sits in the gap that
            // getItemOffsets opened.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerHeight;
            canvas.drawRect(dividerLeft, top, right, bottom, dividerPaint);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, dividerHeight);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        drawDividers(c, parent);
    }
}
