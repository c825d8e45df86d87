/*
 * A vertical LinearLayout that shows only its first child while collapsed and every child while
 * expanded. toggle, reset and inflation all go through one status setter, which sets each later
 * child's visibility and tells the listener.
 */
package com.dradenix.newliveview.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A vertical layout that shows only its first child while collapsed, and all of them expanded.
 * Status 0 is collapsed, 1 expanded.
 */
public class ExpandableLayout extends LinearLayout {

    /**
     * Starts at 0, so a freshly inflated layout is collapsed.
     */
    private int mStatus = 0;
    private OnStatusChangedListener mListener;

    public ExpandableLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnStatusChangedListener(OnStatusChangedListener listener) {
        mListener = listener;
    }

    public void toggle() {
        setStatus(mStatus == 0 ? 1 : 0);
    }

    /**
     * Collapses again, as for new content.
     */
    public void reset() {
        setStatus(0);
    }

    private void setStatus(int status) {
        mStatus = status;
        // Starts at 1, so the first child is never hidden.
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(status == 0 ? GONE : VISIBLE);
        }
        if (mListener != null) {
            // Fires even when the status did not change, e.g. reset on a layout that is already
            // collapsed.
            mListener.onStatusChanged(status);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children from XML exist only now, so the collapsed state is applied here; a listener set
        // later misses this first call.
        setStatus(mStatus);
    }

    public interface OnStatusChangedListener {
        void onStatusChanged(int status);
    }
}
