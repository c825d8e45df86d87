/*
 * RecyclerView decoration that reserves lineHeight below every item. In onDraw it paints, under
 * each visible child, a wide white strip with a thinner inset grey divider on top. Drawing stops
 * once the child's adapter position reaches four from the end. The parent must use a
 * LinearLayoutManager and have an adapter.
 */
package com.dradenix.redleaves.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.redleaves.R;

public class SceneItemDecorator extends RecyclerView.ItemDecoration {
    private final int lineHeight;
    private final int lineInset;
    private Paint dividerPaint;
    private Paint gapPaint;

    public SceneItemDecorator(Context context) {
        // 1dp rounded to pixels; lineInset indents the divider from both sides.
        lineHeight = dpToPx(context, 1f);
        lineInset = dpToPx(context, 15f);

        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(ContextCompat.getColor(context, R.color.black_15p));
        // Half the line height, e.g. 3px at density 3 becomes 1px.
        dividerPaint.setStrokeWidth(lineHeight >> 1);

        gapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gapPaint.setColor(ContextCompat.getColor(context, R.color.white));
        gapPaint.setStrokeWidth(lineHeight * 3);
    }

    private int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 1dp at density 2.625 gives 3.
        return (int) (dp * scale + 0.5f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        outRect.set(0, 0, 0, lineHeight);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        int childCount = parent.getChildCount();
        // With one child or none, nothing is drawn.
        if (childCount <= 1) {
            return;
        }

        int itemCount = parent.getAdapter().getItemCount();
        // 必须是linearlayoutmanager布局
        int firstCompletely = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int childLeft = child.getLeft();
            int childRight = child.getRight();
            int childBottom = child.getBottom();

            // gap
            c.drawLine(childLeft, childBottom + lineHeight,
                    childRight, childBottom + lineHeight, gapPaint);

            // dividerPaint
            c.drawLine(childLeft + lineInset, childBottom + lineHeight,
                    childRight - lineInset, childBottom + lineHeight, dividerPaint);

            // With 20 items and first visible position 10, drawing stops after i=6 (position 16),
            // so later children get no line.
            if (firstCompletely + i >= itemCount - 4) {
                return;
            }
        }
    }
}
