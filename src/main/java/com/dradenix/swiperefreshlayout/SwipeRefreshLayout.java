/*
 * Touch events are only watched in onInterceptTouchEvent until a downward drag passes the touch
 * slop; after that, onTouchEvent turns the finger distance into an offset. Every movement goes
 * through applyOffset, which writes the offset to the header and content translations and reports
 * it to the status listener. Releasing past the refresh distance calls beginRefresh; otherwise the
 * offset animates back to 0. Only one ValueAnimator runs at a time, and onLayout reapplies the
 * stored offset so that a relayout keeps the current position.
 */
package com.dradenix.swiperefreshlayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

import com.dradenix.viewpager.CeilViewPager;
import com.dradenix.widget.R;

/**
 * Pull-down refresh around one content view. A pull from the top moves the content down under a
 * {@link RefreshView} header; released past the header's refresh distance it starts refreshing
 * and calls the {@link OnRefreshListener}; {@link #onComplete()} slides it back.
 */
public class SwipeRefreshLayout extends ViewGroup {

    /** The content moves half the finger's distance. */
    private static final float DRAG_RATE = 0.5f;
    /**
     * Length in milliseconds of every offset animation, both the one opening to the header height
     * and the one closing to 0.
     */
    private static final int ANIMATION_DURATION = 300;

    /**
     * Created once in the constructor. It supplies the header view and both heights, and it
     * receives the pull and refresh callbacks.
     */
    private final ViewControl viewControl;
    /**
     * Added before any inflated child, so it is always child 0, and ensureTarget has to skip it.
     */
    private final View headerView;
    /**
     * Found lazily as the first child that is not the header. It stays null while no such child
     * exists, and every use checks for null.
     */
    private View target;
    private OnRefreshListener onRefreshListener;
    private OnRefreshStatusListener onRefreshStatusListener;
    /**
     * Null unless bindViewPager was called. Once set, a horizontal drag it reports blocks
     * interception.
     */
    private SwipeRefreshController controller;
    private final int touchSlop;
    /**
     * Y of the last ACTION_DOWN, set by both the intercept path and the touch path. The pull
     * distance is measured from it.
     */
    private float downY;
    private boolean dragging;
    /**
     * While true, touches are neither intercepted nor handled, so a pull cannot start a second
     * refresh.
     */
    private boolean refreshing;
    /**
     * Current downward shift in pixels. It is the single source for both translations.
     */
    private int offset;
    /**
     * 0 by default, so onComplete closes the header at once unless this is set.
     */
    private long minKeepTime;
    private long refreshStartTime;
    private int statusBarHeight;
    private boolean overlapRefresh;
    /**
     * Starting a new animation cancels the one held here, so two animations never fight over the
     * offset.
     */
    private ValueAnimator offsetAnimator;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The minimum downward travel, in pixels, before a move counts as a pull.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        viewControl = new RefreshView(context);
        headerView = viewControl.createView();
        addView(headerView);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    public void setOnRefreshStatusListener(OnRefreshStatusListener listener) {
        this.onRefreshStatusListener = listener;
    }

    /** A pager whose horizontal drags are left to it. */
    public void bindViewPager(CeilViewPager viewPager) {
        this.controller = viewPager;
    }

    /** The refreshing state lasts at least this long, however soon the data comes back. */
    public void setMinKeepTime(long minKeepTime) {
        this.minKeepTime = minKeepTime;
    }

    /** The header sits this far lower, below a transparent status bar. */
    public void setStatusBarHeight(int statusBarHeight) {
        this.statusBarHeight = statusBarHeight;
        // requestLayout is needed because the header's resting top is computed in onLayout.
        requestLayout();
    }

    /** With overlap, the header slides over the content and the content stays in place. */
    public void setOverlapRefresh(boolean overlapRefresh) {
        // No relayout is requested; the new mode takes effect at the next applyOffset.
        this.overlapRefresh = overlapRefresh;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Whether the content can still scroll up; while it can, a pull scrolls it instead of pulling
     * the header.
     */
    public boolean canChildScrollUp() {
        // Direction -1 asks whether the content can scroll towards its top. The result is false
        // while there is no content view.
        return target != null && ViewCompat.canScrollVertically(target, -1);
    }

    /** Shows the refreshing header and calls the listener, as a pull would. */
    public void startRefresh() {
        // A second call while refreshing returns early, so it neither restarts the timer nor calls
        // the listener again.
        if (refreshing) {
            return;
        }
        beginRefresh();
    }

    /** Ends the refresh: the header slides back once the minimum keep time has passed. */
    public void onComplete() {
        if (!refreshing) {
            return;
        }
        // Example: with minKeepTime 1000 and a refresh that began 400 ms ago, wait is 600, so the
        // close is posted 600 ms later. Once the keep time has passed, wait is zero or negative
        // and the header closes now.
        long wait = minKeepTime - (SystemClock.uptimeMillis() - refreshStartTime);
        if (wait > 0) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    finishComplete();
                }
            }, wait);
        } else {
            finishComplete();
        }
    }

    public void stopRefresh() {
        onComplete();
    }

    public void onRefreshComplete() {
        onComplete();
    }

    private void finishComplete() {
        // Cleared before the close animation, so touches are handled again while the header slides
        // back.
        refreshing = false;
        animateOffsetTo(0, new Runnable() {
            @Override
            public void run() {
                // reset runs only when the animation reaches its end; a close that gets cancelled
                // never resets the header.
                viewControl.reset();
            }
        });
    }

    private void beginRefresh() {
        // Set before the listener runs, so a listener that calls onComplete synchronously still
        // gets a close, held for the keep time.
        refreshing = true;
        refreshStartTime = SystemClock.uptimeMillis();
        viewControl.setTipText(R.string.loading);
        viewControl.prepareRefresh();
        viewControl.startRefreshAnimation();
        // Animates from the current offset, so a release beyond the header height settles back up
        // to exactly the header height.
        animateOffsetTo(viewControl.getHeaderHeight(), null);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    private void ensureTarget() {
        if (target == null) {
            // The first child that is not the header becomes the content; any later children are
            // ignored.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != headerView) {
                    target = child;
                    break;
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure sizes this layout from the specs; the two children are then measured by
        // hand.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ensureTarget();
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        if (target != null) {
            // The content fills the padded area exactly.
            target.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        // The header gets the ViewControl's height, whatever its own layout params say.
        headerView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(viewControl.getHeaderHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ensureTarget();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        if (target != null) {
            target.layout(left, top, left + target.getMeasuredWidth(), top + target.getMeasuredHeight());
        }
        // The header rests just above the padded top, lowered by the status bar height. Example:
        // top 0, status bar 60 and header 200 put its top at -140, so it sits fully below the
        // status bar only once offset reaches 200.
        int headerTop = top + statusBarHeight - headerView.getMeasuredHeight();
        headerView.layout(left, headerTop, left + headerView.getMeasuredWidth(), headerTop + headerView.getMeasuredHeight());
        // Reapplies the translations after layout, so a pull or refresh in progress survives a
        // relayout.
        applyOffset(offset);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        ensureTarget();
        // Any of these conditions leaves every event to the children, including the DOWN, so
        // nothing starts.
        if (!isEnabled() || refreshing || canChildScrollUp()
                || (controller != null && controller.isHorizontalDrag())) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only downward travel counts. Example: with a slop of 24 and the DOWN at y 100,
                // the drag starts once the finger moves beyond y 124.
                if (ev.getY() - downY > touchSlop) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        // Returning true hands the rest of the gesture to onTouchEvent, which measures from the
        // downY recorded here.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While a refresh runs, the layout refuses touches, so the header cannot be dragged.
        if (!isEnabled() || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                // Claims the gesture when no child consumed the DOWN.
                return true;
            case MotionEvent.ACTION_MOVE: {
                // Half the downward distance, and never below 0. Example: a 300 px pull gives
                // offset 150; with a refresh distance of 120, percent is 1.25, onPull gets it
                // capped at 1, and the tip shows the release text.
                int pulled = (int) Math.max(0, (ev.getY() - downY) * DRAG_RATE);
                applyOffset(pulled);
                float percent = (float) pulled / viewControl.getRefreshDistance();
                viewControl.onPull(Math.min(1f, percent));
                viewControl.setTipText(percent >= 1f ? R.string.life_release_refresh : R.string.refresh_pull_down);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // The decision uses the last applied offset, not the position at release.
                if (offset >= viewControl.getRefreshDistance()) {
                    beginRefresh();
                } else {
                    // Below the threshold, the header closes without a refresh and is reset at the
                    // end.
                    animateOffsetTo(0, new Runnable() {
                        @Override
                        public void run() {
                            viewControl.reset();
                        }
                    });
                }
                return true;
            default:
                // Other actions, such as a second pointer, go to the default handling.
                return super.onTouchEvent(ev);
        }
    }

    private void animateOffsetTo(int to, final Runnable end) {
        if (offsetAnimator != null) {
            // Cancelling stops the old animator's updates, so its end action never runs.
            offsetAnimator.cancel();
        }
        // Starts from the current offset, so an interrupted motion continues from where the finger
        // or the last animation left it.
        offsetAnimator = ValueAnimator.ofInt(offset, to).setDuration(ANIMATION_DURATION);
        offsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyOffset((Integer) animation.getAnimatedValue());
                // The end action runs from the last update instead of an end listener, which is
                // why a cancel skips it.
                if (end != null && animation.getAnimatedFraction() >= 1f) {
                    end.run();
                }
            }
        });
        offsetAnimator.start();
    }

    private void applyOffset(int newOffset) {
        offset = newOffset;
        headerView.setTranslationY(offset);
        if (target != null) {
            // With overlap, the content never moves and only the header slides.
            target.setTranslationY(overlapRefresh ? 0 : offset);
        }
        if (onRefreshStatusListener != null) {
            int headerHeight = viewControl.getHeaderHeight();
            // Example: header 200 and offset 50 report -150, meaning the header's top is still 150
            // above its shown place.
            onRefreshStatusListener.onRefreshOffsetChanged(offset - headerHeight, headerHeight);
        }
    }

    /**
     * Called once for each refresh start, whether it came from a pull release or from
     * startRefresh.
     */
    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnRefreshStatusListener {
        /**
         * currentOffset is the header's top relative to its shown place: -refreshHeight while
         * hidden, 0 when fully pulled out.
         */
        void onRefreshOffsetChanged(int currentOffset, int refreshHeight);
    }

    /** A child that tells whether the current drag is horizontal and so not a pull. */
    public interface SwipeRefreshController {
        boolean isHorizontalDrag();
    }
}
