/*
 * Lays children out left to right in rows, starting a new row whenever the next child's width plus
 * margins would go past the width inside the padding. onMeasure sizes the view with that same
 * wrapping rule. onLayout repeats the rule to fill the parallel lists lines, lineHeights and
 * lineStartX, then positions every child from them, so both passes must keep the same break test.
 * The layout's gravity shifts each row horizontally and the whole block of rows vertically, while
 * a child's LayoutParams gravity aligns that child vertically within its row.
 */
package com.dradenix.user.homepage.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.dradenix.user.R;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class FlowLayout extends ViewGroup {

    /**
     * The horizontal part sets the row alignment in onLayout and the vertical part sets the block
     * alignment; setGravity fills in whichever part is missing.
     */
    private int gravity = Gravity.TOP | Gravity.START;
    /**
     * Rebuilt on every onLayout, and index i of lines, lineHeights and lineStartX always describes
     * the same row.
     */
    private final List<List<View>> lines = new ArrayList<List<View>>();
    private final List<Integer> lineHeights = new ArrayList<Integer>();
    private final List<Integer> lineStartX = new ArrayList<Integer>();
    /**
     * Holds the row being filled during onLayout and afterwards still points at the last row's
     * list; onLayout clears lines before reusing this list.
     */
    List<View> currentLine = new ArrayList<View>();


    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children added without params fill in both directions, which makes onLayout re-measure
        // them to their row's height.
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    public int getGravity() {
        return gravity;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        lines.clear();
        lineHeights.clear();
        lineStartX.clear();

        // maxWidth excludes padding, matching sizeWidth in onMeasure, so both passes break rows
        // before the same children.
        int maxWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int fullHeight = getHeight();
        int currentTop = getPaddingTop();
        int currentLineWidth = 0;
        int currentLineHeight = 0;
        List<View> currentLine = this.currentLine;
        if (currentLine == null) {
            currentLine = this.currentLine = new ArrayList<View>();
        } else {
            currentLine.clear();
        }

        // splitX is 0, 1 or 2 for left, centre or right, and a row starts at the padding plus its
        // spare width times splitX / 2. With maxWidth 300 and a 200-wide row, centring gives 100 *
        // 0.5 = 50. Masking with HORIZONTAL_GRAVITY_MASK drops the relative bit, so start acts as
        // left and end as right.
        int splitX = 0;
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            default:
            case Gravity.LEFT:
                splitX = 0;
                break;
            case Gravity.CENTER_HORIZONTAL:
                splitX = 1;
                break;
            case Gravity.RIGHT:
                splitX = 2;
                break;
        }


        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if(child.getVisibility() == View.GONE){
                continue;
            }
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            final int childWidth = child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
            final int childHeight = child.getMeasuredHeight() + params.bottomMargin + params.topMargin;

            // A row is closed before the child that would overflow it, and that child opens the
            // next row. The closed row's height and start offset are recorded here because they
            // depend on its finished width.
            if(currentLineWidth + childWidth > maxWidth){//换行了
                lineHeights.add(currentLineHeight);
                lines.add(currentLine);
                lineStartX.add(getPaddingLeft() + (int) ((maxWidth - currentLineWidth) * ((float) splitX / 2)));
                currentTop += currentLineHeight;
                currentLine = this.currentLine = new ArrayList<View>();
                currentLineWidth = 0;
                currentLineHeight = 0;
            }
            currentLineWidth += childWidth;
            currentLineHeight = Math.max(currentLineHeight, childHeight);
            currentLine.add(child);
        }

        // The last row is never closed inside the loop, so it is recorded here; currentTop then
        // sits at the bottom of all rows, with the top padding included.
        lineHeights.add(currentLineHeight);
        lines.add(currentLine);
        lineStartX.add(getPaddingLeft() + (int) ((maxWidth - currentLineWidth) * ((float) splitX / 2)));
        currentTop += currentLineHeight; // last line

        int splitY = 0;
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            default:
            case Gravity.TOP:
                splitY = 0;
                break;
            case Gravity.CENTER_VERTICAL:
                splitY = 1;
                break;
            case Gravity.BOTTOM:
                splitY = 2;
                break;
        }
        // top is the vertical shift applied to every row: the spare height below the rows times
        // splitY / 2. With height 500, rows ending at 300 and a bottom padding of 0, centring
        // moves everything down by 100.
        int top = (int) ((fullHeight - currentTop - getPaddingBottom()) * ((float) splitY / 2));

        int lineCount = lines.size();
        int absTop = getPaddingTop();
        for (int i = 0; i < lineCount; i++) {
            int lineHeight = lineHeights.get(i);
            currentLine = lines.get(i);
            int left = lineStartX.get(i);
            final int size = currentLine.size();
            for (int j = 0; j < size; j++) {
                View child = currentLine.get(j);
                if(child.getVisibility() == View.GONE){
                    continue;
                }
                LayoutParams lp = (LayoutParams) child.getLayoutParams();

                // MATCH_PARENT heights are resolved only now, to the row height minus margins. A
                // negative width is measured against currentLineWidth, which here holds the last
                // row's width, as an upper bound for WRAP_CONTENT and as an exact size for
                // MATCH_PARENT.
                if (lp.height == LayoutParams.MATCH_PARENT) {
                    child.measure(
                            MeasureSpec.makeMeasureSpec(lp.width < 0 ? currentLineWidth : lp.width, lp.width < 0 && lp.width != LayoutParams.MATCH_PARENT ? MeasureSpec.AT_MOST : MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(lineHeight - lp.topMargin - lp.bottomMargin, MeasureSpec.EXACTLY)
                    );
                }

                final int width = child.getMeasuredWidth();
                final int height = child.getMeasuredHeight();

                int lineSplitY = 0;
                int paddingY = 0;
                // Only an exact vertical gravity value matches a case. A value of -1 fails
                // isVertical, and combined values such as top with left match no case, so those
                // children stay at the row top. Centring a 40-high child in a 60-high row with no
                // margins gives paddingY 10.
                if (Gravity.isVertical(lp.gravity)) {
                    switch (lp.gravity) {
                        case Gravity.TOP:
                            lineSplitY = 0;
                            break;
                        case Gravity.CENTER_VERTICAL:
                        case Gravity.CENTER:
                            lineSplitY = 1;
                            break;
                        case Gravity.BOTTOM:
                            lineSplitY = 2;
                            break;
                    }
                    paddingY = (int) ((lineHeight - height - lp.topMargin - lp.bottomMargin) * ((float) lineSplitY / 2));
                }

                child.layout(left + lp.leftMargin, absTop + lp.topMargin + paddingY + top, left + width + lp.leftMargin, absTop + height + lp.topMargin + paddingY + top);
                // left advances by the child's width plus both margins, so the children in a row
                // sit margin to margin.
                left += width + lp.leftMargin + lp.rightMargin;
            }

            absTop += lineHeight;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure sets a provisional size, which setMeasuredDimension replaces at the end.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int measuredHeight = getPaddingTop() + getPaddingBottom();
        int currentHeight = 0;
        int currentWidth = 0;
        int measuredWidth = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            boolean lastLine = i == count - 1;

            if(child.getVisibility() == View.GONE){
                // A GONE last child must still flush the final row, because continue skips the
                // flush at the end of the loop body.
                if(lastLine){
                    measuredWidth = Math.max(measuredWidth, currentWidth);
                    measuredHeight += currentHeight;
                }
                continue;
            }

            // The child is measured once with the standard margin-aware helper and then again
            // below with this layout's own specs; the second measurement is the one that counts.
            measureChildWithMargins(child, widthMeasureSpec, currentWidth, heightMeasureSpec, measuredHeight);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Width: MATCH_PARENT becomes exactly the inner width minus margins, WRAP_CONTENT
            // becomes at most the inner width, and a fixed size stays exact. Height: fixed sizes
            // are exact; otherwise the bound is at most the parent's size, or unspecified with
            // size 0 when the parent is unspecified.
            int width = lp.width == LayoutParams.MATCH_PARENT ? sizeWidth - lp.leftMargin - lp.rightMargin : lp.width;
            int widthSpecSize = width < 0 && lp.width != LayoutParams.MATCH_PARENT ? sizeWidth : width;
            int widthSpecMode = width >= 0 || lp.width == LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST;
            int height = lp.height < 0 ? (modeHeight == MeasureSpec.UNSPECIFIED ? 0 : sizeHeight) : lp.height;

            int heightSpecSize = height;
            int heightSpecMode = lp.height >= 0 ? MeasureSpec.EXACTLY : modeHeight == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST;

            child.measure(
                    MeasureSpec.makeMeasureSpec(widthSpecSize, widthSpecMode),
                    MeasureSpec.makeMeasureSpec(heightSpecSize, heightSpecMode)
            );
            int childMeasuredWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            currentWidth += childMeasuredWidth;

            // When the child overflows the row, the row's width without this child counts toward
            // measuredWidth, the row's height is added, and the child starts the new row.
            if (currentWidth > sizeWidth) { //new line
                measuredWidth = Math.max(measuredWidth, currentWidth - childMeasuredWidth);
                measuredHeight += currentHeight;
                currentHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
                currentWidth = childMeasuredWidth;
            } else {
                currentHeight = Math.max(currentHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            }
            // Only the last child flushes the final row; with no children, measuredHeight stays at
            // the padding.
            if (lastLine) { //last line
                measuredWidth = Math.max(measuredWidth, currentWidth);
                measuredHeight += currentHeight;
            }
        }
        measuredWidth += getPaddingLeft() + getPaddingRight();

        // An EXACTLY spec is used as given, while AT_MOST and UNSPECIFIED both report the wrapped
        // content size, which can exceed an AT_MOST bound.
        setMeasuredDimension(modeWidth == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec) : measuredWidth, modeHeight == MeasureSpec.EXACTLY ? sizeHeight : measuredHeight);
    }

    /**
     * Sets the gravity used to align the rows and the children of this layout.
     * A missing horizontal part defaults to start, a missing vertical part to top.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setGravity(int theGravity) {
        if (gravity != theGravity) {
            // RELATIVE_HORIZONTAL_GRAVITY_MASK also covers the start and end bits, so a value
            // holding only start or end already counts as having a horizontal part.
            if ((theGravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
                theGravity |= Gravity.START;
            }

            if ((theGravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                theGravity |= Gravity.TOP;
            }

            gravity = theGravity;
            requestLayout();
        }
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout_Layout, defStyle, 0);
        try {
            int gravity = a
                    .getInt(R.styleable.FlowLayout_Layout_android_layout_gravity, -1);
            // The attribute defaults to -1 and only positive values are applied, so without it the
            // gravity stays top and start.
            if (gravity > 0) {
                setGravity(gravity);
            }
        } finally {
            a.recycle();
        }
    }

    // region: LayoutParams
    public static class LayoutParams extends MarginLayoutParams {

        /**
         * -1 means no alignment for this child, so onLayout keeps it at the top of its row.
         */
        public int gravity = -1;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            // Reads the same layout_gravity attribute the layout itself uses, here taken from the
            // child's XML.
            TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.FlowLayout_Layout);
            try {
                gravity = a.getInt(R.styleable.FlowLayout_Layout_android_layout_gravity, -1);
            } finally {
                a.recycle();
            }
        }


        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

}
