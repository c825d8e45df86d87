/*
 * Extends NestedScrollView to report top, bottom, scrolling and scroll-end events to one
 * OnScrollListener, and raw offset changes to a ScrollViewStrictListener. getView must be called
 * after the child is added, because it stores the first child and installs both the touch listener
 * and the Handler. Touches post messages to that Handler, which compares the child's measured
 * height with the scroll position and polls every 200 ms until scrollY stops changing. Horizontal
 * drags are left to child views.
 */
package com.dradenix.member.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.widget.NestedScrollView;

import com.dradenix.tool.log.MJLogger;

public class ObservableMemberScrollView extends NestedScrollView {

    public ObservableMemberScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableMemberScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private Handler scrollHandler;

    // 滚动距离监听回调
    public interface OnScrollListener {
        public void onTop();

        public void onBottom();

        public void onScroll(int scrollY);

        public void onScrollEnd(int scrollY);
    }

    private OnScrollListener scrollListener;
    private View contentView;
    private boolean scrollReported;
    private boolean atBottom;
    private float downX;
    private float downY;

    private void initHandler() {
        setOnTouchListener(touchListener);

        // Built with the no-argument constructor, so it binds to the Looper of the thread that
        // calls getView.
        scrollHandler = new Handler() {

            // Holds the scrollY seen at the previous 99 poll; it starts at 0 and is kept across
            // gestures.
            private int lastScrollY = 0;

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1://手指抬起，滑动静止
                        // Bottom test: the content fits within scrollY plus the viewport height;
                        // e.g. content 2000, viewport 800, scrollY 1200 gives 2000 <= 2000, so
                        // onBottom fires.
                        if (contentView.getMeasuredHeight() <= getScrollY() + getHeight()) {
                            if (scrollListener != null) {
                                atBottom = true;
                                scrollListener.onBottom();
                            }
                        } else {
                            atBottom = false;
                            // onTop is only reported here, after the finger lifts and the view is
                            // not at the bottom.
                            if (getScrollY() == 0 && scrollListener != null) {
                                scrollListener.onTop();
                            }
                        }
                        break;
                    case 2://开始滑动
                        scrollListener.onScroll(getScrollY());
                        if (scrollListener != null && !scrollReported) {
                            scrollReported = true;
                        }
                        break;
                    case 99://滑动检查
                        //已经页面底部
                        if (contentView.getMeasuredHeight() <= getScrollY() + getHeight()) {
                            if (scrollListener != null) {
                                atBottom = true;
                                scrollListener.onBottom();
                            }
                        } else {
                            atBottom = false;
                        }

                        //已经停止滚动
                        if (lastScrollY == getScrollY()) {
                            if (scrollListener != null) {
                                scrollListener.onScrollEnd(getScrollY());
                                scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(100), 1500);
                            }
                        } else {
                            scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(99), 200);
                            lastScrollY = getScrollY();
                        }
                        break;
                }
            }

        };

    }

    public void getView() {
        contentView = getChildAt(0);
        if (contentView != null) {
            initHandler();
        }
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
                // A mostly sideways move, e.g. down at (100,100) and move to (140,120), is not
                // intercepted, so horizontally scrolling children keep the gesture.
                if (Math.abs(moveX - downX) > Math.abs(moveY - downY)) {
                    return false;
                }
                break;
        }
        // An IllegalArgumentException from the parent's interception is logged, and the event is
        // not intercepted.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            MJLogger.e("ConstellationTextView", e);
        }
        return false;
    }

    /**
     * Touch events post messages only while a listener is set and getView has found a child.
     */
    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    final View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(final View view, MotionEvent motionEvent) {
            final int action = motionEvent.getAction();

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    if (contentView != null && scrollListener != null) {

                    }
                    break;
                case MotionEvent.ACTION_UP:
                    performClick();
                    if (contentView != null && scrollListener != null) {
                        // Checks run 200 ms after the finger lifts, giving a fling time to move
                        // the view before the bottom and top tests. Any pending message 100 is
                        // cleared, and a fresh 99 poll starts.
                        scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(1), 200);
                        //检查停止
                        scrollHandler.removeMessages(100);
                        scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(99), 200);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    //开始滑动
                    if (contentView != null && scrollListener != null) {
                        scrollHandler.sendMessage(scrollHandler.obtainMessage(2));
                    }
                    break;
            }
            // Returning false lets the event continue to onTouchEvent, so the view still scrolls.
            return false;
        }

    };

    private ScrollViewStrictListener strictListener = null;

    public interface ScrollViewStrictListener {
        public  void onScrollChanged(ObservableMemberScrollView scrollView, int l, int t,int oldl,int oldt);
    }

    /**
     * Forwards each scroll offset change, together with this view, to strictListener when it is
     * non-null.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (strictListener!=null){
            strictListener.onScrollChanged(this, l, t,oldl,oldt);
        }
    }

    /**
     * An IllegalArgumentException from NestedScrollView's touch handling is logged, and the event
     * is reported as unhandled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            MJLogger.e("ConstellationTextView", e);
        }
        return false;
    }

}
