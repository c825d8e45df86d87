/*
 * Horizontal pager ViewGroup. Children are laid out side by side, each measured to the page width,
 * which comes from an XML attribute, from setPageWidth, or else from the view's own width, and is
 * capped at the measured width. Page positions are offset so that a page narrower than the view is
 * centered. A touch is intercepted once the horizontal move passes the touch slop; the drag then
 * follows the finger with scrollBy, and on release the view either flings to a neighbour page or
 * snaps through scrollToPage. scrollToPage animates with a Scroller that computeScroll drives
 * until it copies pendingPage into currentPage. Listeners are called from dispatchDraw on each
 * frame, and the current page is kept across state save and restore through SavedState.
 */
package com.dradenix.skinshop.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.dradenix.skinshop.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SkinHorizontalScroller extends ViewGroup {

    /**
     * 滚动动画时长（毫秒）
     */
    private static final int ANIMATION_SCREEN_SET_DURATION_MILLIS = 300;

    /**
     * 无效的页座标
     */
    private static final int INVALID_SCREEN = -1;

    /**
     * 需要滚动到的页座标
     */
    private int pendingPage = INVALID_SCREEN;

    /**
     * 当前页座标
     */
    private int currentPage;

    //以下变量为滚动时需要用到

    private static final int TOUCH_STATE_REST = 0;
    /**
     * Set once a horizontal move goes past touchSlop, or on a down while an animation is still
     * running; while set, every move is taken from the children.
     */
    private static final int TOUCH_STATE_SCROLLING = 1;

    /**
     * 滚动对象
     */
    private Scroller scroller;

    /**
     * 手势速度测量
     */
    private VelocityTracker velocityTracker;

    /**
     * 上一次触摸的X座标
     */
    private float lastTouchX;

    /**
     * 上一次触摸的Y座标
     */
    private float lastTouchY;

    /**
     * 手势操作中可滑动的距离
     */
    private int touchSlop;

    /**
     * 手势操作允许的最大速率
     */
    private int maxFlingVelocity;

    /**
     * 初始化时，设置主滚动Screen
     */
    private boolean initialScrollPending = true;

    /**
     * 屏幕操作状态
     */
    private int touchState = TOUCH_STATE_REST;

    /**
     * 检测轻触屏幕长按事件
     */
    private boolean pressed;

    /**
     * 每屏宽度
     */
    private int configuredPageWidth;
    /**
     * Effective page width, recomputed on every onMeasure and used by all page-position
     * arithmetic.
     */
    private int pageWidth;
    /**
     * Kept as a set, so adding the same listener twice keeps a single entry, and the order in
     * which listeners are called is unspecified.
     */
    private final Set<OnScrollListener> scrollListeners = new HashSet<OnScrollListener>();

    public SkinHorizontalScroller(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinHorizontalScroller(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        //获取XML设置的属性
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SkinHorizontalScroller);
        // -1 means the attribute was not given, in which case onMeasure falls back to the measured
        // width.
        configuredPageWidth = a.getDimensionPixelSize(R.styleable.SkinHorizontalScroller_skinpageWidth, -1);
        a.recycle();

        init();
    }

    /**
     * Only horizontal movement past the slop starts a drag and turns on the child drawing cache.
     * Movement past the slop on either axis cancels a pending long press on the current page's
     * child, so a vertical move stays with the child but no longer long-presses.
     */
    private void checkStartDrag(float x, float y) {
        int dX = (int) Math.abs(x - lastTouchX);
        int dY = (int) Math.abs(y - lastTouchY);
        boolean xMoved = dX > touchSlop;
        boolean yMoved = dY > touchSlop;
        if (xMoved || yMoved) {
            if (xMoved) {
                // Scroll if the user moved far enough along the X axis
                touchState = TOUCH_STATE_SCROLLING;
                enableChildCache();
            }
            // Either way, cancel any pending longpress
            if (pressed) {
                pressed = false;
                getChildAt(currentPage).cancelLongPress();
            }
        }
    }

    /**
     * Example: measured width 1000 and pageWidth 800 give a center offset of 100, so page 2 maps
     * to 1600 - 100 = 1500. That leaves page 2's left edge 100px inside the viewport, centering
     * it.
     */
    private int pageToScrollX(int whichScreen) {
        return whichScreen * pageWidth - getCenterOffset();
    }

    /**
     * 初始化
     */
    private void init() {
        DecelerateInterpolator interpolator = new DecelerateInterpolator();
        scroller = new Scroller(getContext(), interpolator);
        currentPage = 0;

        final ViewConfiguration configuration =
                ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * The threshold is one eighth of the view width around the current page's scroll position.
     * With width and pageWidth both 800 and current page 1 at scrollX 800, a scroll below 700 goes
     * to page 0 and one above 900 goes to page 2, clamped to the valid range. Anything in between
     * animates back to page 1.
     */
    private void snapToPage() {
        int newPage = currentPage;
        int switchPageThreshold = getWidth() / 8;
        int pageScrollX = pageToScrollX(newPage);
        int scrollX = getScrollX();
        if (scrollX < (pageScrollX - switchPageThreshold)) {
            // 往左偏过了switchPageThreshold阀值，因此往向左拉动一屏幕
            newPage--;
            newPage = Math.max(0, newPage);
        } else if (scrollX > (pageScrollX + switchPageThreshold)) {
            // 往右偏过了switchPageThreshold阀值，因此往向右拉动一屏幕
            newPage++;
            newPage = Math.min(getChildCount() - 1, newPage);
        }
        scrollToPage(newPage);
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    @Override
    public void addFocusables(ArrayList<View> views, int direction) {
        // Only the current page contributes focusables, plus the neighbouring page on the
        // requested side for left and right searches.
        getChildAt(currentPage).addFocusables(views, direction);
        if (direction == View.FOCUS_LEFT) {
            if (currentPage > 0) {
                getChildAt(currentPage - 1).addFocusables(views, direction);
            }
        } else if (direction == View.FOCUS_RIGHT) {
            if (currentPage < getChildCount() - 1) {
                getChildAt(currentPage + 1).addFocusables(views, direction);
            }
        }
    }

    /**
     * 取消ChildViews的Cache
     */
    void disableChildCache() {
        setChildrenDrawnWithCacheEnabled(false);
    }

    @Override
    public void computeScroll() {
        // While the animation runs, each frame scrolls and posts another invalidate. On the first
        // call after it ends, the pending page becomes current and the cache is dropped, so
        // currentPage keeps the old page until the animation finishes.
        if (scroller.computeScrollOffset()) {
            // Keep on drawing until the animation has finished.
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        } else if (pendingPage != INVALID_SCREEN) {
            currentPage = pendingPage;
            pendingPage = INVALID_SCREEN;

            disableChildCache();
        }
    }

    /**
     * 使能ChildViews的Cache
     */
    void enableChildCache() {
        setChildrenDrawingCacheEnabled(true);
        setChildrenDrawnWithCacheEnabled(true);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        final long drawingTime = getDrawingTime();

        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View view = getChildAt(i);
            drawChild(canvas, view, drawingTime);
        }

        // The center offset is added back so page boundaries are exact multiples of pageWidth. For
        // example, with pageWidth 800, resting on page 2 gives 1600 % 800 == 0 and so
        // onPageSelected(2); scroll positions between pages produce only onScroll.
        for (OnScrollListener listener : scrollListeners) {
            int scrollX = getScrollX() + getCenterOffset();
            listener.onScroll(scrollX);
            if (scrollX % pageWidth == 0) {
                listener.onPageSelected(scrollX / pageWidth);
            }
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean dispatchUnhandledMove(View focused, int direction) {
        // Left and right focus moves that find no target move one page, unless the current page is
        // already the first or last.
        if (direction == View.FOCUS_LEFT) {
            if (getCurrentPage() > 0) {
                scrollToPage(getCurrentPage() - 1);
                return true;
            }
        } else if (direction == View.FOCUS_RIGHT) {
            if (getCurrentPage() < getChildCount() - 1) {
                scrollToPage(getCurrentPage() + 1);
                return true;
            }
        }
        return super.dispatchUnhandledMove(focused, direction);
    }

    /**
     * 获取中心偏移量
     */
    int getCenterOffset() {
        // Half of the space left over when the page is narrower than the view; it is zero when the
        // page fills the view.
        return (getMeasuredWidth() - pageWidth) / 2;
    }

    /**
     * 获取当前页的的页座标
     *
     * @return 当前页座标
     */
    int getCurrentPage() {
        return currentPage;
    }

    public int getPageWidth() {
        return pageWidth;
    }

    /**
     * 滚动到指定页
     *
     * @param whichPage 目标页
     */
    void scrollToPage(int whichPage) {
        // pendingPage is set even when the target equals currentPage, and whichPage is not clamped
        // here; the callers in this class bound it first. Focus is cleared from the current page's
        // child only when the page actually changes, and the 300ms animation starts from the
        // present scrollX.
        enableChildCache();

        boolean changingPages = whichPage != currentPage;

        pendingPage = whichPage;

        View focusedChild = getFocusedChild();
        if (focusedChild != null && changingPages && focusedChild == getChildAt(currentPage)) {
            focusedChild.clearFocus();
        }

        int newX = pageToScrollX(whichPage);
        int delta = newX - getScrollX();
        scroller.startScroll(getScrollX(), 0, delta, 0, ANIMATION_SCREEN_SET_DURATION_MILLIS);
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        // Once a drag is under way, every move is intercepted without checking the slop again.
        if ((action == MotionEvent.ACTION_MOVE) && (touchState != TOUCH_STATE_REST)) {
            return true;
        }

        final float x = ev.getX();
        final float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                if (touchState != TOUCH_STATE_REST) break;
                checkStartDrag(x, y);
                break;

            case MotionEvent.ACTION_DOWN:
                lastTouchX = x;
                lastTouchY = y;
                pressed = true;
                // A down during a running animation goes straight to scrolling, so the finger
                // catches the moving pages instead of reaching a child.
                touchState = (scroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                //释放时禁止缓存
                disableChildCache();
                touchState = TOUCH_STATE_REST;


                break;
        }
        // Returning true hands the rest of the gesture to onTouchEvent instead of the children.
        return touchState != TOUCH_STATE_REST;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();

        // Children are placed left to right from x = 0 at their measured widths, and GONE children
        // take no space. pageToScrollX counts by index, so it matches child positions only while
        // no child is GONE.
        int childLeft = 0;
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                final int childWidth = child.getMeasuredWidth();
                child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
                childLeft += childWidth;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


        //获取每屏的宽度
        pageWidth = configuredPageWidth == -1 ? getMeasuredWidth() : configuredPageWidth;
        //确保配置的宽度不大于控件的宽度
        pageWidth = Math.min(pageWidth, getMeasuredWidth());

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            // Every child is forced to exactly pageWidth wide, while the parent's height spec is
            // passed through unchanged.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(pageWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
        }

        // On the first measure only, the view jumps without animation to currentPage, which may
        // already have been restored from saved state.
        if (initialScrollPending) {
            scrollTo(pageToScrollX(currentPage), 0);
            initialScrollPending = false;
        }
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        int index;
        // Focus goes to the page being animated to, if there is one, and otherwise to the current
        // page.
        if (pendingPage == INVALID_SCREEN) {
            index = currentPage;
        } else {
            index = pendingPage;
        }
        getChildAt(index).requestFocus(direction, previouslyFocusedRect);
        return false;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // -1 is the SavedState default and means no page was stored.
        if (savedState.currentScreen != -1) {
            currentPage = savedState.currentScreen;
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final SavedState state = new SavedState(super.onSaveInstanceState());
        state.currentScreen = currentPage;
        return state;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The tracker is obtained lazily on the first event and recycled only after an UP that
        // ended a drag.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);

        final int action = ev.getAction();
        final float x = ev.getX();
        final float y = ev.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A down stops any running animation so the finger takes over at the present
                // position; pendingPage is left unchanged.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                // Stops ancestors from intercepting the rest of this gesture, and is released
                // again on UP or CANCEL.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                lastTouchX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (touchState == TOUCH_STATE_REST) {
                    checkStartDrag(x, y);
                } else if (touchState == TOUCH_STATE_SCROLLING) {
                    // Scroll to follow the motion event
                    int deltaX = (int) (lastTouchX - x);
                    lastTouchX = x;

                    // Past the first page's left edge or past the last child's left edge, the drag
                    // moves at half speed; for example, a 40px finger move scrolls only 20px.
                    if (getScrollX() < 0 || getScrollX() > getChildAt(getChildCount() - 1).getLeft()) {
                        deltaX /= 2;
                    }
                    scrollBy(deltaX, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchState == TOUCH_STATE_SCROLLING) {
                    final VelocityTracker velocityTracker = this.velocityTracker;
                    // Velocity is in pixels per second, capped at maxFlingVelocity. Above 1000
                    // px/s to the right goes to the previous page, below -1000 goes to the next
                    // page, and anything else snaps.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocityX = (int) velocityTracker.getXVelocity();
                    if (velocityX > 1000 && currentPage > 0) {
                        scrollToPage(currentPage - 1);
                    } else if (velocityX < -1000 && currentPage < getChildCount() - 1) {
                        scrollToPage(currentPage + 1);
                    } else {
                        snapToPage();
                    }
                    if (this.velocityTracker != null) {
                        this.velocityTracker.recycle();
                        this.velocityTracker = null;
                    }
                }
                // Release the drag
                touchState = TOUCH_STATE_REST;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                touchState = TOUCH_STATE_REST;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
        }

        return true;
    }

    @Override
    public boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean immediate) {
        // Never scrolls to reveal the rectangle. It returns true when the child is not on the
        // current page or an animation is running, and false otherwise.
        int screen = indexOfChild(child);
        return screen != currentPage || !scroller.isFinished();
    }

    /**
     * 设置当前屏
     */
    public void setCurrentPage(int currentPage) {
        // The page is clamped to the valid range; with no children, min gives -1 and max then
        // yields 0.
        this.currentPage = Math.max(0, Math.min(currentPage, getChildCount() - 1));
        scrollTo(pageToScrollX(this.currentPage), 0);
        invalidate();
    }

    public void setPageWidth(int pageWidth) {
        // Only stores the width; it takes effect at the next measure pass, and no layout is
        // requested here.
        configuredPageWidth = pageWidth;
    }

    @SuppressWarnings("WeakerAccess")
    static public class SavedState extends BaseSavedState {
        /**
         * Page index to persist, where -1 means none was saved.
         */
        int currentScreen = -1;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            currentScreen = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // The write order must match the read order in the Parcel constructor.
            out.writeInt(currentScreen);
        }

        public static final Creator<SavedState> CREATOR =
                new Creator<SavedState>() {
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }

    /**
     * onScroll receives the center-adjusted scroll position on every draw, and onPageSelected
     * receives the page index whenever that position is an exact multiple of the page width.
     */
    public interface OnScrollListener {
        void onPageSelected(int position);

        void onScroll(int scrollX);
    }
}
