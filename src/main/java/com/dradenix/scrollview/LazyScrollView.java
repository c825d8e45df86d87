/*
 * A ScrollView that turns touches and a message-driven poll into listener events: down, scroll
 * start, scrolling, top, bottom, scroll end and a delayed end. getView must be called once the
 * child is in place. It caches the first child, installs the touch listener and creates the
 * handler; until then, touches are not reported. On a finger lift, messages 1 and 99 are queued
 * for 200 ms later: message 1 checks top or bottom once, and message 99 polls the offset. The
 * scrolling flag makes onScrollStart fire once per gesture until the delayed end clears it.
 */
package com.dradenix.scrollview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class LazyScrollView extends ScrollView {

    /**
     * First child; its measured height decides whether the view has reached the bottom.
     */
    private View contentView;
    private Handler handler;

    //滑动回调
    private OnScrollListener scrollListener;

    //滑动状态
    private boolean scrolling;

    public LazyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LazyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 初始化ScrollView滚动状态监听
     */
    private void initScrollHandler() {

        // The touch listener is attached only here, so touch events start reaching the callbacks
        // after getView finds a child.
        setOnTouchListener(touchListener);

        // lastScrollY belongs to this handler, starts at 0 and goes back to 0 only after the
        // delayed end runs.
        handler = new Handler() {
            //记录滑动值
            private int lastScrollY = 0;

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        // Example: content 2000 px tall, view 800 px and scrollY 1200 gives 1200 +
                        // 800 = 2000, so onBottom fires; onTop fires only when not at the bottom
                        // and scrollY is 0.
                        if (contentView.getMeasuredHeight() <= getScrollY() + getHeight()) {
                            //滑动到底部
                            if (scrollListener != null) {
                                scrollListener.onBottom();
                            }
                        } else if (getScrollY() == 0) {
                            //滑动到顶部
                            if (scrollListener != null) {
                                scrollListener.onTop();
                            }
                        }
                        break;
                    case 2:
                        // Message 2 is sent on every move event, but onScrollStart fires only
                        // while scrolling is false.
                        if (scrollListener != null && !scrolling) {
                            scrollListener.onScrollStart();
                            scrolling = true;
                        }
                        break;
                    case 99:
                        if (contentView.getMeasuredHeight() <= getScrollY() + getHeight()) {
                            if (scrollListener != null) {
                                scrollListener.onBottom();
                            }
                        }
                        // Polls every 50 ms, a few frames, until scroll Y repeats, then calls
                        // onScrollEnd and schedules onScrollEndDelay 1.5 s later. onBottom may fire on
                        // each poll while the view is at the bottom.
                        if (lastScrollY == getScrollY()) {
                            //滑动结束
                            if (scrollListener != null) {
                                scrollListener.onScrollEnd();
                                // The delayed end is scheduled only when a listener exists; the
                                // next finger lift removes a pending message 100 so it cannot end
                                // a newer gesture.
                                handler.sendMessageDelayed(handler.obtainMessage(100), 1500);
                            }

                        } else {
                            // Samples 400, 520, 520 end the poll on the third run; a view resting
                            // at 0 matches the starting lastScrollY of 0 and ends on the first
                            // run.
                            handler.sendMessageDelayed(handler.obtainMessage(99), 50);
                            lastScrollY = getScrollY();
                        }
                        break;
                    case 100:
                        // Ends the gesture: clearing scrolling lets the next move fire
                        // onScrollStart again, and the poll baseline goes back to 0.
                        scrollListener.onScrollEndDelay();
                        scrolling = false;
                        lastScrollY = 0;
                        break;
                    default:
                        break;
                }

            }
        };
    }

    /**
     * 滑动监听
     */
    final OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (contentView != null && scrollListener != null) {
                        scrollListener.onDown(event);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (contentView != null && scrollListener != null) {
                        handler.sendMessage(handler.obtainMessage(2));
                        scrollListener.onScroll(event);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    performClick();
                    if (contentView != null && scrollListener != null) {
                        // A delayed end still pending from an earlier gesture is removed here,
                        // before the new poll is queued.
                        handler.sendMessageDelayed(handler.obtainMessage(1), 200);
                        handler.removeMessages(100);
                        handler.sendMessageDelayed(handler.obtainMessage(99), 200);
                    }
                    break;
                default:
                    break;
            }
            // Returning false leaves the event to the ScrollView, so it still scrolls.
            return false;
        }
    };

    /**
     * If no child is attached yet it returns without creating the handler, and touches are not
     * tracked; call it again after the child is added.
     */
    public void getView() {
        contentView = getChildAt(0);
        if (contentView == null) {
            return;
        }
        initScrollHandler();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        scrollListener.onAutoScroll(l, t, oldl, oldt);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        scrollListener.onSizeChanged();
    }

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    /**
     * Setting true suppresses onScrollStart until a delayed end clears the flag; false lets the
     * next move fire it.
     */
    public void setStartScroll(boolean start) {
        scrolling = start;
    }

    public interface OnScrollListener {
        //滑动改变(水平、竖直方向)
        void onAutoScroll(int l, int t, int oldl, int oldt);

        //当前的view发生变化
        void onSizeChanged();

        //滑到顶
        void onTop();

        //滑倒底
        void onBottom();

        //正在滚动
        void onScroll(MotionEvent ev);


        //滑动结束
        void onScrollEndDelay();

        //滑动结束
        void onScrollEnd();

        //滑动开始
        void onScrollStart();

        void onDown(MotionEvent ev);

    }
}
