/*
 * Draws a 1 dp #dedede divider after each laid-out child of a linear RecyclerView. getItemOffsets
 * reserves that space on each child, and onDraw paints into the gap. A VERTICAL list gets a
 * horizontal line below each child; a HORIZONTAL list gets a vertical line to the right of each
 * child.
 */
package com.dradenix.notifydownloadmanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private int orientation = LinearLayoutManager.VERTICAL;
    /**
     * Divider thickness in pixels; the constructor replaces it with 1 dp converted for the
     * display.
     */
    private int dividerSize = 1;
    private Paint dividerPaint;

    @SuppressLint("WrongConstant")
    public DividerItemDecoration(Context context, int orientation) {
        this.orientation = orientation;
        // Any orientation other than LinearLayoutManager's two constants throws, so later code
        // only has to tell them apart.
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("请传入正确的参数");
        }
        // 1 dp becomes 3 px at density 3.0; the int cast truncates, so 0.75 gives 0 px and no
        // visible divider.
        dividerSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, context.getResources().getDisplayMetrics());

        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(Color.parseColor("#dedede"));
        dividerPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawHorizontalDividers(c, parent);
        } else {
            drawVerticalDividers(c, parent);
        }
    }

    private void drawVerticalDividers(Canvas canvas, RecyclerView parent) {
        // Vertical dividers span the parent's height minus its top and bottom padding.
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // 获得child
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // 考虑到child的margin
            final int left = child.getRight() + params.rightMargin;

            // 绘制矩形
            canvas.drawRect(left, top, left + dividerSize, bottom, dividerPaint);
        }
    }

    private void drawHorizontalDividers(Canvas canvas, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            // The cast assumes every child carries RecyclerView.LayoutParams, which RecyclerView
            // gives its children.
            ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // Starts below the child's bottom margin, in the reserved gap of dividerSize pixels.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerSize;

            // 绘制矩形
            canvas.drawRect(left, top, right, bottom, dividerPaint);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Each child, the last included, gets dividerSize of extra space on the side where
            // onDraw paints.
            outRect.set(0, 0, 0, dividerSize);
        } else {
            outRect.set(0, 0, dividerSize, 0);
        }
    }
}
