/*
 * Turns changes in this layout's measured height into soft keyboard show, hide and height-change
 * callbacks. onSizeChanged latches the first reported height as the full height. Each onMeasure
 * records the height from its spec and then measures the layout at that full height. onLayout
 * compares the oldest and newest recorded heights against the full height, calls the listener and
 * clears the history. When a navigation bar is present, onLayout only sets needsRecalc, and the
 * next onMeasure makes the same comparison against a full height that may include the bar's
 * height.
 */
package com.dradenix.forum.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;

/**
 * Reports soft keyboard height changes, derived from the heights this layout is measured with.
 */
public class ResizeLayout extends RelativeLayout {
    /**
     * Height first reported by onSizeChanged; used as the full (keyboard hidden) height.
     */
    private int maxParentHeight = 0;
    /**
     * Heights recorded by onMeasure since the last clear; the first entry is the height before the
     * change and the last is the newest.
     */
    private ArrayList<Integer> heightHistory = new ArrayList<Integer>();

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns the spec size for the AT_MOST and EXACTLY modes and 0 for UNSPECIFIED, so a 0 entry
     * never matches a nonzero full height.
     */
    private int sizeFromSpec(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int size = 0;

        if (specMode == 0x80000000 || specMode == 0x40000000) {
            size = specSize;
        }
        return size;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // A change is judged only when two or more measures happened before this layout pass.
        if (heightHistory.size() >= 2) {
            int oldh = heightHistory.get(0);
            int newh = heightHistory.get(heightHistory.size() - 1);
            // Example: full height 1920 and newest height 1100 give 820.
            int softHeight = maxParentHeight - newh;

            // The history is kept here, not cleared, so the deferred check in onMeasure still sees
            // the first entry.
            if (DeviceTool.hasNavigationBar()) {
                // handled on the next onMeasure, where the navigation bar height is taken into account
                needsRecalc = true;
            } else {


                // 3条情况处理

                if (oldh == maxParentHeight) {

                    // Example: heights 1920 then 1100 with full height 1920 call
                    // onKeyboardShow(820); a zero difference calls nothing.
                    if (null != resizeListener && softHeight != 0)
                        resizeListener.onKeyboardShow(softHeight);

                } else if (newh == maxParentHeight) {

                    // In this branch newh equals maxParentHeight, so the height passed is always
                    // 0.
                    if (null != resizeListener)
                        resizeListener.onKeyboardHide(softHeight);

                } else {

                    // Neither end is the full height, for example 1100 then 1000 with full height
                    // 1920, which reports 920.
                    if (null != resizeListener)
                        resizeListener.onKeyboardHeightChange(softHeight);

                }

                heightHistory.clear();
            }
        } else {
            // A single sample is discarded, so a later pass starts from a fresh first entry.
            heightHistory.clear();
        }
    }

    /**
     * Set by callers and compared with the screen height to decide whether the navigation bar
     * height is added to the full height.
     */
    private int contentHeight;

    public void setContentHeight(int contentHeight) {
        this.contentHeight = contentHeight;
    }

    /**
     * Set by onLayout and consumed by the next onMeasure, so each deferred check runs once.
     */
    private boolean needsRecalc;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = sizeFromSpec(heightMeasureSpec);
        // Recorded before the spec is replaced below, so the history holds the height the parent
        // actually offered.
        heightHistory.add(h);

        if (DeviceTool.hasNavigationBar() && needsRecalc) {
            needsRecalc = false;
            if (heightHistory.size() >= 2) {

                int navigationBarHeight = DeviceTool.getNavigationBarHeight();
                int screenHeight = DeviceTool.getScreenHeight();
                int newMaxParentHeight = maxParentHeight;
                MJLogger.info("ResizeLayout", "---------------------------");
                MJLogger.info("ResizeLayout", "navigationBarHeight:" + navigationBarHeight
                        + " screenHeight: " + screenHeight
                        + "  newMaxParentHeight" + newMaxParentHeight);

                // 如果页面超出屏幕高度，才考虑导航回高度；
                if (contentHeight > screenHeight
                        && !DeviceTool.isNavigationBarHidden()) {
                    // Example: full height 1794 plus a 126 bar gives 1920 for choosing the case.
                    newMaxParentHeight += navigationBarHeight;
                }
                int oldh = heightHistory.get(0);
                int newh = heightHistory.get(heightHistory.size() - 1);

                // The reported height is still taken from maxParentHeight, while the case above
                // and below is chosen with newMaxParentHeight.
                int softHeight = maxParentHeight - newh;

                MJLogger.info("ResizeLayout", "oldh:" + oldh
                        + " newMaxParentHeight: " + newMaxParentHeight
                        + "  softHeight:" + softHeight
                        + " newh:" + newh);

                MJLogger.info("ResizeLayout", "---------------------------");

                // 3条情况处理
                if (oldh == newMaxParentHeight) {

                    if (null != resizeListener && softHeight != 0)
                        resizeListener.onKeyboardShow(softHeight);

                } else if (newh == newMaxParentHeight) {

                    if (null != resizeListener)
                        resizeListener.onKeyboardHide(softHeight);

                } else {

                    if (null != resizeListener)
                        resizeListener.onKeyboardHeightChange(softHeight);

                }

                heightHistory.clear();
            } else {
                heightHistory.clear();
            }
        }

        if (maxParentHeight != 0) {
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            // Once the full height is known, the layout is always measured at that height in the
            // parent's mode, even when the offered height is smaller.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxParentHeight, heightMode);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only the first size change is latched; later ones never update the full height.
        if (maxParentHeight == 0) {
            maxParentHeight = h;
        }
    }

    /**
     * May be null; every callback site checks for null before calling.
     */
    private OnResizeListener resizeListener;

    public void setOnResizeListener(OnResizeListener l) {
        resizeListener = l;
    }

    public interface OnResizeListener {

        /**
         * Height shrank from the full height.
         *
         * @param height soft keyboard height
         */
        void onKeyboardShow(int height);

        /**
         * Height returned to the full height.
         *
         * @param height soft keyboard height
         */
        void onKeyboardHide(int height);

        /**
         * Height changed while neither the old nor the new height is the full height.
         *
         * @param height soft keyboard height
         */
        void onKeyboardHeightChange(int height);
    }

}
