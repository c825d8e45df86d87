/*
 * Draws a thin divider under each RecyclerView row and reserves space for it. Sizes are converted
 * from dp once in the constructor. getItemOffsets adds bottom space to each row, and onDraw then
 * strokes a line at each visible child's bottom edge, inset on both sides except under the last
 * child.
 */
package com.dradenix.sakura.feedback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.sakura.R;

public class FeedbackItemDecorator extends RecyclerView.ItemDecoration {
    private final int dividerThickness;
    private final int dividerInset;
    private Paint dividerPaint;

    public FeedbackItemDecorator(Context context) {
        dividerThickness = dpToPx(context, 1f);
        dividerInset = dpToPx(context, 15f);
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(ContextCompat.getColor(context, R.color.black_10p));
        // Half the 1 dp thickness, by shift: at density 3 that is 3 >> 1 = 1 pixel, and at density
        // 1 it is 0, which Paint draws as a hairline.
        dividerPaint.setStrokeWidth(dividerThickness >> 1);
    }

    /**
     * Rounds to the nearest pixel: 15 dp at density 2.75 gives 41.25 + 0.5, which truncates to 41.
     */
    private int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources()
                .getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The bottom offset uses the same halved thickness as the stroke, so rows are pushed apart
        // by that many pixels.
        outRect.set(0, 0, 0, dividerThickness >> 1);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(canvas, parent, state);

        int childCount = parent.getChildCount();
        for (int childIndex = 0; childIndex < childCount; childIndex++) {
            View view = parent.getChildAt(childIndex);
            int left = view.getLeft();
            int right = view.getRight();
            int bottom = view.getBottom();
            if (childIndex < childCount - 1) {
                canvas.drawLine(left + dividerInset, bottom, right - dividerInset, bottom, dividerPaint);
            } else {
                // The last visible child gets a full-width line drawn one and a half thicknesses
                // above its bottom edge, inside the row.
                canvas.drawLine(left, bottom - dividerThickness * 1.5f, right, bottom - dividerThickness * 1.5f, dividerPaint);
            }
        }
    }
}
