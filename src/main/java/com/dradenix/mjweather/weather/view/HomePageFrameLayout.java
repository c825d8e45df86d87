/*
 * Routes vertical drags and flings made over this layout into its first ListView child, cast to
 * IndexListView, by scrolling that list directly rather than letting the list handle the touches
 * itself. onInterceptTouchEvent decides from the first moves whether to take the gesture.
 * Horizontal moves go back to the parent unless the touch began inside a
 * Day15Hour24HorizontalScrollView of the forecast card. onTouchEvent then scrolls the list by each
 * finger delta and starts a Scroller fling on release. computeScroll replays that Scroller frame
 * by frame through scrollContentBy until the list reaches an edge. The touch and animation
 * handlers share the fields dragging, flinging, settling, lastTouchY and activePointerId, and a
 * pull past the list top draws an EdgeEffect glow.
 */
package com.dradenix.mjweather.weather.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.EdgeEffect;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Scroller;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.mjweather.weather.WeatherPageView;
import com.dradenix.mjweather.weather.adapter.WeatherListAdapter;
import com.dradenix.mjweather.weather.control.WeatherForecastViewControl;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.viewcontrol.CardType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class HomePageFrameLayout extends FrameLayout {

    private static final String TAG = "HomePageFrameLayout";

    private static final int INVALID_POINTER = -1;

    /**
     * True from fling or startFinalScroll until computeScroll sees the Scroller finish, which is
     * when it dispatches SCROLL_STATE_IDLE.
     */
    private boolean flinging;

    /**
     * Scroller Y already applied to the list, so each frame scrolls only the new delta; reset to 0
     * with every new animation because each one starts at 0.
     */
    private int lastFlingY;

    private Scroller scroller;

    /**
     * Found lazily by findListView on first use; most methods return early while it cannot be
     * found.
     */
    private IndexListView listView;

    private int lastTouchY;

    private int lastTouchX;

    private int touchOffsetY;

    /**
     * Pointer whose Y drives the drag; set to INVALID_POINTER on up or cancel so later moves are
     * ignored.
     */
    private int activePointerId = INVALID_POINTER;

    private int minFlingVelocity;

    private int maxFlingVelocity;

    private int touchSlop;

    private boolean dragging;

    private VelocityTracker velocityTracker;

    /**
     * Set on ACTION_DOWN when the touch lands in an absorb view; while true, a mostly horizontal
     * move is not handed back to the parent.
     */
    private boolean absorbTouch;

    private AbsListView.OnScrollListener scrollListener;

    /**
     * Cached reflective handle to AbsListView.trackMotionScroll, looked up on the first call below
     * KitKat.
     */
    private Method trackMotionScrollMethod;

    /**
     * Last state reported to scrollListener, used to drop repeated reports of the same state.
     */
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    private ScrollerFinalListener finalListener;

    /**
     * When false, onTouchEvent consumes every event without scrolling or tracking.
     */
    private boolean canScroll = true;

    /**
     * Marks an animation started by startFinalScroll, so a plain ACTION_DOWN does not abort it; a
     * drag past touchSlop still does.
     */
    private boolean settling = false;

    private RecyclerView recyclerView;

    private WeatherPageView pageView;

    private EdgeEffect edgeEffect;

    /**
     * Pull length that maps to a full EdgeEffect pull, half the height left after the status and
     * navigation bars.
     */
    private int pullDistance;

    /**
     * Filled once from the forecast card's view tree; the build is retried on each call while it
     * stays empty.
     */
    private List<Day15Hour24HorizontalScrollView> absorbViews;

    private CheckAbsorbListener absorbListener;

    /**
     * Volatile so isTouching sees the latest value if it is read from another thread.
     */
    private volatile boolean touching = false;
    //  判断触点是否在可吸附的view中
    private int[] screenLocation = new int[2];

    public HomePageFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HomePageFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    // 可吸附的view都包含在一个集合里，这里统一判断是否点击了这些view
    private boolean isTouchInAbsorbView(float rawX, float rawY) {
        // Without a list there is no adapter to find the forecast card, so no touch counts as
        // absorbed.
        if (listView == null && !findListView()) {
            return false;
        }
        if ((absorbViews == null) || (absorbViews.isEmpty())) {
            if (absorbViews == null) {
                absorbViews = new ArrayList<>();
            }
            ViewGroup containerView;
            // The adapter must be a WeatherListAdapter, or this cast throws.
            WeatherListAdapter adapter = (WeatherListAdapter) listView.getAdapter();
            WeatherForecastViewControl control = (WeatherForecastViewControl) adapter
                    .getControlByType(CardType.FORECAST_15_DAYS_24_HOURS);
            if (control == null) {
                return false;
            }
            View controlView = control.getView();
            if (controlView == null) {
                return false;
            } else {
                containerView = (ViewGroup) controlView;
            }
            // 收集containerView下两层子view中的Day15Hour24HorizontalScrollView
            int childCnt = containerView.getChildCount();
            for (int i = 0; i < childCnt; i++) {
                View view = containerView.getChildAt(i);
                if (view == null || !(view instanceof ViewGroup)) {
                    continue;
                }
                ViewGroup viewGroup = (ViewGroup) view;
                int smallChildCnt = viewGroup.getChildCount();
                for (int j = 0; j < smallChildCnt; j++) {
                    View child = viewGroup.getChildAt(j);
                    if (child != null && child instanceof Day15Hour24HorizontalScrollView) {
                        absorbViews.add((Day15Hour24HorizontalScrollView) child);
                    }
                }
            }
        }
        // Still empty after collecting means the card has no such scroll views at this depth.
        if ((absorbViews == null) || (absorbViews.isEmpty())) {
            return false;
        }
        for (Day15Hour24HorizontalScrollView scrollView : absorbViews) {
            if (scrollView == null || !scrollView.isShown()) {
                continue;
            }
            scrollView.getLocationOnScreen(screenLocation);
            // A location of (0,0) is treated as not yet placed on screen and skipped.
            if (screenLocation[0] == 0 && screenLocation[1] == 0) {
                continue;
            }
            int left = screenLocation[0];
            int right = left + scrollView.getWidth();
            int top = screenLocation[1];
            int bottom = top + scrollView.getHeight();
            // Half-open hit test on screen coordinates; the left<right and top<bottom checks
            // reject zero-sized views.
            boolean inArea = left < right && top < bottom &&
                    rawX >= left && rawX < right && rawY >= top && rawY < bottom;
            if (inArea) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ends a drag: frees the velocity tracker and releases the edge glow so it can fade back.
     */
    private void endTouch() {
        dragging = false;
        recycleVelocityTracker();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (edgeEffect != null) {
                edgeEffect.onRelease();
            }
        }
    }

    private boolean findListView() {
        // Takes the first ListView child and casts it to IndexListView, so that child must be an
        // IndexListView.
        for (int i = 0; i < getChildCount(); ++i) {
            if (getChildAt(i) instanceof ListView) {
                listView = (IndexListView) getChildAt(i);
                return true;
            }
        }
        return false;
    }

    private void findRecyclerView() {
        // Walks every ancestor and keeps the nearest RecyclerView; leaves the field null when
        // there is none.
        ViewParent parent = this;
        while (true) {
            parent = parent.getParent();
            if (parent == null) {
                break;
            }
            if (parent instanceof RecyclerView) {
                recyclerView = (RecyclerView) parent;
                break;
            }
        }
    }

    private boolean findPageView() {
        // Only the direct parent is checked, so the page view must wrap this layout directly.
        ViewParent viewParent = getParent();
        if (viewParent != null && viewParent instanceof WeatherPageView) {
            pageView = (WeatherPageView) viewParent;
            return true;
        }
        return false;
    }

    private int getMaxDy() {
        // Upper bound for a forward (positive) scroll step. When the last item is visible, it is
        // the top of the last visible child, so that child can rise no further than the list top.
        // Otherwise the step is unbounded. Example: last child top 300 and a request of 500 gives
        // 300.
        int maxDy = Integer.MAX_VALUE;
        if (listView.getLastVisiblePosition() == (listView.getAdapter().getCount() - 1)) { // Only if the list is complete will we need to provide a max-scroll value
            View lastVisChild = listView.getChildAt(listView.getChildCount() - 1);
            if (lastVisChild != null) {
                maxDy = lastVisChild.getTop();
            }
        }
        return maxDy;
    }

    private boolean isPointInContent(int x, int y) {
        if (getChildCount() <= 0) {
            return false;
        }
        // Child 0's vertical bounds are shifted by this view's scrollY; x is compared unshifted.
        int scrollY = getScrollY();
        View content = getChildAt(0);
        return y >= content.getTop() - scrollY && y < content.getBottom() - scrollY && x >= content.getLeft() && x < content.getRight();
    }

    private void init(Context context) {
        this.scroller = new Scroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        // 移动距离大于屏幕宽度的约4.63%时才触发事件
        this.touchSlop = (int) (DeviceTool.getScreenWidth() * 0.046296295f);
        this.minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        this.maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        // Example: screen height 2000, status bar 80 and navigation bar 120 give (2000-80-120)/2 =
        // 900.
        this.pullDistance = (DeviceTool.getScreenHeight()
                - DeviceTool.getStatusBarHeight()
                - DeviceTool.getNavigationBarHeight()) / 2;
        // EdgeEffect is only created on API 16+; setWillNotDraw(false) is needed so onDraw runs
        // for this FrameLayout and can paint the glow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.edgeEffect = new EdgeEffect(context);
            setWillNotDraw(false);
        }
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void ensureVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    /**
     * Reuses an existing tracker by clearing it, so a new gesture starts without old samples.
     */
    private void resetVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
    }

    /**
     * Calls the parent directly, so it is not swallowed by this class's own
     * requestDisallowInterceptTouchEvent override.
     */
    private void requestParentDisallow(boolean disallow) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    void setScrollState(int state) {
        dispatchScrollState(state, false);
    }

    /**
     * Without force, a state equal to the last one is ignored. scrollState is only updated when a
     * listener is set, and the list is passed as the source view; nothing is reported when no list
     * is found.
     */
    void dispatchScrollState(int state, boolean force) {
        if(!force && state == scrollState){
            return;
        }
        if (scrollListener != null) {
            scrollState = state;
            if (listView == null && !findListView()) {
                return;
            }
            scrollListener.onScrollStateChanged(listView, state);
        }
    }

    /**
     * Deceleration always opposes the sign of the motion, with a fixed magnitude of 2000 px/s².
     */
    private static float getDeceleration(int velocity) {
        return (velocity > 0) ? -2000 : 2000;
    }

    /**
     * Fling ListView for given velocity
     *
     * @param velocityY in px/sec
     */
    public void fling(int velocityY) {
        // Starts at 0 with Y bounds spanning the whole int range, so the Scroller never stops at a
        // bound. computeScroll ends the fling through isAtEdge instead. The final listener is told
        // the predicted end point as soon as the fling starts.
        flinging = true;
        this.scroller.fling(0, 0, 0, velocityY, 0, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
        this.lastFlingY = 0;
        if (this.finalListener != null) {
            this.finalListener.onFinalPosition(this.scroller.getFinalX(), this.scroller.getFinalY());
        }
        invalidate();
    }

    public boolean isTouching() {
        return touching;
    }

    /**
     * Solves distance = a·t²/2 with a = 2000 px/s² for t, then divides by velocityFactor. Example:
     * distance 500 gives sqrt(1000/2000) s ≈ 0.707 s, so 707 ms at factor 1.0 and 353 ms at factor
     * 2.0. Negative distances give the same time because the deceleration sign flips too. Returns
     * the duration so callers can wait for it.
     */
    public int startFinalScroll(int distance, float velocityFactor) {
        //按固定减速度计算滚动到目标距离所需的时长
        int duration = (int) ((1000.0D * Math.sqrt((-2.0D * distance) / getDeceleration(distance))) / velocityFactor);
        this.flinging = true;
        this.settling = true;
        this.scroller.startScroll(0, 0, 0, distance, duration);
        this.lastFlingY = 0;
        invalidate();
        return duration;
    }

    @Override
    public void computeScroll() {
        // Each frame scrolls the list by the Scroller's movement since the last frame.
        if (this.scroller.computeScrollOffset()) {
            int y = this.scroller.getCurrY();
            int diff = y - lastFlingY;
            scrollContentBy(diff);
            this.lastFlingY = y;
            // Stops the animation once the list can move no further in this direction; a zero diff
            // is checked as a downward move.
            if (isAtEdge(diff)) {
                scroller.abortAnimation();
                settling = false;
            }
            invalidate();
        } else if (flinging) {
            // The Scroller has finished; forcing the IDLE dispatch reports it even if IDLE was the
            // last state sent.
            flinging = false;
            settling = false;
            //每一次fling完成时，分发状态
            dispatchScrollState(AbsListView.OnScrollListener.SCROLL_STATE_IDLE, true);
        }
    }

    /**
     * Downward means the last item is visible with its top at or above 0. Upward means item 0 is
     * first visible and its top sits exactly at the list's top padding.
     */
    private boolean isAtEdge(int direction) {
        if (listView == null) {
            if (!findListView()) {
                return false;
            }
        }
        if (direction >= 0) {
            //往下滚动
            if (listView.getLastVisiblePosition() == (listView.getAdapter().getCount() - 1)) { // Only if the list is complete will we need to provide a max-scroll value
                View lastVisChild = listView.getChildAt(listView.getChildCount() - 1);
                if (lastVisChild != null) {
                    if (lastVisChild.getTop() <= 0) {
                        return true;
                    }
                }
            }
        } else {
            //往上
            if (listView.getFirstVisiblePosition() == 0) {
                if (listView.getChildCount() > 0) {
                    View firstVisChild = listView.getChildAt(0);
                    if (firstVisChild != null) {
                        if ((firstVisChild.getTop() - listView.getPaddingTop()) == 0) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Positive distance scrolls the list forward and is clamped by getMaxDy; negative distance is
     * passed through unclamped.
     */
    public void scrollContentBy(int distance) {
        if (listView == null) {
            if (!findListView()) {
                return;
            }
        }
        if (distance > 0) {
            distance = Math.min(distance, getMaxDy());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                listView.scrollListBy(distance);
            } catch (Exception e) {
                MJLogger.e(TAG, e);
            }
        } else {
            // trackMotionScroll takes content movement, so a forward scroll of distance is passed
            // as -distance for both deltas.
            invokeTrackMotionScroll(-distance, -distance);
        }
    }

    private boolean isRecyclerViewScrolling() {
        if (recyclerView == null) {
            findRecyclerView();
        }
        if (recyclerView == null) {
            MJLogger.debug(TAG, "HomePageFrameLayout isRecyclerViewInScrollState mRecyclerView null");
            return false;
        }
        // Any state other than idle, dragging or settling, counts as scrolling.
        return recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        int action = e.getAction() & 0xff;
        if (action == MotionEvent.ACTION_DOWN) {
            // While the outer RecyclerView is still moving, the whole gesture is refused here and
            // the parent is allowed to intercept, so a touch only stops the outer scroll.
            if (isRecyclerViewScrolling()) {
                requestParentDisallow(false);
                MJLogger.debug(TAG, "HomePageFrameLayout dispatchTouchEvent isRecyclerViewInScroll return false");
                return false;
            }
        }
        return super.dispatchTouchEvent(e);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Once a drag has started, every move is intercepted without further checks.
        if ((action == MotionEvent.ACTION_MOVE) && dragging) {
            return true;
        }
        action &= MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                final int y = (int) event.getY();
                final int x = (int) event.getX();
                if (!isPointInContent(x, y)) {
                    dragging = false;
                    recycleVelocityTracker();
                } else {
                    lastTouchY = y;
                    lastTouchX = x;
                    activePointerId = event.getPointerId(0);
                    resetVelocityTracker();
                    velocityTracker.addMovement(event);
                    // A touch that catches a running Scroller starts dragging at once, so the next
                    // move is intercepted.
                    dragging = !scroller.isFinished();

                    absorbTouch = isTouchInAbsorbView(event.getRawX(), event.getRawY());
                    //按下时即请求父View不拦截后续事件
                    requestParentDisallow(true);
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                dragging = false;
                activePointerId = INVALID_POINTER;
                recycleVelocityTracker();
                absorbTouch = false;
                requestParentDisallow(false);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (activePointerId == INVALID_POINTER) {
                    break;
                }

                final int pointerIndex = event.findPointerIndex(activePointerId);
                if (pointerIndex == -1) {
                    break;
                }

                final int y = (int) event.getY(pointerIndex);
                final int x = (int) event.getX(pointerIndex);
                //y方向的滑动距离
                int dY = Math.abs(y - lastTouchY);
                //x方向的滑动距离
                int dX = Math.abs(x - lastTouchX);
                //横向滑动大于touchSlop且大于纵向、并且不在可吸附的view中时交给父View处理，否则以纵向移动为先
                if (dX > touchSlop && dX > dY && !absorbTouch) {
                    requestParentDisallow(false);
                    break;
                }

                // A vertical move past touchSlop starts the drag. lastTouchY is reset here so
                // onTouchEvent measures from this point.
                if (dY > touchSlop && dY > dX) {
                    dragging = true;
                    lastTouchY = y;
                    requestParentDisallow(true);

                    ensureVelocityTracker();
                    velocityTracker.addMovement(event);
                }
                break;
            }

        }
        // While dragging, the gesture is intercepted unless the page view reports its feeds at the
        // top. If no page view parent exists, the gesture is intercepted anyway.
        if (dragging) {
            if (pageView == null) {
                if (!findPageView()) {
                    return true;
                }
            }
            if (pageView.isFeedsAtTop()) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout (oldw 0) keeps the values from init; later, both dimensions must change
        // (as on rotation) before the slop and pull distance are recomputed.
        if (oldw == 0) {
            return;
        }
        if ((oldw != w) && (oldh != h)) {
            this.touchSlop = (int) (DeviceTool.getScreenWidth() * 0.046296295f);
            this.pullDistance = (DeviceTool.getScreenHeight()
                    - DeviceTool.getStatusBarHeight()
                    - DeviceTool.getNavigationBarHeight()) / 2;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true keeps receiving the gesture, so the list behind cannot scroll while
        // scrolling is disabled.
        if (!canScroll) {
            return true;
        }
        ensureVelocityTracker();

        // Offset the event to the content coordinate space
        final MotionEvent eventOffset = MotionEvent.obtain(event);

        final int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture starts with no offset; the copy fed to the velocity tracker is
                // shifted by this amount.
                touchOffsetY = 0;
                break;
        }
        eventOffset.offsetLocation(0, touchOffsetY);

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                touching = true;
                int lastPointerY = (int) event.getY();
                // A running fling is stopped by the finger, but a startFinalScroll animation
                // (settling) keeps running.
                if (!scroller.isFinished() && !settling) {
                    //按下时中止非setFinalY触发的滚动
                    scroller.abortAnimation();
                    flinging = false;
                }
                lastTouchY = lastPointerY;
                activePointerId = event.getPointerId(0);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                touching = true;
                int activePointerIndex = event.findPointerIndex(activePointerId);
                if (activePointerIndex == -1) {
                    break;
                }
                int pointerY = (int) event.getY(activePointerIndex);
                int diff = lastTouchY - pointerY;
                // First crossing of the slop; the slop is subtracted so the list does not jump.
                // Example: diff 70 with slop 50 scrolls 20.
                if (!dragging && Math.abs(diff) > touchSlop) {
                    requestParentDisallow(true);
                    dragging = true;
                    if (diff > 0) {
                        diff -= touchSlop;
                    } else {
                        diff += touchSlop;
                    }
                    if (!scroller.isFinished()) {
                        scroller.abortAnimation();
                        flinging = false;
                        settling = false;
                    }
                }
                if (dragging) {
                    lastTouchY = pointerY;
                    setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                    scrollContentBy(diff);
                    // The glow appears only when the list is at its top and the pending scroll
                    // would go above zero. Its pull fraction is diff/pullDistance. Example: diff
                    // -90 with pullDistance 900 gives -0.1.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                            && edgeEffect != null
                            && listView != null
                            && listView.isAtTop()) {
                        int listViewLastScrollY = listView.getLastScrollY();
                        if (listViewLastScrollY + diff < 0) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                edgeEffect.onPull(diff / (float) pullDistance,
                                        event.getX(activePointerIndex) / getWidth());
                            } else {
                                edgeEffect.onPull(diff / (float) pullDistance);
                            }
                            if (!edgeEffect.isFinished()) {
                                postInvalidateOnAnimation();
                            }
                        }
                    }
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                touching = false;
                if (dragging) {
                    final VelocityTracker velocityTracker = this.velocityTracker;
                    // Velocity in px per second, capped at the system maximum. It is negated for
                    // fling because a finger moving down means scrolling the list backward.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int initialVelocity = (int) velocityTracker.getYVelocity(activePointerId);

                    if (Math.abs(initialVelocity) > minFlingVelocity) {
                        setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_FLING);
                        fling(-initialVelocity);
                    } else {
                        setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
                    }
                    activePointerId = INVALID_POINTER;
                    endTouch();
                }
                // The absorb check runs only when no fling or settle animation is left running.
                if (absorbListener != null && scroller.isFinished()) {
                    absorbListener.onAbsorbCheck();
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                touching = false;
                if (dragging) {
                    // A cancelled drag never flings; it only ends the touch.
                    if (getChildCount() > 0) {
                        activePointerId = INVALID_POINTER;
                        endTouch();
                    }
                }
                if (absorbListener != null && scroller.isFinished()) {
                    absorbListener.onAbsorbCheck();
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                touching = true;
                // A new finger takes over the drag from its own Y, so the content does not jump.
                final int index = event.getActionIndex();
                final int lastPointerY = (int) event.getY(index);
                lastTouchY = lastPointerY;
                activePointerId = event.getPointerId(index);
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                //多指触摸时有手指抬起
                onPointerUp(event);
                // onPointerUp has already moved activePointerId to a remaining finger when the
                // lifted one was active.
                final int lastPointerY = (int) event.getY(event.findPointerIndex(activePointerId));
                lastTouchY = lastPointerY;
                break;
            }
        }
        if (velocityTracker != null) {
            velocityTracker.addMovement(eventOffset);
        }
        eventOffset.recycle();
        return true;
    }

    private void onPointerUp(MotionEvent e) {
        // When the active finger lifts, the other of indices 0 and 1 takes over. Its Y becomes the
        // new reference, and the velocity samples are cleared so the switch does not read as a
        // fast move.
        final int pointerIndex = (e.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        if (e.getPointerId(pointerIndex) == activePointerId) {
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastTouchY = (int) e.getY(newPointerIndex);
            activePointerId = e.getPointerId(newPointerIndex);
            if (velocityTracker != null) {
                velocityTracker.clear();
            }
        }
    }

    /**
     * The only path to FrameLayout's own disallow handling, since the override below does not call
     * it.
     */
    public void requestDisallowInterceptSuper(boolean disallowIntercept) {
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        MJLogger.debug(TAG, "ignore requestDisallowInterceptTouchEvent:" + disallowIntercept);
    }

    public void setCheckAbsorbListener(CheckAbsorbListener absorbListener) {
        this.absorbListener = absorbListener;
    }

    public void setCanScrroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    /**
     * Animates the list by y pixels at the fixed deceleration, and this animation survives a plain
     * touch down.
     */
    public void setFinalY(int y) {
        startFinalScroll(y, 1.0f);
    }

    /**
     * Receives the Scroller's predicted end point when fling starts.
     */
    public interface ScrollerFinalListener {
        void onFinalPosition(int finalx, int finaly);
    }

    /**
     * Called after a touch ends, but only when no Scroller animation is running.
     */
    public interface CheckAbsorbListener {
        void onAbsorbCheck();
    }

    public void setOnScrollListener(AbsListView.OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setScrollerFinalListener(
            ScrollerFinalListener scrollerFinalListener) {
        this.finalListener = scrollerFinalListener;
    }


    /**
     * The method is looked up once and made accessible. Lookup or call errors are logged, and the
     * list is then not scrolled.
     */
    private void invokeTrackMotionScroll(int deltaY, int incrementalDeltaY) {
        if (listView == null) {
            if (!findListView()) {
                return;
            }
        }
        try {
            if (trackMotionScrollMethod == null) {
                trackMotionScrollMethod = AbsListView.class.getDeclaredMethod("trackMotionScroll", new Class[]{int.class, int.class});
                if (trackMotionScrollMethod != null) {
                    trackMotionScrollMethod.setAccessible(true);
                }
            }
            if (trackMotionScrollMethod != null) {
                trackMotionScrollMethod.invoke(listView, deltaY, incrementalDeltaY);
            }
        } catch (NoSuchMethodException e) {
            MJLogger.e(TAG, e);
        } catch (IllegalAccessException e) {
            MJLogger.e(TAG, e);
        } catch (InvocationTargetException e) {
            MJLogger.e(TAG, e);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The glow is sized to this whole view and redrawn each frame while EdgeEffect.draw
        // reports it is still animating.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (edgeEffect != null && !edgeEffect.isFinished()) {
                edgeEffect.setSize(getWidth(), getHeight());
                if (edgeEffect.draw(canvas)) {
                    postInvalidateOnAnimation();
                }
            }
        }
    }
}
