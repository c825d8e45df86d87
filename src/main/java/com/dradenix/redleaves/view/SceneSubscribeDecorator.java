/*
 * RecyclerView decoration that gives each item a bottom offset of half a line. It draws an inset
 * divider along the top of every visible child except the first, plus a full-width line under the
 * last adapter item. Dividers that touch the selected item are skipped; the selection comes from
 * setSelectedPosition. The parent must use a LinearLayoutManager and have an adapter.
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

public class SceneSubscribeDecorator extends RecyclerView.ItemDecoration {
    /**
     * -1 means nothing is selected.
     */
    private int selectedPosition = -1;
    private final int lineHeight;
    private final int lineInset;
    private Paint dividerPaint;

    public SceneSubscribeDecorator(Context context) {
        lineHeight = dpToPx(context, 1f);
        lineInset = dpToPx(context, 15f);

        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(ContextCompat.getColor(context, R.color.black_15p));
        dividerPaint.setStrokeWidth(lineHeight >> 1);
    }

    private int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // Half of lineHeight, matching the divider's stroke width.
        outRect.set(0, 0, 0, lineHeight >> 1);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        int childCount = parent.getChildCount();
        if (childCount <= 1) {
            return;
        }

        int itemCount = parent.getAdapter().getItemCount();
        // 必须是linearlayoutmanager布局
        int firstCompletely = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();

        // Starting at 1 leaves no divider above the first visible child.
        for (int i = 1; i < childCount; i++) {
            // 上一个选中和这一个选中都不需要绘制
            if (firstCompletely + i == selectedPosition
                    || firstCompletely + i == selectedPosition + 1) {
                continue;
            }

            View child = parent.getChildAt(i);
            int childLeft = child.getLeft();
            int childRight = child.getRight();
            int childTop = child.getTop();

            // dividerPaint
            c.drawLine(childLeft + lineInset, childTop,
                    childRight - lineInset, childTop, dividerPaint);

            // Only the last adapter item gets a full-width line along its bottom edge.
            if (firstCompletely + i == itemCount - 1) {
                int childBottom = child.getBottom();
                c.drawLine(childLeft, childBottom,
                        childRight, childBottom, dividerPaint);
            }

        }
    }
}
