/*
 * Watches its own measured height to detect the soft keyboard opening, closing or resizing, and
 * reports each change to an OnResizeListener with the keyboard height in pixels. onSizeChanged
 * records the first full height, and each onMeasure appends the offered height to a history list.
 * The next layout pass compares the first and last recorded heights against the full height, fires
 * one callback and clears the history. On devices with a navigation bar, onLayout only raises a
 * flag and the following onMeasure does the comparison, widening the full height by the bar height
 * when the content is taller than the screen.
 */
package com.dradenix.mjweather.ipc.view.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;

public class ResizeLayout extends RelativeLayout {
    /**
     * Full height with no keyboard, set once by the first onSizeChanged that finds it zero; once
     * non-zero, every measure is forced to this height.
     */
    private int maxParentHeight = 0;
    /**
     * Supplied by the host through setContentHeight and read only on navigation-bar devices, to
     * decide whether the bar height is added to the full height.
     */
    private int contentHeight;
    private OnResizeListener resizeListener;
    /**
     * Heights offered by onMeasure since the last callback; the first entry is the height before
     * the change and the last is the current one.
     */
    private ArrayList<Integer> heightHistory = new ArrayList<>();
    /**
     * Set by onLayout on navigation-bar devices so that the next onMeasure evaluates the history
     * instead.
     */
    private boolean pendingResize;

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns the size of an AT_MOST or EXACTLY spec; an UNSPECIFIED spec yields 0, which then
     * never matches the full height.
     */
    private int getSpecSize(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.AT_MOST:
                result = specSize;
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result;
    }

    /**
     * Example without a navigation bar, full height 1800: history [1800, 1100] gives softHeight
     * 700 and onSoftPop(700); history [1100, 1800] gives onSoftClose(0); history [1100, 1300]
     * gives onSoftChanged(500).
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // One measure alone shows no change, so the history is dropped and nothing is reported.
        if (heightHistory.size() < 2) {
            heightHistory.clear();
            return;
        }

        int oldh = heightHistory.get(0);
        int newh = heightHistory.get(heightHistory.size() - 1);
        // Always measured from the full height, so it is 0 when the newest height equals it.
        int softHeight = maxParentHeight - newh;
        // The history is kept here, and the next onMeasure appends its own height before
        // evaluating the change.
        if (DeviceTool.hasNavigationBar()) {
            pendingResize = true;
        } else {
            // A pop is only reported for a non-zero height, so a pass whose heights all equal the
            // full height stays silent.
            if (oldh == maxParentHeight && resizeListener != null) {
                if (softHeight != 0) {
                    resizeListener.onSoftPop(softHeight);
                }
            } else if (newh == maxParentHeight && resizeListener != null) {
                resizeListener.onSoftClose(softHeight);
            } else if (resizeListener != null) {
                resizeListener.onSoftChanged(softHeight);
            }
            heightHistory.clear();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = getSpecSize(heightMeasureSpec);
        heightHistory.add(height);
        // The height just appended is the last history entry, so the comparison sees the current
        // measure.
        if (DeviceTool.hasNavigationBar() && pendingResize) {
            pendingResize = false;
            if (heightHistory.size() < 2) {
                heightHistory.clear();
            } else {
                int navigationBarHeight = DeviceTool.getNavigationBarHeight();
                int screenHeight = DeviceTool.getScreenHeight();
                int newMaxParentHeight = maxParentHeight;
                MJLogger.info("ResizeLayout", "---------------------------");
                MJLogger.info("ResizeLayout", "navigationBarHeight:" + navigationBarHeight + " screenHeight: " + screenHeight + "  newMaxParentHeight" + newMaxParentHeight);
                // Example: full height 1800, bar height 120, content taller than the screen and
                // bar shown gives an adjusted height of 1920. History [1920, 1100] then reports
                // onSoftPop(700), because softHeight still uses the unadjusted 1800.
                if (contentHeight > screenHeight) {
                    boolean shouldAddNavigationBarHeight;
                    if (DeviceTool.isNavigationBarHidden()) {
                        shouldAddNavigationBarHeight = false;
                    } else {
                        shouldAddNavigationBarHeight = true;
                    }
                    if (shouldAddNavigationBarHeight) {
                        newMaxParentHeight = newMaxParentHeight + navigationBarHeight;
                    }
                }
                int oldh = heightHistory.get(0);
                int newh = heightHistory.get(heightHistory.size() - 1);
                int softHeight = maxParentHeight - newh;
                MJLogger.info("ResizeLayout", "oldh:" + oldh + " newMaxParentHeight: "+ newMaxParentHeight + "  softHeight:" + softHeight + " newh:" + newh);
                MJLogger.info("ResizeLayout", "---------------------------");
                if (oldh == newMaxParentHeight && resizeListener != null) {
                    if (softHeight != 0) {
                        resizeListener.onSoftPop(softHeight);
                    }
                } else if (newh == newMaxParentHeight && resizeListener != null) {
                    resizeListener.onSoftClose(softHeight);
                } else if (resizeListener != null) {
                    resizeListener.onSoftChanged(softHeight);
                }
                heightHistory.clear();
            }
        }

        // Passing the full height with the parent's mode keeps the children laid out at full size
        // while the keyboard shrinks the offered space.
        if (maxParentHeight != 0) {
            int specMode = MeasureSpec.getMode(heightMeasureSpec);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxParentHeight, specMode);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    /**
     * Only affects navigation-bar devices; without a call it stays 0 and the bar height is never
     * added.
     */
    public void setContentHeight(int height) {
        this.contentHeight = height;
    }

    /**
     * Only the first non-zero size is kept, so later keyboard-driven shrinks never lower the full
     * height.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        if (0 == maxParentHeight) {
            maxParentHeight = h;
        }
    }

    public void setOnResizeListener(OnResizeListener l) {
        this.resizeListener = l;
    }

    public ResizeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Receives the keyboard height in pixels; onSoftClose is usually passed 0.
     */
    public interface OnResizeListener {

        void onSoftPop(int softInputHeight);
        void onSoftClose(int softInputHeight);
        void onSoftChanged(int softInputHeight);
    }
}
