/*
 * RecyclerView for a detail page whose first item holds a FeedDetailWebView, coordinating touch so
 * the web content and the list below it scroll as one. dispatchTouchEvent first finds the web view
 * lazily, then sends clearly horizontal drags straight to it. For vertical gestures it sets
 * interceptState, which onInterceptTouchEvent reads to decide whether the list takes the gesture
 * or leaves it to children. A scroll listener sends the web view to its bottom when a list drag
 * begins, and back to its top when the list settles at its first item after setScrollToTop(true).
 * setIsNormal(true) makes dispatchTouchEvent pass every event straight to the superclass.
 */
package com.dradenix.mjweather.feed.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.mjweather.feed.adapter.ArticleAdapter;
import com.dradenix.mjweather.feed.adapter.DetailAdapter;

/**
 * Feed 详情页的 RecyclerView
 * 需要处理 content 和 评论的滑动
 * <p>
 */
public class FeedDetailRecyclerView extends RecyclerView {
    private FeedDetailWebView webView;
    /**
     * 0 leaves interception to RecyclerView, 1 never intercepts so children such as the web view
     * get the gesture, and 2 always intercepts so the list itself scrolls.
     */
    private int interceptState;
    private View titleView;
    private boolean isNormal = false;
    //用于处理水平滑动
    private float downX;
    private float downY;
    private boolean horizontalScrolling;
    /**
     * Copy of the last ACTION_DOWN, replayed to the web view once a horizontal drag is recognised
     * so the web view sees a down before the moves.
     */
    private MotionEvent downEvent;
    /**
     * Stays true until the saved down has been replayed for the current gesture.
     */
    private boolean downEventPending = true;
    //用于处理竖直滑动
    private float lastTouchY;
    /**
     * Same role as downEvent, but for the vertical hand-off: it is replayed before the first
     * downward move sent to the web view.
     */
    private MotionEvent initialEvent;
    private boolean verticalScrolling;//是否竖直滑动
    private boolean initialEventPending = true;
    /**
     * Set through setScrollToTop and cleared by the scroll listener once it has scrolled the web
     * view to the top.
     */
    private boolean scrollToTop;//是否到头部的标志位

    public FeedDetailRecyclerView(Context context, @Nullable AttributeSet attrs) {
        // Built on the application context rather than the context passed in.
        super(context.getApplicationContext(), attrs);
        initScrollListener();
    }

    public FeedDetailRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context.getApplicationContext(), attrs, defStyleAttr);
        initScrollListener();
    }

    public void setIsNormal(boolean isNormal) {
        this.isNormal = isNormal;
    }

    //处理水平滑动手势
    private int resolveTouchAction(MotionEvent event) {
        // Returns 0 when the event went to the web view and must be consumed; otherwise it returns
        // 3, so the caller goes on to vertical handling.
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_UP: {
                if (horizontalScrolling) {
                    // The web view gets the UP so it can end its own drag, and the list never sees
                    // this UP.
                    horizontalScrolling = false;
                    webView.dispatchTouchEvent(event);
                    return 0;
                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                this.downX = event.getX();
                this.downY = event.getY();
                // obtain makes a copy, since the original event object is recycled after dispatch.
                this.downEvent = MotionEvent.obtain(event);
                this.downEventPending = true;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getX();
                float dy = event.getY();
                float absDeltaX = Math.abs(dx - downX);
                float absDeltaY = Math.abs(dy - downY);
                // downX and downY are updated on every move, so the test compares each step with
                // the previous event, not with the start of the gesture.
                this.downX = dx;
                this.downY = dy;
                // A step counts as horizontal only when its x change exceeds twice the y change
                // plus 20 px. For example, dx 50 with dy 10 passes (50 > 40), but dx 35 with dy 10
                // does not.
                if (absDeltaX > absDeltaY * 2 + 20) {
                    if (downEventPending && downEvent != null) {
                        downEventPending = false;
                        webView.dispatchTouchEvent(downEvent);
                    }
                    webView.dispatchTouchEvent(event);
                    // This flag only affects UP: later moves that fail the test fall through to
                    // vertical handling.
                    horizontalScrolling = true;
                    return 0;
                }
                break;
            }
        }
        return 3;
    }

    /**
     * 监听 RecyclerView 的滑动情况，当RecyclerView 滑动停止的时候，看是否需要滑动 WebView 到底部
     */
    private void initScrollListener() {
        if (isNormal)
            return;
        this.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // When a list drag begins, web loading is stopped and the web view is jumped to
                // its bottom, so list scrolling continues from the end of the web content.
                if (webView != null && newState == SCROLL_STATE_DRAGGING) {
                    if(webView.isLoading) webView.stopLoading();
                    if (webView.getStatus() != FeedDetailWebView.STATUS_BOTTOM) {
                        webView.scrollToBottom();
                    }
                }
                // A pending scroll-to-top request is applied only once the list has settled with
                // its first item visible, and it is then cleared so it runs once.
                if(scrollToTop && webView != null && newState == SCROLL_STATE_IDLE && isFirstItemVisible()){
                    webView.scrollToTop();
                    scrollToTop = false;
                }
            }
        });
    }

    /**
     * 判断详情页的 WebView 还没有被滑到底部
     *
     * @return WebView还没有被滑到底部
     */
    private boolean isWebViewNotAtBottom() {
        // A missing web view counts as not at the bottom.
        return webView == null || webView.getStatus() != FeedDetailWebView.STATUS_BOTTOM;
    }

    /**
     * 判断详情页的 WebView滑动到了 标题的下面
     *
     * @return WebView滑动到了 标题的下面
     */
    private boolean isWebViewBelowTitle() {
        if (webView != null && titleView != null) {
            int[] webViewLocation = new int[2];
            webView.getLocationOnScreen(webViewLocation);
            // Compares the web view's screen y with the title height. For example, a title 120 px
            // tall and a web view top at y 150 give true, while a top pushed above the screen
            // gives false.
            return webViewLocation[1] >= titleView.getMeasuredHeight();
        }
        // Without a web view or a title view, true is assumed.
        return true;
    }

    /**
     * 返回 RecyclerView的第一个 item 是否显示在列表顶部
     *
     * @return 第一个 item 是否显示在列表顶部
     */
    public boolean isFirstItemVisible() {
        // The layout manager must be a LinearLayoutManager for this cast.
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        int first = layoutManager.findFirstVisibleItemPosition();
        // findFirstVisibleItemPosition counts partly visible items, so this is true as soon as any
        // part of item 0 shows.
        return (first == 0);
    }

    /**
     * 自定义实现了 FeedDetailRecyclerView 的滑动
     * 用于处理其它手势交给 {@link #onInterceptTouchEvent(MotionEvent)} 进行拦截处理
     * @param ev event
     * @return 是否消费该 event
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With isNormal set, none of the custom handling below applies.
        if(isNormal) return super.dispatchTouchEvent(ev);
        //用于处理水平滑动
        if (webView == null) {
            // The lazy lookup first tries the first child of item 0, which must be a
            // FeedDetailWebView inside a LinearLayout. Otherwise it asks a DetailAdapter or an
            // ArticleAdapter. webView stays null if item 0 is not laid out and the adapter is
            // neither.
            LinearLayout itemView = (LinearLayout) getLayoutManager().findViewByPosition(0);
            if (itemView != null) {
                webView = (FeedDetailWebView) itemView.getChildAt(0);
            } else {
                Adapter adapter = getAdapter();
                if (adapter instanceof DetailAdapter)
                    webView = ((DetailAdapter) adapter).getWebView();
                else if (adapter instanceof ArticleAdapter) {
                    webView = ((ArticleAdapter) adapter).getWebView();
                }
            }
        }
        int result = resolveTouchAction(ev);

        // 0 means the horizontal path has already delivered the event to the web view, so it is
        // consumed here.
        if (result == 0) {
            return true;
        } else if (result == 1) {
            return false;
        } else if (result == 2) {
            return super.dispatchTouchEvent(ev);
        }

        //处理竖直方向的滑动事件 webView.getStatus() webview 可以滚动 直接派发 ,不可以 交给RecyclerView 本身处理

        //内容很少的情况
        if (webView != null&&webView.getType()==FeedDetailWebView.TYPE_SHORT) {
            // Content that fits the view leaves the web view nothing to scroll, so the list
            // handles vertical movement with default interception.
            interceptState = 0;
            return super.dispatchTouchEvent(ev);
        }
        //WebView 未滑到底部时，按标题区域位置进行滑动处理
        if (isWebViewNotAtBottom()) {
            // While the web view can still scroll, children get the gesture if the web view sits
            // below the title area; otherwise default interception applies.
            interceptState = isWebViewBelowTitle() ? 1 : 0;
            return super.dispatchTouchEvent(ev);
        }
        if (!isWebViewBelowTitle()) {
            //WebView到底后，且标题区域不可见 交给RecyclerView 本身处理
            interceptState = 0;
            return super.dispatchTouchEvent(ev);
        }

        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = ev.getY();
                // A new gesture is intercepted by the list by default. The down is saved in case a
                // downward move follows and hands the gesture to the web view.
                interceptState = 2;
                initialEvent = MotionEvent.obtain(ev);
                initialEventPending = true;
                break;
            case MotionEvent.ACTION_MOVE:
                float currentY = ev.getY();
                // A smaller y than last time means the finger is moving up.
                if (currentY < lastTouchY) {
                    //如果向上滑，交给RecyclerView 本身处理
                    interceptState = 2;
                    lastTouchY = currentY;
                    break;
                }
                lastTouchY = currentY;
                // A downward move goes to the web view: the saved down is replayed once, then each
                // move is sent, and the event is consumed so the list does not see it.
                interceptState = 1;
                if (initialEventPending && initialEvent != null) {
                    initialEventPending = false;
                    webView.dispatchTouchEvent(initialEvent);
                }
                webView.dispatchTouchEvent(ev);
                verticalScrolling = true;
                return true;
            case MotionEvent.ACTION_UP:
                // The UP goes to the web view only if it received moves, and it then also reaches
                // the list through super.
                if (verticalScrolling) {
                    verticalScrolling = false;
                    webView.dispatchTouchEvent(ev);
                }
                break;
            default:
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    public FeedDetailWebView getWebView() {
        return webView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // dispatchTouchEvent runs before interception for the same event, so this reads the state
        // it just set.
        switch (interceptState) {
            case 1:
                return false;
            case 2:
                return true;
            default:
                return super.onInterceptTouchEvent(ev);
        }
    }

    public void setScrollToTop(boolean scrollToTop) {
        this.scrollToTop = scrollToTop;
    }

    /**
     * The title height is the threshold isWebViewBelowTitle compares against.
     */
    public void setTitleView(View titleView) {
        this.titleView = titleView;
    }

    /**
     * Lets callers supply the web view directly, so the lazy lookup in dispatchTouchEvent is
     * skipped.
     */
    public void setWebView(FeedDetailWebView webView) {
        this.webView = webView;
    }
}
