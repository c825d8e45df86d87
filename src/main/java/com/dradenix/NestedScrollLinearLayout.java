/*
 * Collapses the header through the nested scrolling callbacks. The layout accepts vertical nested
 * scrolls and, before the child scrolls, moves its own scrollY between 0 and the first child's
 * height, consuming that distance so the child stays still. scrollTo clamps every scroll into that
 * range. onScrollChanged turns each change into an in-area flag, and the listener hears it only
 * when the flag flips.
 */
package com.dradenix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Vertical LinearLayout whose first child (the header) scrolls away before a nested scrolling
 * child below it scrolls, and back in once that child is at its top. The listener hears whether
 * the header is still in view (the scroll area).
 */
public class NestedScrollLinearLayout extends LinearLayout {

    public interface OnScrollAreaChangeListener {
        void onScrollAreaChanged(boolean isInArea);
    }

    private OnScrollAreaChangeListener onScrollAreaChangeListener;
    /**
     * Starts true because scrollY starts at 0, inside the header; the listener is not called for
     * this initial state.
     */
    private boolean inArea = true;
    private View canScrollViewInHeader;

    public NestedScrollLinearLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public NestedScrollLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnScrollAreaChangeListener(OnScrollAreaChangeListener listener) {
        onScrollAreaChangeListener = listener;
    }

    /** A view of the header that scrolls by itself: its own scrolls don't move the header. */
    public void setCanScrollViewInHeader(View view) {
        canScrollViewInHeader = view;
    }

    private int getHeaderHeight() {
        // With no children this is 0, so scrollTo then pins scrollY to 0.
        return getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Scrolls from canScrollViewInHeader are refused, so its own scrolling never collapses or
        // expands the header.
        return target != canScrollViewInHeader && (nestedScrollAxes & View.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // With a 200 px header at scrollY 0, an upward drag of dy 30 moves the layout to 30 and
        // the child gets none of it. A downward drag pulls the header back only once the child
        // can't scroll further up.
        boolean hideHeader = dy > 0 && getScrollY() < getHeaderHeight();
        boolean showHeader = dy < 0 && getScrollY() > 0 && !target.canScrollVertically(-1);
        if (hideHeader || showHeader) {
            scrollBy(0, dy);
            consumed[1] = dy;
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // All scrolling, scrollBy included, lands here, so scrollY always stays between 0 and the
        // header height.
        super.scrollTo(x, Math.max(0, Math.min(y, getHeaderHeight())));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The layout counts as in the area while any part of the header still shows; at scrollY
        // equal to the header height it is out.
        boolean nowInArea = t < getHeaderHeight();
        if (nowInArea != inArea) {
            inArea = nowInArea;
            if (onScrollAreaChangeListener != null) {
                onScrollAreaChangeListener.onScrollAreaChanged(inArea);
            }
        }
    }
}
