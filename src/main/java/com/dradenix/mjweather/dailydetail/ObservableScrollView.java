/*
 * Extends ScrollView to report, through OnScrollListener, when a finger drag moves the content,
 * when scrolling settles, and whether the view sits at the top or bottom. It also forwards every
 * raw scroll change to a ScrollViewStrictListener. getView must run once the child exists; it
 * stores the first child and installs a touch listener plus a Handler. Each move event sends an
 * immediate move report. Lifting the finger queues delayed checks that compare the child's
 * measured height with the visible window and poll until the offset stops changing. Horizontal
 * drags are not intercepted, so inner views can take them.
 */
package com.dradenix.mjweather.dailydetail;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.dradenix.tool.log.MJLogger;

public class ObservableScrollView extends ScrollView {
    private boolean scrolled;
    private OnScrollListener scrollListener;
    private ScrollViewStrictListener strictListener;
    private View contentView;
    private float downX;
    private float downY;
    private boolean atBottom;
    private Handler scrollHandler;

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.strictListener = null;
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.strictListener = null;
    }

    /**
     * Must be called after the layout has added the child; with no child nothing is installed, so
     * no OnScrollListener callback ever fires. Calling it again replaces the Handler and discards
     * its remembered offset.
     */
    public void getView() {
        contentView = getChildAt(0);// 得到刚刚在布局文件中定义的ScrollView子View
        if (null != contentView) {
            initListeners();
        }
    }

    private void initListeners() {
        setOnTouchListener(touchListener);
        // Created without a Looper argument, so it binds to the calling thread's Looper and its
        // messages run there. lastScrollY survives between gestures, so the first poll of a new
        // fling compares against where the previous one stopped.
        scrollHandler = new Handler() {
            private int lastScrollY = 0;

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case SCROLL_ENDED: // 滚动结束后监听
                        // Bottom means the child's full height fits within the offset plus the
                        // visible height: a 2000 px child in an 800 px view is at the bottom once
                        // scrollY reaches 1200, since 2000 <= 1200 + 800.
                        if (contentView.getMeasuredHeight() <= getScrollY() + getHeight()) {
                            if (scrollListener != null) {
                                atBottom = true;
                                scrollListener.onBottom();
                            }
                        } else {
                            atBottom = false;
                            // Top is reported only from this delayed check, when the view is not
                            // at the bottom and the offset is exactly 0.
                            if (getScrollY() == 0 && scrollListener != null){
                                scrollListener.onTop();
                            }
                        }
                        break;

                    case SCROLL_TOCHED:
                        if (contentView.getMeasuredHeight() <= getScrollY() + getHeight()) {
                            if (scrollListener != null) {
                                atBottom = true;
                                scrollListener.onBottom();
                            }
                        } else {
                            atBottom = false;
                        }
                        // keep polling until the scroll position stops changing
                        if (lastScrollY == getScrollY()) {
                            if (scrollListener != null) {
                                scrollListener.onScrollEnd(getScrollY());
                                // Once settled, a SCROLL_CHECK is queued 1500 ms later; the next
                                // finger lift removes it before it runs.
                                scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(SCROLL_CHECK), 1500L);
                            }
                        } else {
                            // Re-checks after SCROLL_CHECK_DELAY while the position still changes.
                            // Offsets 500, 520, 520 give two reposts, then onScrollEnd(520).
                            scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(SCROLL_TOCHED), SCROLL_CHECK_DELAY);
                            lastScrollY = getScrollY();
                        }
                        break;
                    case SCROLL_MOVED:
                        scrollListener.onScroll(getScrollY());
                        // scrolled flips to true on the first move report and nothing in this
                        // class resets it.
                        if (scrollListener != null && !scrolled) {
                            scrolled = true;
                        }
                        break;
                }
            }
        };
    }

    /**
     * Message codes for the handler; SCROLL_CHECK_DELAY is in milliseconds and spaces each settle
     * poll.
     */
    private static final int SCROLL_TOCHED = 99;
    private static final int SCROLL_CHECK = 100;
    private static final int SCROLL_ENDED = 1;
    private static final int SCROLL_MOVED = 2;
    private static final int SCROLL_CHECK_DELAY = 200;

    /**
     * Returns false so ScrollView still receives every event and does the actual scrolling; the
     * listener only schedules messages.
     */
    final OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    performClick();
                    if (contentView != null && scrollListener != null) {
                        // Two checks are queued for 200 ms after the lift: SCROLL_ENDED does a
                        // single top/bottom test, while SCROLL_TOCHED keeps polling as a fling
                        // continues.
                        scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(SCROLL_ENDED), SCROLL_CHECK_DELAY);
                        scrollHandler.removeMessages(SCROLL_CHECK);
                        scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(SCROLL_TOCHED), SCROLL_CHECK_DELAY);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (contentView != null && scrollListener != null) {
                        // Posted without delay, so onScroll receives the offset once per move
                        // event, as soon as the handler runs it.
                        scrollHandler.sendMessage(scrollHandler.obtainMessage(SCROLL_MOVED));
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    if (contentView != null && scrollListener != null) {
                    }
                    break;
            }
            return false;
        }
    };

    /**
     * Returns the result of the latest handler check, not a live measurement.
     */
    public boolean isAtBottom(){
        return atBottom;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = ev.getX();
                float moveY = ev.getY();
                //判断水平滑动事件
                if (Math.abs(moveX - downX) > Math.abs(moveY - downY)) {
                    return false;
                }
                break;
        }
        // An IllegalArgumentException from the framework is logged and swallowed, and the event is
        // treated as not intercepted.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            MJLogger.e("ConstellationTextView", e);
        }
        return false;
    }

    public interface OnScrollListener {
        void onBottom();

        void onTop();

        void onScroll(int currentY);

        void onScrollEnd(int y);
    }

    public interface ScrollViewStrictListener {
        void onScrollChanged(ObservableScrollView view, int x, int y, int oldx, int oldy);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (strictListener != null) {
            strictListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An IllegalArgumentException here is logged and the event is reported as unhandled.
        try {
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            MJLogger.e("ConstellationTextView", e);
        }
        return false;
    }

    public void setOnScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setScrollStrictListener(ScrollViewStrictListener strictListener) {
        this.strictListener = strictListener;
    }
}
