/*
 * Custom view that draws a vertical wheel of adapter texts around a selected index, with lines
 * above and below the middle slot. onTouchEvent keeps a drag offset while the finger moves, so the
 * items follow it. On release it rounds the drag to whole item heights, moves currentItem by that
 * many steps (wrapping when cyclic, clamping otherwise) and tells the listener. Item height comes
 * from the centre text size, so text-size setters drive both layout and drawing. setCurrentItem is
 * the single place that clamps the selection and clears the drag.
 */
package com.dradenix.pickerview.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.dradenix.pickerview.adapter.WheelAdapter;
import com.dradenix.pickerview.listener.OnItemSelectedListener;

/**
 * A wheel of text items: the selected item in the middle, its neighbours above and below. A
 * vertical drag moves the wheel; on release it settles on the nearest item and reports it.
 */
public class WheelView extends View {

    /**
     * Odd, so that three rows sit above and three below the middle row.
     */
    private static final int VISIBLE_ITEMS = 7;

    private WheelAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;
    /**
     * Kept between 0 and count-1 by setCurrentItem, or 0 when there are no items.
     */
    private int currentItem;
    /**
     * Wheels wrap by default. Non-cyclic wheels leave empty rows past the ends and clamp on
     * release.
     */
    private boolean cyclic = true;
    private int gravity = Gravity.CENTER;
    private float centerTextSize;
    private float outerTextSize;
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    /**
     * Y of the last ACTION_DOWN, the point every drag is measured from.
     */
    private float downY;
    /**
     * Pixel shift applied to all rows during a drag. It is non-zero only between a move and the
     * release.
     */
    private float dragOffset;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        centerPaint.setColor(0xFF2A2A2A);
        outerPaint.setColor(0xFFA8A8A8);
        linePaint.setColor(Color.LTGRAY);
        // Must run after the paints exist, because the setters write the size into them. The
        // centre size also fixes the item height.
        setCenterTextSize(18);
        setOuterTextSize(16);
    }

    private float spToPx(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    public final void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setCenterTextSize(float size) {
        centerTextSize = spToPx(size);
        centerPaint.setTextSize(centerTextSize);
        // Needs a new layout rather than only a redraw, because the centre size determines the
        // measured height.
        requestLayout();
    }

    public void setOuterTextSize(float size) {
        outerTextSize = spToPx(size);
        outerPaint.setTextSize(outerTextSize);
        // A redraw is enough here, because the outer size does not affect item height.
        invalidate();
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
    }

    public final void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // A shorter adapter keeps the selection within its items.
        setCurrentItem(currentItem);
        requestLayout();
    }

    public final WheelAdapter getAdapter() {
        return adapter;
    }

    public final void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    public final void setCurrentItem(int item) {
        // Clamps to the adapter's range. With 10 items, 15 becomes 9 and -3 becomes 0, and an
        // empty adapter pins the selection to 0.
        int count = getItemsCount();
        if (count == 0) {
            currentItem = 0;
        } else {
            currentItem = Math.max(0, Math.min(item, count - 1));
        }
        // Clears any drag in progress, so a programmatic selection always draws settled.
        dragOffset = 0;
        invalidate();
    }

    public final int getCurrentItem() {
        return currentItem;
    }

    public int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int getItemHeight() {
        // Twice the centre text size in pixels. For example, 18 sp at density 2 gives 36 px text
        // and 72 px rows.
        return (int) (centerTextSize * 2f);
    }

    /**
     * The item shown at offset steps from the current one, wrapped when cyclic; -1 outside.
     */
    private int itemAt(int offset) {
        int count = getItemsCount();
        int index = currentItem + offset;
        if (cyclic && count > 0) {
            // Double modulo keeps negative indexes positive. With 10 items, index -2 gives ((−2 %
            // 10) + 10) % 10 = 8.
            return ((index % count) + count) % count;
        }
        // Off either end of a non-cyclic wheel there is no item. Callers skip that row, or in
        // onTouchEvent pick an end instead.
        return index >= 0 && index < count ? index : -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Uses the parent's width as given. The wanted height is seven rows, adjusted by
        // resolveSize to the parent's limit.
        setMeasuredDimension(width, resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemHeight = getItemHeight();
        float centerY = getHeight() / 2f;
        // The two lines frame the middle slot, one item height tall, centred vertically. They are
        // drawn even without an adapter.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        if (adapter == null) {
            return;
        }
        // Rows -3..3 relative to the current item, so the middle row is i = 0.
        for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
            int index = itemAt(i);
            if (index < 0) {
                continue;
            }
            // The centre style is used only while the wheel is at rest, so during a drag every row
            // uses the outer paint.
            Paint paint = i == 0 && dragOffset == 0 ? centerPaint : outerPaint;
            String text = adapter.getItemText(index);
            float textWidth = paint.measureText(text);
            float x;
            int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            if (horizontal == Gravity.LEFT) {
                x = 0;
            } else if (horizontal == Gravity.RIGHT) {
                x = getWidth() - textWidth;
            } else {
                x = (getWidth() - textWidth) / 2f;
            }
            // Each row is placed i item heights from the centre and shifted by the drag.
            // Subtracting half of ascent plus descent centres the text vertically on that point.
            float y = centerY + i * itemHeight + dragOffset - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(text, x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                // Stops parents such as scroll containers from taking the gesture while the wheel
                // is being dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Measured from the down point, not from the last move, so the offset is always
                // the total drag.
                dragOffset = event.getY() - downY;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Dragging down by n item heights brings the n-th item above into the middle.
                int steps = Math.round((event.getY() - downY) / getItemHeight());
                // The drag is cleared before any change of selection, so the rows redraw settled.
                dragOffset = 0;
                if (steps != 0 && getItemsCount() > 0) {
                    // itemAt(-steps) moves up the list when dragging down. On a non-cyclic wheel
                    // with currentItem 1, a drag of +2 steps gives index -1 and so no item.
                    int target = itemAt(-steps);
                    if (target < 0) {
                        // Overshooting clamps to an end: overshooting up goes to item 0, and
                        // overshooting down goes to the last item.
                        target = -steps < 0 ? 0 : getItemsCount() - 1;
                    }
                    setCurrentItem(target);
                    if (onItemSelectedListener != null) {
                        // The listener hears only about real moves, never about a drag that rounds
                        // to zero steps.
                        onItemSelectedListener.onItemSelected(currentItem);
                    }
                } else {
                    invalidate();
                }
                // Lets parents intercept touches again once the gesture is over.
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
