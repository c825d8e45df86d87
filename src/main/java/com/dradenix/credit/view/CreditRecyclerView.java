/*
 * Coordinates vertical drags between this list and an embedded web view so that one of them
 * handles each move. dispatchTouchEvent chooses a touchState from two checks: whether the web
 * view's top has reached the title view, and whether the web content is scrolled off its top.
 * onInterceptTouchEvent then reads that state to decide whether children get the event. While the
 * web view sits at the title and shows its top, upward finger moves go straight to the web view
 * and other moves scroll the list.
 */
package com.dradenix.credit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.credit.MyCreditAdapter;

public class CreditRecyclerView extends RecyclerView {
    private View titleView;
    private CreditWebView webView;

    private boolean forwarding;
    private MotionEvent downEvent;
    /**
     * Set on each ACTION_DOWN so the saved down event is replayed to the web view once, before the
     * first forwarded move of that gesture.
     */
    private boolean downEventPending = true;
    /**
     * Holds one of the three constants below; it is written in dispatchTouchEvent before super
     * runs, so onInterceptTouchEvent sees the value for the current event.
     */
    private int touchState;
    private static final int touchStateAllChild = 0;
    /**
     * Screen Y of the title view's bottom edge, measured once and cached; 0 means it has not been
     * measured yet.
     */
    private int titleBottom = 0;
    private static final int touchStateNoChild = 2;
    private static final int touchStateSelf = 1;

    private float lastTouchY;

    public CreditRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context.getApplicationContext(), attrs);
        init();
    }

    public CreditRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context.getApplicationContext(), attrs, defStyleAttr);
        init();
    }

    private void init() {
    }

    private boolean isWebViewScrolled() {
        // Counts as scrolled for any status other than 0 (the top), so both the middle and bottom
        // states match.
        return webView == null || webView.getStatus() != 0;
    }

    /**
     * True unless the web view's top lies below the bottom of the title view.
     */
    private boolean isWebViewAtTitle() {
        if (webView == null || titleView == null) {
            return true;
        } else {
            int[] webViewLocation = new int[2];
            ((WebView) webView).getLocationOnScreen(webViewLocation);
            // Only the first measurement is kept, so later moves of the title view do not update
            // this value.
            if (titleBottom == 0) {
                int[] titleViewLocation = new int[2];
                titleView.getLocationOnScreen(titleViewLocation);
                titleBottom = titleViewLocation[1] + titleView.getMeasuredHeight();
            }
            // Example: a title bottom at 300 and a web view top at 420 give false, so the list
            // keeps its normal touch handling.
            if (webViewLocation[1] > titleBottom) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (webView == null) {
            // Fetched lazily from the adapter, which the cast requires to be a MyCreditAdapter; a
            // null result is retried on the next event.
            webView = ((MyCreditAdapter) getAdapter()).getWebView();
        }
        if (webView == null) {
            touchState = touchStateAllChild;
            return super.dispatchTouchEvent(ev);
        }else if(!isWebViewAtTitle()){
            touchState = touchStateAllChild;
            return super.dispatchTouchEvent(ev);
        } else if (isWebViewScrolled()) {
            // Once the web content is scrolled, the list never intercepts, so the web view keeps
            // scrolling itself.
            touchState = touchStateSelf;
            return super.dispatchTouchEvent(ev);
        } else {
            int action = ev.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchY = ev.getY();
                    touchState = touchStateNoChild;
                    // A copy is kept because the incoming event can be recycled after dispatch; it
                    // is replayed if the gesture turns into a web view scroll.
                    downEvent = MotionEvent.obtain(ev);
                    downEventPending = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float y = ev.getY();
                    // A smaller Y means the finger moved up, which asks to scroll the web content
                    // down from its top.
                    if (y < lastTouchY) {
                        lastTouchY = y;
                        touchState = touchStateSelf;
                        if (downEventPending && downEvent != null) {
                            downEventPending = false;
                            webView.dispatchTouchEvent(downEvent);
                        }
                        webView.dispatchTouchEvent(ev);
                        forwarding = true;
                        // Returning true here skips the list's own dispatch, so the list does not
                        // scroll during this move.
                        return true;
                    } else {
                        // For a downward or still finger, the list intercepts the event and
                        // scrolls itself.
                        touchState = touchStateNoChild;
                        lastTouchY = y;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // The UP goes to the web view only if that view was given this gesture, so it
                    // never receives an UP without a DOWN.
                    if (forwarding) {
                        forwarding = false;
                        webView.dispatchTouchEvent(ev);
                    }
                    break;
            }
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        switch (touchState) {
            case touchStateAllChild:
                return super.onInterceptTouchEvent(e);
            // NoChild intercepts every event so the list consumes it, Self never intercepts, and
            // AllChild uses the normal RecyclerView decision.
            case touchStateNoChild:
                return true;
            case touchStateSelf:
                return false;
            default:
                return super.onInterceptTouchEvent(e);
        }
    }

    public CreditWebView getWebView() {
        return webView;
    }

    public void setTitleView(View titleView) {
        this.titleView = titleView;
    }

    public void setWebView(CreditWebView webView) {
        this.webView = webView;
    }
}
