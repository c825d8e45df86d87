/*
 * Draws grid lines for each visible child of the index RecyclerView, one along the cell's bottom
 * and one along its right edge. A single Paint, set up in the constructor, serves both lines.
 */
package com.dradenix.mjweather.weather.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Thin lines between the cells of the index grid: one under each cell and one at its right.
 */
public class IndexRecycleDivider extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final float width;

    public IndexRecycleDivider(Context context) {
        // Half a pixel per density unit, but never below 1 px: density 3 gives 1.5 px, and density
        // 1 gives 1 px.
        width = Math.max(1f, context.getResources().getDisplayMetrics().density * 0.5f);
        paint.setColor(0x33FFFFFF);
        paint.setStrokeWidth(width);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Only attached children get lines, and onDraw runs before the children are drawn, so the
        // lines lie beneath the cells.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            canvas.drawLine(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom(), paint);
            canvas.drawLine(child.getRight(), child.getTop(), child.getRight(), child.getBottom(), paint);
        }
    }
}
