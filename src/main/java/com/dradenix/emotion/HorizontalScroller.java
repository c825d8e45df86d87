/*
 * Pages horizontally between full-width children laid out side by side. Touches that move past the
 * touch slop, or that land while a settle is still running, are taken from the children.
 * onTouchEvent then drags the scroll offset within the content, and on release snapToScreen
 * animates to the nearest screen with a Scroller that computeScroll steps on each draw. The
 * listener hears each drag delta and each change of current screen.
 */
package com.dradenix.emotion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Lays its children side by side, one screen wide each, and pages between them with a horizontal
 * swipe: released past half a screen, or flung, it settles on the next screen.
 */
public class HorizontalScroller extends ViewGroup {

    private final Scroller scroller;
    private final int touchSlop;
    private OnScrollListener onScrollListener;
    /**
     * Screen last chosen by snapToScreen; starts at 0 and changes when the settle starts, before
     * the animation reaches it.
     */
    private int currentScreen;
    private float downX;
    private float lastX;
    private boolean dragging;

    public HorizontalScroller(Context context) {
        this(context, null);
    }

    public HorizontalScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.onScrollListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Child i starts at i widths, so scroll offset i * width shows child i.
            child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                // A down on a settle that is still moving is intercepted at once, so the user can
                // catch it and drag.
                dragging = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                }
                break;
            default:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                downX = lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE: {
                // Positive when the finger moves left, which moves the content forward. The
                // intercept's moves do not update lastX, so the first move here covers the whole
                // distance since the down.
                int dx = (int) (lastX - ev.getX());
                lastX = ev.getX();
                int max = Math.max(0, (getChildCount() - 1) * getWidth());
                // Clamped to [0, (childCount - 1) * width]; the listener still gets the raw delta
                // even where the clamp stopped the scroll.
                int target = Math.max(0, Math.min(max, getScrollX() + dx));
                scrollTo(target, 0);
                if (onScrollListener != null) {
                    onScrollListener.onScroll(dx);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                int width = Math.max(1, getWidth());
                // Rounds to the nearest screen: with width 1080, scroll 600 gives (600 + 540) /
                // 1080 = 1 and scroll 500 gives 0. The max guards against a zero width.
                snapToScreen((getScrollX() + width / 2) / width);
                dragging = false;
                return true;
            }
            default:
                return super.onTouchEvent(ev);
        }
    }

    public void snapToScreen(int screen) {
        int target = Math.max(0, Math.min(screen, getChildCount() - 1));
        int dx = target * getWidth() - getScrollX();
        // The duration is one millisecond per pixel, so a 540 pixel settle takes 540 ms and no
        // distance takes none.
        scroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx));
        invalidate();
        if (target != currentScreen) {
            currentScreen = target;
            if (onScrollListener != null) {
                onScrollListener.onScreenChange(target);
            }
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    public interface OnScrollListener {
        void onScroll(int dx);

        void onScreenChange(int expectScreen);
    }
}
