/*
 * A ScrollView that snaps to the top or the bottom once a gesture ends and scrolling settles,
 * reports its position to a listener as a fraction, and can refuse touch scrolling. Lifting or
 * cancelling a touch starts a check that samples scrollY every 50 ms; when two samples match,
 * scrollToEdge picks top or bottom by a threshold that onSizeChanged sets. Until the first touch,
 * each layout pass jumps to the bottom. The static forcedHeight is shared by all instances:
 * onMeasure applies it as an exact height, and a size change resets it to -1.
 */
package com.dradenix.mjweather.shorttimedetail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.FloatRange;
import androidx.annotation.Nullable;

import com.dradenix.mjweather.shorttimedetail.model.ShortTimePreferences;

public class ShortScrollerView extends ScrollView {
    /**
     * -1 means no override; any other value becomes an EXACTLY height spec in onMeasure, for every
     * instance, until a size change resets it.
     */
    public static int forcedHeight = -1;
    private int scrollCheckDelay = 50;
    /**
     * scrollY at the previous sample; the check runnable compares the current position against it.
     */
    private int lastScrollY;
    private ShortTimePreferences preferences;
    private ShortScrollerLinerLayout childView;
    /**
     * Pixel boundary set in onSizeChanged: a resting scrollY below it snaps to the top, at or
     * above it to the bottom.
     */
    private int snapThreshold;
    private OnScrollChangeListener scrollListener;
    /**
     * While true, onLayout jumps to the bottom; any touch clears it and a size change sets it
     * again.
     */
    private boolean needsInitialScroll = true;
    private Runnable scrollCheckRunnable;

    private boolean scrollingEnabled = true;

    public ShortScrollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reposts itself until two samples 50 ms apart match, so a fling is snapped only after it
        // has stopped: samples 340 then 300 repost, 300 then 300 snap.
        scrollCheckRunnable = new Runnable() {
            @Override
            public void run() {
                int scrollY = ShortScrollerView.this.getScrollY();
                if (lastScrollY - scrollY == 0) {
                    scrollToEdge();
                } else {
                    lastScrollY = ShortScrollerView.this.getScrollY();
                    postDelayed(scrollCheckRunnable, scrollCheckDelay);
                }
            }
        };
    }

    public ShortScrollerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Cleared for every dispatched event, so once the user has touched the view, later layout
        // passes leave the scroll position alone.
        needsInitialScroll = false;
        return super.dispatchTouchEvent(ev);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean fullScroll(int direction) {
        return super.fullScroll(direction);
    }

    /**
     * start scroller to snap top or bottom when teh scroll been stopped
     */
    public void startScrollCheck() {
        // Seeds the baseline with the position at release so the first sample has something to
        // compare with.
        lastScrollY = getScrollY();
        postDelayed(scrollCheckRunnable, scrollCheckDelay);
    }

    /**
     * only used in snap mode
     */
    private void stopScrollCheck() {
        // Removing the pending runnable ends the chain, as each run only reposts itself.
        removeCallbacks(this.scrollCheckRunnable);
    }

    /**
     * snap to top or bottom
     */
    private void scrollToEdge() {
        // Example: height 1000 gives threshold 272; a resting scrollY of 200 goes to the top, 272
        // or more to the bottom.
        if (this.getScrollY() < this.snapThreshold) {
            fullScroll(View.FOCUS_UP);
        } else {
            fullScroll(View.FOCUS_DOWN);
        }
    }

    /**
     * stop scrolling temporary
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopScrollCheck();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled the view never intercepts, so children keep every touch.
        return this.scrollingEnabled && super.onInterceptTouchEvent(ev);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs on each layout while the flag holds, so the view starts at the bottom and stays
        // there across relayouts until a touch.
        if (this.needsInitialScroll) {
            this.fullScroll(View.FOCUS_DOWN);
        }
    }

    /**
     * {@inheritDoc}
     */

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Only the height spec is replaced; the parent's width spec is kept.
        if (-1 != ShortScrollerView.forcedHeight) {
            super.onMeasure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(ShortScrollerView.forcedHeight, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        final float fullHeight = this.getChildAt(0).getHeight() - this.getHeight();
        // Example: child 1800, viewport 1000, t 400 gives range 800 and 0.5; the listener gets 1
        // minus that, so 1.0 at the top and 0.0 at the bottom.
        final float scrollPercent = t / fullHeight;
        if (null != this.scrollListener) {
            this.scrollListener.onScrollChanged(1.0F - scrollPercent);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //View顶部首屏位置距离底部的比例
        final double scrollerProportion = 0.545;
        // Half of 54.5% of the height: h 1000 gives (int) 272.5 = 272.
        this.snapThreshold = (int) ((h * scrollerProportion) * 0.5);
        // Reacts to a height change or a width change to a nonzero value: clears forcedHeight so
        // the next measure follows the parent, passes the new height to the child and re-arms the
        // jump to the bottom.
        if (h != oldh || (0 != w && w != oldw)) {
            ShortScrollerView.forcedHeight = -1;
            this.updateChildHeight(h);
            this.needsInitialScroll = true;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onTouchEvent(final MotionEvent ev) {

        // Up or cancel starts the settle check; down cancels a pending one so a new drag is not
        // snapped from under the finger.
        if (MotionEvent.ACTION_UP == ev.getAction() || MotionEvent.ACTION_CANCEL == ev.getAction()) {
            this.startScrollCheck();
        } else if (MotionEvent.ACTION_DOWN == ev.getAction()) {
            this.stopScrollCheck();
        }
        // Only ACTION_DOWN is gated; returning false for it means the view gets no later events of
        // that gesture.
        if (ev.getAction() != MotionEvent.ACTION_DOWN) {
            return super.onTouchEvent(ev);
        } else {
            if (this.scrollingEnabled) {
                return super.onTouchEvent(ev);
            } else {
                return false;
            }
        }
    }

    /**
     * response to scroll motion event
     *
     * @param listener motion listener
     */
    public void setOnScrollPercentChangeListener(final OnScrollChangeListener listener) {
        this.scrollListener = listener;
    }

    /**
     * disable scroller
     *
     * @param isEnabled true the scroller will respond to gesture
     *                  false the scroller will NOT respond to gesture
     */
    public void setScrollingEnabled(final boolean isEnabled) {
        this.scrollingEnabled = isEnabled;
    }

    /**
     * only one view is allowed in this view
     */
    @Nullable
    private ShortScrollerLinerLayout getChildView() {
        // Finds the first child on the first call that sees one and caches it; the cast requires
        // that child to be a ShortScrollerLinerLayout.
        if (null == this.childView && 0 != this.getChildCount()) {
            this.childView = (ShortScrollerLinerLayout) this.getChildAt(0);
        }
        return this.childView;
    }

    /**
     * update child's height when screen been rotated
     *
     * @param height new height
     */
    private void updateChildHeight(int height) {
        final ShortScrollerLinerLayout child = this.getChildView();
        // With no child yet, the new height is dropped.
        if (null != child) {
            String message = "remeasureChild: write height " + height;
            child.setParentHeight(height);
        }
    }

    /**
     * get preference instance
     */
    private ShortTimePreferences getShortTimePreferences() {
        // Created on first use and reused afterwards.
        if (null == this.preferences) {
            this.preferences = new ShortTimePreferences(this.getContext());

        }
        return this.preferences;
    }


    /**
     * a notification when view scrolling changed
     */
    public interface OnScrollChangeListener {
        /**
         * @param scrollPercent total scroll distance percent  0.0f-1.0f
         */
        void onScrollChanged(@FloatRange(from = 0.0f, to = 1.0f) float scrollPercent);
    }
}
