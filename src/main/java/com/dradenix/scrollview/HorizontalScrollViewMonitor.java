/*
 * A HorizontalScrollView that forwards every scroll change to an optional listener and reports
 * when a touch-driven scroll comes to rest. When the finger lifts it records scrollX and checks
 * again every 100 ms. When two samples match it calls the stop listener; otherwise it stores the
 * new value and waits again. The polling runnable is built by setOnScrollStopListener, and the
 * touch handler starts a check only when a stop listener is set.
 */
package com.dradenix.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class HorizontalScrollViewMonitor extends HorizontalScrollView {

    private OnScrollStopListener scrollStopListener;

    private int lastScrollX;

    private OnScrollListener scrollListener;

    private Runnable scrollStopRunnable;

    public HorizontalScrollViewMonitor(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalScrollViewMonitor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }
    public interface OnScrollListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
    public interface OnScrollStopListener {
        void onScrollStopped();
    }

    public void setOnScrollStopListener(OnScrollStopListener listener) {
        scrollStopListener = listener;
        // A new runnable is built on each call; it reads the scroll stop listener field when it
        // runs, so replacing the listener later takes effect.
        scrollStopRunnable = new Runnable() {
            @Override
            public void run() {
                int currScrollX = getScrollX();
                int offset = lastScrollX - currScrollX;
                // Example: a lift at 300 with next samples 340 and 340 polls once more, then
                // reports the stop.
                if (offset==0){
                    if (scrollStopListener!=null){
                        scrollStopListener.onScrollStopped();
                    }
                }
                else {
                    lastScrollX= getScrollX();
                    postDelayed(scrollStopRunnable, 100);
                }
            }
        };
    }
    private void startScrollStopCheck() {
        lastScrollX = this.getScrollX();
        postDelayed(scrollStopRunnable, 100);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener!=null){
            scrollListener.onScrollChanged(l,t,oldl,oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            // Only a finger lift starts a check; every event still goes to the base class so
            // normal scrolling and fling work.
            case MotionEvent.ACTION_UP:
                if (scrollStopListener!=null){
                    startScrollStopCheck();
                }
              break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void setOnScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }
}
