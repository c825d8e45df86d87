/*
 * Splits one vertical scroll between this FrameLayout's own scroll offset and the scrollY of a
 * list container passed in through setViews. A forward drag or fling first scrolls this view until
 * it reaches the header height plus a fixed margin, and then scrolls the list. Scrolling back
 * moves the list to its top first and only then scrolls this view back toward zero. Touch handling
 * follows the usual ScrollView pattern of slop, active pointer and velocity tracker, with an edge
 * glow when pulling past either end. Changes to this view's own scroll are posted to a handler,
 * which reports onScrollEnd once the position has stayed the same for 300 ms. setViews must be
 * called before touch or size events, because getTopHeight and onSizeChanged read both views
 * without null checks.
 */
package com.dradenix.mjweather.aqi.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EdgeEffect;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.dradenix.mjweather.R;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;

import java.lang.ref.SoftReference;

public class FloatScrollView extends FrameLayout {
    /**
     * Message codes that ScrollHandler handles; their values only need to differ from each other.
     */
    private static final int FLAG_SCROLL = 31;//滚动进行中事件
    private static final int FLAG_SCROLL_STATE_CHANGED = 33;//滚动停止检测事件

    private Context context;
    private View headerView;
    private LinearLayout listContainer;
    /**
     * Position of the last motion event.
     */
    private int lastMotionY;
    private int touchOffset;

    /**
     * Velocity tracker used to keep track of velocity of touch events
     * (to be fling)
     */
    private VelocityTracker velocityTracker;
    /**
     * Minimum velocity to initiate a fling, as measured in pixels per second
     */
    private int minFlingVelocity;
    /**
     * Maximum velocity to initiate a fling, as measured in pixels per second
     */
    private int maxFlingVelocity;
    private boolean isDragging = false;
    private int touchSlop;
    private int activePointerId = -1;
    private Scroller scroller;
    private int lastScrollX;
    private int lastScrollY;
    private EdgeEffect topEdgeEffect;
    private EdgeEffect bottomEdgeEffect;
    private int listHeight;
    private Handler scrollHandler;
    private OnScrollChangeListener scrollListener;

    public FloatScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        scroller = new Scroller(getContext());
        setFocusable(true);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        setWillNotDraw(false);

        context = getContext();
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

        topEdgeEffect = new EdgeEffect(getContext());
        bottomEdgeEffect = new EdgeEffect(getContext());

        // Cached and refreshed in onSizeChanged; getListScrollRange reads it.
        listHeight = getListHeight();

        scrollHandler = new ScrollHandler(this);
    }


    /**
     * Debounces scroll events. Each FLAG_SCROLL records the position and replaces any pending
     * check with a new one 300 ms later, e.g. a scroll to 120 and then to 150 after 100 ms leaves
     * a single check for 150. The view is held through a SoftReference, and once it is gone all
     * queued messages are dropped.
     */
    private static class ScrollHandler extends Handler {
        private SoftReference<FloatScrollView> viewRef;
        private int lastScrollPosition = -1;

        ScrollHandler(FloatScrollView view) {
            viewRef = new SoftReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            FloatScrollView view = viewRef.get();
            if (view == null) {
                removeMessages(FLAG_SCROLL_STATE_CHANGED);
                removeCallbacksAndMessages(null);
                return;
            }
            switch (msg.what) {
                case FLAG_SCROLL_STATE_CHANGED:
                    // The listener fires only if no newer position was recorded and no scroll
                    // message is still queued.
                    if (msg.arg1 == lastScrollPosition && !hasMessages(FLAG_SCROLL)) {
                        removeMessages(FLAG_SCROLL_STATE_CHANGED);
                        if (view.scrollListener != null) {
                            view.scrollListener.onScrollEnd(msg.arg1);
                        }
                    }
                    break;
                case FLAG_SCROLL://监听滚动结束,通知处理
                    lastScrollPosition = msg.arg1;
                    removeMessages(FLAG_SCROLL_STATE_CHANGED);
                    Message message = obtainMessage(FLAG_SCROLL_STATE_CHANGED);
                    message.arg1 = lastScrollPosition;
                    sendMessageDelayed(message, 300);
                    break;
            }
        }
    }

    private boolean hasEdgeEffects() {
        return topEdgeEffect != null;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int dx = scroller.getCurrX();
            int dy = scroller.getCurrY();
            int diffY = dy - lastScrollY;
            int diffX = dx - lastScrollX;
            if (diffY < 0) {
                if (isListAtTop()) {
                    scrollBy(diffX, getScrollY() + diffY < 0 ? -getScrollY() : diffY);
                } else {
                    scrollListBy(diffY);
                }
            } else if (getScrollY() >= getTopHeight()) {
                scrollListBy(diffY);
            } else if (lastScrollX != dx || lastScrollY != dy) {
                // Clamps the last step so this view stops exactly at getTopHeight, e.g. topHeight
                // 400, scrollY 380 and diffY 50 scroll by 20.
                if (getScrollY() + diffY >= getTopHeight()) {
                    scrollBy(diffX, getTopHeight() - getScrollY());
                } else {
                    scrollBy(diffX, diffY);
                }
            }

            // Stored so the next frame works with the per-frame change and not the absolute
            // Scroller position.
            lastScrollY = dy;
            lastScrollX = dx;

            invalidate();
        }
    }

    public void fling(int velocityY) {
        // Only differences between Scroller positions are used, so the start is placed where the
        // fling can move freely inside the 0..MAX_VALUE bounds: at MAX_VALUE for backward flings
        // and at 0 for forward ones.
        int y = velocityY < 0 ? Integer.MAX_VALUE : 0;
        scroller.fling(0, y, 0, velocityY, 0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
        lastScrollX = 0;
        lastScrollY = y;
        invalidate();
    }

    public boolean isListAtTop() {
        return listContainer != null && (listContainer.getScrollY() == 0);
    }

    /**
     * Moves the list container by dy, clamped so its scrollY stays between 0 and
     * getListScrollRange(), e.g. range 600, scrollY 580 and dy 50 move by 20, and scrollY 10 with
     * dy -30 moves by -10. If scrollY is already past the range, forward moves are ignored.
     */
    public void scrollListBy(int dy) {
        if (listContainer == null) {
            return;
        }
        //listView实际高度<ListView可见高度
        if (listContainer.getScrollY() > getListScrollRange() && dy > 0) {
            return;
        } else if (listContainer.getScrollY() + dy < 0) {
            dy = -listContainer.getScrollY();
        } else if (listContainer.getScrollY() + dy > getListScrollRange()) {
            dy = (getListScrollRange() - listContainer.getScrollY());
        }
        listContainer.scrollBy(0, dy);
    }

    public void setViews(View headerView, LinearLayout listContainer) {
        this.headerView = headerView;
        this.listContainer = listContainer;
    }

    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();

        final int childWidthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec,
                getPaddingLeft() + getPaddingRight(), lp.width);
        // Height is measured UNSPECIFIED so children can be taller than this view, which is what
        // leaves content to scroll.
        final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
                MeasureSpec.getSize(parentHeightMeasureSpec), MeasureSpec.UNSPECIFIED);

        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
                                           int parentHeightMeasureSpec, int heightUsed) {
        final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

        final int childWidthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec,
                getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin
                        + widthUsed, lp.width);
        final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
                MeasureSpec.getSize(parentHeightMeasureSpec), MeasureSpec.UNSPECIFIED);

        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }


    private int getTopHeight() {
        // Limit of this view's own scroll: the header height plus 50 dp from DeviceTool.dpToPx.
        // Past it, forward movement goes to the list.
        return headerView.getHeight() + DeviceTool.dpToPx(50);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draw the edge effects
        if (hasEdgeEffects()) {
            final int scrollY = getScrollY();
            if (!topEdgeEffect.isFinished()) {
                final int restoreCount = canvas.save();
                final int width = getWidth();
                final int height = getHeight();

                // The top glow follows the scroll offset only while it is negative, keeping the
                // glow at the top edge.
                canvas.translate(0, Math.min(0, scrollY) + 0);
                topEdgeEffect.setSize(width, height);
                if (topEdgeEffect.draw(canvas)) {
                    invalidate();
                }
                canvas.restoreToCount(restoreCount);
            }
            if (!bottomEdgeEffect.isFinished()) {
                final int restoreCount = canvas.save();
                final int width = getWidth();
                final int height = getHeight();

                // The bottom glow is moved under the content and rotated 180 degrees about (width,
                // 0), so the same EdgeEffect drawing shows at the bottom edge facing up.
                canvas.translate(-width + 0,
                        Math.max(getScrollRange(), scrollY) + height + 0);
                canvas.rotate(180, width, 0);
                bottomEdgeEffect.setSize(width, height);
                if (bottomEdgeEffect.draw(canvas)) {
                    invalidate();
                }
                canvas.restoreToCount(restoreCount);

            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        // Once a drag has started, every later move is taken without rechecking the slop.
        if ((action == MotionEvent.ACTION_MOVE) && (isDragging)) {
            return true;
        }

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE: {
                final int activePointerId = this.activePointerId;
                if (activePointerId == -1) {
                    break;
                }

                final int pointerIndex = ev.findPointerIndex(activePointerId);
                if (pointerIndex == -1) {
                    break;
                }

                final int y = (int) ev.getY(pointerIndex);
                // Interception starts only after vertical travel exceeds the touch slop, and the
                // parent is then told not to intercept, so this view keeps the gesture.
                if (Math.abs(y - lastMotionY) > touchSlop) {
                    isDragging = true;
                    lastMotionY = y;

                    final ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }

                    ensureVelocityTracker();
                    velocityTracker.addMovement(ev);
                }
                break;
            }

            case MotionEvent.ACTION_DOWN: {
                final int y = (int) ev.getY();

                // Downs outside the first child's scrolled bounds are left to the children, and
                // any velocity state is discarded.
                boolean isPointInChild = isPointInChild((int) ev.getX(), y);
                if (!isPointInChild) {
                    isDragging = false;
                    recycleVelocityTracker();
                    break;
                }
                lastMotionY = y;
                activePointerId = ev.getPointerId(0);

                resetVelocityTracker();
                velocityTracker.addMovement(ev);

                // A down during a running fling is intercepted at once so the fling can be caught
                // by this view.
                isDragging = !scroller.isFinished();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                isDragging = false;
                activePointerId = -1;
                recycleVelocityTracker();
                break;
        }
        return isDragging;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Only this view's own scroll posts here; list container scrolling goes through
        // listContainer.scrollBy and does not reach this method.
        Message message = scrollHandler.obtainMessage(FLAG_SCROLL);
        message.arg1 = t;
        scrollHandler.sendMessage(message);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Runs when both width and height change, as on rotation. The list height is recomputed,
        // and in portrait a list scrolled past the new range is reset to its top.
        if (w != oldw && h != oldh) {
            listHeight = getListHeight();
            if (h > w && listContainer.getScrollY() > getListScrollRange()) {
                listContainer.scrollTo(0, 0);
            }
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Visible list height from DeviceTool screen and status-bar values minus a dimension resource,
     * which differs between portrait and landscape in the system configuration.
     */
    public static int getListHeight() {
        return Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ?
                DeviceTool.getScreenHeight() - DeviceTool.getStatusBarHeightLegacy() - AppDelegate.getAppContext().getResources().getDimensionPixelOffset(R.dimen.float_height) :
                DeviceTool.getScreenHeight() - DeviceTool.getStatusBarHeightLegacy() - AppDelegate.getAppContext().getResources().getDimensionPixelOffset(R.dimen.header_height_landscape);
    }

    private int getListScrollRange() {
        // The list's maximum scrollY: its bottom minus the visible list height and the top height.
        return listContainer.getBottom() - listHeight - getTopHeight();
    }

    /**
     * How far the first child is taller than the padded inner height, never below zero. Here it
     * only sets when the edge glow starts.
     */
    private int getScrollRange() {
        int scrollRange = 0;
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            scrollRange = Math.max(0, child.getHeight() - (getHeight() - getPaddingBottom() - getPaddingTop()));
        }
        return scrollRange;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        ensureVelocityTracker();
        int actionMasked = ev.getActionMasked();
        // A copy of the event is fed to the velocity tracker at the end and recycled there, so the
        // original event is left as it was.
        MotionEvent motionEvent = MotionEvent.obtain(ev);

        if (actionMasked == MotionEvent.ACTION_DOWN) {
            touchOffset = 0;
        }
        motionEvent.offsetLocation(0, touchOffset);

        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN: {
                // A touch down stops a running fling so the finger takes over where the content
                // is.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }

                final int y = (int) ev.getY();
                lastMotionY = y;
                activePointerId = ev.getPointerId(0);
                break;
            }
            case MotionEvent.ACTION_MOVE:
                final int activePointerIndex = ev.findPointerIndex(activePointerId);
                if (activePointerIndex == -1) {
                    break;
                }
                final int y = (int) ev.getY(activePointerIndex);
                int deltaY = lastMotionY - y;
                if (!isDragging && Math.abs(deltaY) > touchSlop) {
                    final ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    isDragging = true;
                    // The slop is removed from the first step so the content does not jump by the
                    // slop distance, e.g. slop 8 and delta 20 give 12.
                    if (deltaY > 0) {
                        deltaY -= touchSlop;
                    } else {
                        deltaY += touchSlop;
                    }
                }
                if (isDragging) {
                    lastMotionY = y;
                    int oldY = getScrollY();
                    int range = getScrollRange();
                    int newY = oldY + deltaY;

                    // A positive delta means the finger moved up: this view scrolls until
                    // getTopHeight and then the list scrolls. Negative deltas scroll the list back
                    // first.
                    if (deltaY > 0) {
                        if (getScrollY() < getTopHeight()) {
                            scrollBy(0, getScrollY() + deltaY > getTopHeight() ? getTopHeight() - getScrollY() : deltaY);
                        } else {
                            // The bottom glow is pulled only when the list is at its end and the
                            // move would pass getScrollRange.
                            if (listContainer.getScrollY() == getListScrollRange() && hasEdgeEffects()) {
                                if (newY > range) {
                                    float pulledToY = (float) deltaY / getHeight();
                                    bottomEdgeEffect.onPull(pulledToY);
                                    if (!topEdgeEffect.isFinished()) {
                                        topEdgeEffect.onRelease();
                                    }
                                }
                            }
                            scrollListBy(deltaY);
                        }
                    } else {
                        if (isListAtTop()) {
                            // The top glow is pulled only when the list and the header are both at
                            // their top and the move would go below zero.
                            if (headerView.getScrollY() == 0 && hasEdgeEffects()) {
                                if (newY < 0) {
                                    float pulledToY = (float) deltaY / getHeight();
                                    topEdgeEffect.onPull(pulledToY);
                                    if (!bottomEdgeEffect.isFinished()) {
                                        bottomEdgeEffect.onRelease();
                                    }
                                }
                            }
                            scrollBy(0, getScrollY() + deltaY < 0 ? -getScrollY() : deltaY);
                        } else {
                            scrollListBy(deltaY);
                        }
                    }

                    if (hasEdgeEffects() && (!topEdgeEffect.isFinished() || !bottomEdgeEffect.isFinished())) {
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_UP: {
                if (isDragging) {
                    final VelocityTracker velocityTracker = this.velocityTracker;
                    // Velocity in pixels per second, capped at maxFlingVelocity. It is negated
                    // because an upward finger fling has negative velocity but must scroll
                    // forward.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);

                    int initialVelocity = (int) velocityTracker.getYVelocity(activePointerId);

                    if ((Math.abs(initialVelocity) > minFlingVelocity)) {
                        fling(-initialVelocity);
                    }
                    activePointerId = -1;
                    endTouch();
                }
                break;
            }
            // A new finger becomes the active pointer, and its y resets the drag reference so the
            // content does not jump.
            case MotionEvent.ACTION_POINTER_DOWN: {
                final int index = ev.getActionIndex();
                lastMotionY = (int) ev.getY(index);
                activePointerId = ev.getPointerId(index);
                break;
            }

            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(ev);
                // After a possible switch of active pointer, the reference y is read from
                // whichever pointer is active now.
                lastMotionY = (int) ev.getY(ev.findPointerIndex(activePointerId));
                break;
        }
        if (velocityTracker != null) {
            velocityTracker.addMovement(motionEvent);
        }
        motionEvent.recycle();
        return true;
    }

    private void ensureVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }


    private void onPointerUp(MotionEvent ev) {
        // When the active finger lifts, tracking moves to the other of the first two pointers, and
        // the velocity history is cleared so the fling ignores the switch.
        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastMotionY = (int) ev.getY(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
            if (velocityTracker != null) {
                velocityTracker.clear();
            }
        }
    }

    private void resetVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private boolean isPointInChild(int x, int y) {
        if (getChildCount() > 0) {
            int scrollY = getScrollY();
            final View child = getChildAt(0);
            // The child's vertical bounds are shifted by this view's scroll to match the on-screen
            // touch position.
            return (y >= child.getTop() - scrollY) && (y < child.getBottom() - scrollY)
                    && (x >= child.getLeft()) && (x < child.getRight());
        }
        return false;
    }

    /**
     * Ends the drag, frees the velocity tracker and releases both glows so they fade out.
     */
    private void endTouch() {
        isDragging = false;
        recycleVelocityTracker();
        if (hasEdgeEffects()) {
            topEdgeEffect.onRelease();
            bottomEdgeEffect.onRelease();
        }
    }

    /**
     * 监听该scrollView控制的滚动事件
     */
    public interface OnScrollChangeListener {
        /**
         * Receives this view's own scrollY once scrolling has stayed at one position for 300 ms.
         */
        void onScrollEnd(int position);
    }

    public void setOnScrollChangeListener(FloatScrollView.OnScrollChangeListener listener) {
        scrollListener = listener;
    }
}
