/*
 * Wraps a content view in a pull-down refresh gesture. A header is inflated in the constructor and
 * becomes child 0. It sits just above the first content child, and both are shifted down by
 * pullOffset. The touch handlers turn finger travel into pullOffset and a status (idle, pulling,
 * release-to-refresh, refreshing), and updateHeader and onLayout place the views from those two
 * values. The inner Flinger animates pullOffset back to 0 or to the header height frame by frame.
 * A refresh starts from a released pull or from startRefresh, calls the listener, and ends when
 * finishRefresh is called, which records the time shown on the next pull.
 */
package com.dradenix.pulltorefresh;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.tool.DateFormatTool;
import com.dradenix.tool.DeviceTool;
import com.dradenix.widget.R;

import java.util.Date;
import java.util.Random;

public class PullToFreshContainer extends FrameLayout implements PullRefresher {
    /**
     * Static, so the last update text written by any instance is shared by all of them;
     * getProgressView, setUpdateDate and finishRefresh write it, and updateHeader reads it when
     * building the pull text.
     */
    public static String updateDateText;
    /**
     * 为true时，RecyclerView的首个可见项必须为0才算滑动到顶
     */
    private boolean feedDetail;
    /**
     * 刷新监听
     */
    private OnContainerRefreshListener refreshListener;
    /**
     * 显示刷新时的视图
     */
    private View progressView;
    /**
     * 划动容器对象
     */
    private Flinger flinger;
    /**
     * 刷新头部的高度
     */
    private int headerHeight = 0;
    /**
     * 划动状态：0 空闲，1 下拉刷新，2 释放刷新，3 刷新中
     */
    private int status = 0;
    /**
     * 标示是否需要测量刷新头部
     */
    private boolean needsMeasure = true;
    /**
     * 是否正在处理拖动触摸
     */
    boolean refreshing = false;
    /**
     * 刷新头部下拉文字
     */
    private String pullText;
    /**
     * 刷新头部需要显示的文字ID
     */
    private int refreshTextId = R.string.loading;
    /**
     * 上次触摸的Y坐标
     */
    private float lastTouchY;
    /**
     * 当前下拉的偏移量
     */
    private int pullOffset;
    /**
     * 最小滑动偏移
     */
    private int touchSlop = 0;
    /**
     * 是否显示最上面下拉刷新的文字
     */
    private boolean showHeaderText = true;
    /**
     * 是否取消下拉刷新
     */
    private boolean cancelPullToRefresh = false;
    /**
     * 是否能滚动
     */
    private boolean canScroll = true;
    /**
     * 显示下拉文字的控件
     */
    private TextView infoText;
    /**
     * 刷新头部控件
     */
    private View refreshHeader;
    /**
     * 记录上次刷新时间
     */
    private Date updateDate;
    /**
     * 太阳动画
     */
    private SunLoadImageView sunView;
    /**
     * 云朵动画
     */
    private CloudLoadImageView cloudView;

    public PullToFreshContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Animates pullOffset by a fixed distance: a Scroller runs on the X axis from 0 to -distance,
     * and each frame subtracts the step since the last frame, so pullOffset drops by exactly that
     * distance in total. For example, with pullOffset 300 and startFling(180, 600), pullOffset
     * ends at 120.
     */
    private class Flinger implements Runnable {
        private final Scroller scroller;
        /**
         * Scroller X value already applied on the previous frame; startFling resets it to 0 so the
         * first step is measured from the scroll start.
         */
        private int lastScrollX;

        Flinger() {
            scroller = new Scroller(getContext());
        }

        private void cancelFling() {
            removeCallbacks(this);
        }

        public void startFling(int distance, int duration) {
            // Removes a pending frame so two flings never step pullOffset at the same time.
            cancelFling();
            lastScrollX = 0;
            scroller.startScroll(0, 0, -distance, 0, duration);
            post(this);
        }

        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                // The scroller moves toward negative X, so lastScrollX - currX is the amount to
                // remove on this frame; it is negative when distance was negative, which makes
                // pullOffset grow instead.
                pullOffset -= lastScrollX - scroller.getCurrX();
                lastScrollX = scroller.getCurrX();
                // Reposts itself each frame until the scroller finishes; updateHeader still runs
                // on the last pass so the final offset is applied.
                postOnAnimation(this);
            }
            updateHeader();
        }
    }

    public PullToFreshContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void finishWithDate(String updateTime) {
        setUpdateDate(updateTime);
        // Status is set to idle right after the fling is posted, so the fling's frames see idle in
        // updateHeader and hide the header once pullOffset reaches 0.
        animateHeaderToTop();
        status = 0;
    }

    private void initViews(Context context) {
        // Inflated without a parent and measured once here, so headerHeight is known before any
        // layout pass; it is added in the constructor, before any inflated content children, which
        // makes it child 0 and the content child 1 as the rest of the class expects.
        refreshHeader = LayoutInflater.from(getContext()).inflate(R.layout.view_pull_to_refresh_header,
                null);

        infoText = (TextView) refreshHeader.findViewById(R.id.pull_to_refresh_text);
        sunView = (SunLoadImageView) refreshHeader.findViewById(R.id.pull_to_refresh_sun);
        cloudView = (CloudLoadImageView) refreshHeader.findViewById(R.id.pull_to_refresh_cloud);
        if (needsMeasure) {
            measureHeader(refreshHeader);
            headerHeight = refreshHeader.getMeasuredHeight();
            needsMeasure = false;
        }
        addView(refreshHeader, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        flinger = new Flinger();

        // Moves shorter than this distance are not treated as a pull in onInterceptTouchEvent.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 判断视图是否滑动到顶
     *
     * @param view 要检查的视图
     * @return true:说明滑动到顶
     */
    private boolean isViewAtTop(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view;
            int len = parent.getChildCount();
            for (int i = 0; i < len; i++) {
                View child = parent.getChildAt(i);
                // Any child scrolled away from its origin means the content is not at the top.
                if (child.getScrollY() != 0) {
                    return false;
                }

                if (child instanceof AdapterView) {
                    AdapterView<?> adapterView = (AdapterView<?>) child;
                    if (adapterView.getFirstVisiblePosition() != 0) {
                        return false;
                    }

                    if (adapterView.getChildCount() > 0) {
                        int top = adapterView.getChildAt(0).getTop();
                        // The first row counts as at the top when its top is 0 or equals a
                        // non-zero top padding; for example, with padding 16 a top of 16 passes
                        // but 8 fails.
                        if (top != 0 && (adapterView.getPaddingTop() == 0 || top != adapterView.getPaddingTop())) {
                            return false;
                        }
                    }
                }
                if (child instanceof RecyclerView) {
                    RecyclerView recyclerView = ((RecyclerView) child);
                    int childCount = recyclerView.getChildCount();
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    // With feedDetail set, a LinearLayoutManager must also report item 0 as the
                    // first visible item, not just a first child that reaches the top.
                    if (feedDetail && layoutManager instanceof LinearLayoutManager) {
                        LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
                        if (llm.findFirstVisibleItemPosition() != 0) {
                            return false;
                        }
                    }
                    // An empty RecyclerView counts as at the top, and this returns at once, so
                    // later siblings are not checked.
                    if (childCount < 1) {
                        return true;
                    }
                    View firstChild = recyclerView.getChildAt(0);
                    if (!isViewAtTop(firstChild)) {
                        return false;
                    } else if (firstChild.getTop() < 0) {
                        return false;
                    }
                    return true;
                }
                if (!isViewAtTop(child)) {
                    return false;
                }
            }
            return true;
        }
        // A view that is not a ViewGroup is at the top when it has no vertical scroll.
        return view.getScrollY() != 0 ? false : true;
    }

    /**
     * 测量刷新头部的大小
     *
     * @param view 刷新头部的view对象。
     */
    private void measureHeader(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }

        // Width is measured against an unspecified parent size; height is exact when the layout
        // params give a positive size, otherwise unspecified so the header reports its natural
        // height, which becomes headerHeight.
        int width = ViewGroup.getChildMeasureSpec(0, 0, params.width);
        int height = params.height;

        if (height > 0) {
            height = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
        } else {
            height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        view.measure(width, height);
    }

    /**
     * 在两个动画中随机取一个
     *
     * @return
     */
    private View getProgressView() {
        View ivLoading;
        Random random = new Random();
        // When pull to refresh is cancelled, a new detached View is returned, so visibility
        // changes on it show nothing on screen.
        if (cancelPullToRefresh) {
            ivLoading = new View(getContext());
        } else {
            ivLoading = sunView;
            // Refreshes the shared update text from updateDate: time only if it is today,
            // month-day and time otherwise.
            if (updateDate != null) {
                if (DateFormatTool.isToday(updateDate)) {
                    updateDateText = DateFormatTool.formatDate(updateDate, "HH:mm");
                } else {
                    updateDateText = DateFormatTool.formatDate(updateDate, "MM-dd HH:mm");
                }
            }

            // Both animations are hidden and one is chosen with equal chance; the callers make the
            // chosen one visible when a pull or a refresh starts.
            sunView.setVisibility(GONE);
            cloudView.setVisibility(GONE);
            switch (random.nextInt(2)) {
                case 0:
                    ivLoading = sunView;
                    break;
                case 1:

                    ivLoading = cloudView;
                    break;
            }
        }

        return ivLoading;
    }

    /**
     * 将刷新头部动画到最顶
     */
    private void animateHeaderToTop() {
        // Flings by the whole pullOffset so it ends at 0; SunLoadImageView's clearAnimation stops
        // its rotation.
        flinger.startFling(pullOffset, 600);
        if (progressView != null) {
            progressView.clearAnimation();
        }
    }

    /**
     * 动画到刷新头部
     */
    private void animateHeaderToRefresh() {
        // Flings by the excess over the header height so pullOffset ends at headerHeight and the
        // header stays fully shown while refreshing. For example, pullOffset 50 with headerHeight
        // 120 gives -70, and the offset grows to 120.
        flinger.startFling(pullOffset - headerHeight, 600);
    }

    /**
     * 设置更新时间
     *
     * @param updatedTime
     */
    private void setUpdateDate(String updatedTime) {
        // A null time leaves the shared text unchanged.
        if (updatedTime == null) {
            return;
        }
        updateDateText = updatedTime;
    }

    @Override
    public void addView(View child) {
        super.addView(child);
    }

    @Override
    public void addView(View child, int index) {
        super.addView(child, index);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
    }

    /**
     * 进入刷新状态
     */
    @Override
    public void startRefresh() {
        // Starts a refresh from code. It picks a progress view, jumps to the refreshing status and
        // opens the header to its full height, then starts the animation and calls the listener.
        progressView = getProgressView();
        status = 3;
        animateHeaderToRefresh();
        notifyRefreshListener();
    }

    /**
     * 进入刷新状态
     */
    public void startRefreshAnimation() {
        // Same as startRefresh but without calling the refresh listener, so only the animation is
        // shown.
        progressView = getProgressView();
        status = 3;
        animateHeaderToRefresh();

        if (cancelPullToRefresh) {
            return;
        }
        // SunLoadImageView's override ignores the argument and only starts its own rotation.
        progressView.startAnimation(null);
    }

    /**
     * 返回infoText
     *
     * @return infoText
     */
    public TextView getInfoView() {
        return infoText;
    }

    /**
     * 返回RefreshHeader
     *
     * @return RefreshHeader
     */
    public View getRefreshHeader() {
        return refreshHeader;
    }

    /**
     * 返回划动状态
     *
     * @return 划动状态
     */
    public int getStatus() {
        return status;
    }

    /**
     * 结束刷新
     */
    @Override
    public void finishRefresh() {
        // Stores now as the last update and shows it as month-day and time; getProgressView
        // reformats the same date as time only while it is still today.
        updateDate = new Date();
        finishWithDate(DateFormatTool.formatDate(updateDate, "MM-dd HH:mm"));
    }

    public void updateHeader() {
        // Repaints the header for the current status and moves header and content to match
        // pullOffset; it runs on each drag step and on each Flinger frame.
        final View header = getChildAt(0);
        final View container = getChildAt(1);
        if (header == null)
            return;
        switch (status) {
            case 0:
                // Idle hides the header only once the fling has brought pullOffset back to 0, so
                // it stays visible while sliding up.
                if (pullOffset == 0 && header.getVisibility() == VISIBLE) {
                    header.setVisibility(INVISIBLE);
                }
                break;
            case 1:
                header.setVisibility(VISIBLE);
                if (cancelPullToRefresh) {
                    infoText.setText("");
                } else {
                    if (showHeaderText) {
                        // Within this case the status is 1, so the pull text is used: the custom
                        // pullText if set, else the last update time, else the default prompt.
                        if (status == 1) {

                            if (TextUtils.isEmpty(pullText)) {
                                if (updateDateText != null) {
                                    infoText.setText(DeviceTool.getString(R.string.updated) + updateDateText);
                                } else {
                                    infoText.setText(R.string.refresh_pull_down);
                                }
                            } else {
                                infoText.setText(pullText);
                            }
                        } else {
                            infoText.setText(R.string.life_release_refresh);
                        }
                    }

                    if (!showHeaderText) {
                        sunView.setVisibility(GONE);
                        cloudView.setVisibility(GONE);
                    }
                }

                break;
            case 2:
                header.setVisibility(VISIBLE);
                if (cancelPullToRefresh) {
                    infoText.setText("");
                } else {
                    if (showHeaderText) {
                        // Here the status is 2, so this check fails and the release-to-refresh
                        // text is shown.
                        if (status == 1) {

                            if (TextUtils.isEmpty(pullText)) {
                                if (updateDateText != null) {
                                    infoText.setText(DeviceTool.getString(R.string.updated) + updateDateText);
                                } else {
                                    infoText.setText(R.string.refresh_pull_down);
                                }
                            } else {
                                infoText.setText(pullText);
                            }
                        } else {
                            infoText.setText(R.string.life_release_refresh);
                        }
                    }

                    if (!showHeaderText) {
                        sunView.setVisibility(GONE);
                        cloudView.setVisibility(GONE);
                    }
                }
                break;
            case 3:
                header.setVisibility(VISIBLE);
                // progressView is assigned by startRefresh, startRefreshAnimation or the touch
                // handlers before status becomes 3.
                progressView.setVisibility(VISIBLE);
                infoText.setText(refreshTextId);
                break;
        }
        if (header.getVisibility() == VISIBLE) {
            // Offsets are relative, so the current top is subtracted. This puts the header's top
            // at pullOffset - headerHeight and the content's top at pullOffset, the same positions
            // onLayout uses.
            header.offsetTopAndBottom(pullOffset - header.getTop() - headerHeight);
            if (container != null) {
                container.offsetTopAndBottom(pullOffset - container.getTop());
            }
        } else {
            if (container != null) {
                // While the header is hidden, a layout pass lets onLayout place the content at
                // pullOffset.
                container.requestLayout();
            }
        }

        invalidate();
    }

    /**
     * 通知监听类开始刷新操作
     */
    public void notifyRefreshListener() {
        // With pull to refresh cancelled, neither the animation nor the listener runs.
        if (cancelPullToRefresh) {
            return;
        }
        progressView.startAnimation(null);
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!canScroll) {
            return false;
        }

        // Once a pull has begun, every following event is taken, so onTouchEvent handles the rest
        // of the gesture.
        if (refreshing) {
            return refreshing;
        }

        View container = getChildAt(1);
        if (container == null) {
            return false;
        }
        float eventY = event.getY();
        int action = event.getAction();
        // A new progress view is chosen on each touch down unless a refresh is running, so a
        // running animation keeps its view.
        if (action == MotionEvent.ACTION_DOWN && status != 3) {
            progressView = getProgressView();
        } else if (action == MotionEvent.ACTION_MOVE) {
            // This early return and the ones below skip the lastTouchY update, so finger travel
            // keeps adding up from the last recorded point until it passes touchSlop.
            if ((int) Math.abs(eventY - lastTouchY) < touchSlop) {
                return false;
            }
            // Finger travel is divided by 1.7 to add resistance; for example, 170 px down from a
            // content top of 0 gives a height of 100.
            float scrollN = (eventY - lastTouchY) / 1.7f;
            float height = container.getTop() + scrollN;

            // While refreshing, moves are left to the child view.
            if (status == 3) {
                return false;
            }

            // From idle, a pull only begins when the content and its nested children are all at
            // their top.
            if (status == 0) {
                if (container.getScrollY() != 0) {
                    return false;
                } else if (container instanceof RecyclerView && container.canScrollVertically(-1)) {
                    return false;
                } else if (container instanceof AdapterView<?>) {
                    AdapterView<?> adapter = (AdapterView<?>) container;
                    if (adapter.getFirstVisiblePosition() != 0) {
                        return false;
                    } else if (adapter.getChildCount() > 0 && adapter.getChildAt(0).getTop() != 0) {
                        return false;
                    }
                }
                if (!isViewAtTop(container)) {
                    return false;
                }

            }
            // With headerHeight 120, a height of 100 starts a pull in status 1 and 150 starts it
            // already past the release point in status 2. A height of exactly 0 or 120, or any
            // upward travel, starts nothing.
            if (height > 0 && height < headerHeight) {
                progressView.setVisibility(VISIBLE);
                status = 1;
                refreshing = true;
                pullOffset = (int) height;
                updateHeader();
            } else if (height > headerHeight) {
                progressView.setVisibility(VISIBLE);
                status = 2;
                refreshing = true;
                pullOffset = (int) height;
                updateHeader();
            }

        }
        lastTouchY = eventY;
        return refreshing;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final View header = getChildAt(0);
        final View container = getChildAt(1);
        if (header != null) {
            // Both children are placed from pullOffset alone: the header fills the headerHeight
            // band just above the content's top edge, so at pullOffset 0 it lies entirely above
            // the container's top.
            header.layout(0, -headerHeight + pullOffset, getMeasuredWidth(), pullOffset);
        }
        if (container != null) {
            container.layout(0, pullOffset, getMeasuredWidth(), getMeasuredHeight() + pullOffset);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canScroll) {
            return false;
        }

        int action = event.getAction();
        boolean ret = false;
        View container = getChildAt(1);
        float eventY = event.getY();
        if (container == null) {
            return ret;
        }
        // Returning true on touch down keeps the rest of the gesture coming to this view even when
        // onInterceptTouchEvent did not take it.
        if (action == MotionEvent.ACTION_DOWN) {
            progressView = getProgressView();
            progressView.setVisibility(VISIBLE);
            ret = true;
            refreshing = true;
            return ret;
        } else if (action == MotionEvent.ACTION_MOVE) {

            float scrollN = (eventY - lastTouchY) / 1.7f;

            // Moves are relative to the content's current top, scaled by the same 1.7 resistance
            // as in onInterceptTouchEvent.
            pullOffset = (int) (container.getTop() + scrollN);
            if (status != 3) {
                if (pullOffset > 0 && pullOffset < headerHeight) {
                    status = 1;
                } else if (pullOffset > headerHeight) {
                    status = 2;
                } else if (pullOffset == headerHeight) {
                } else {
                    pullOffset = 0;
                    status = 0;
                }
            } else if (status == 3) {

                // While refreshing, the header can be dragged further down but not above the top,
                // and the status stays 3.
                if (pullOffset < 0) {
                    pullOffset = 0;
                }
            }
            updateHeader();
        } else if (action == MotionEvent.ACTION_CANCEL) {
            // A cancelled gesture settles back to the header height if refreshing, or to the top
            // otherwise.
            if (status == 3) {
                animateHeaderToRefresh();
            } else {
                animateHeaderToTop();
                status = 0;
            }
            ret = false;
            refreshing = ret;
        } else if (action == MotionEvent.ACTION_UP) {
            // Forcing idle here means that, with pull to refresh cancelled, a release always
            // slides back without a refresh.
            if (cancelPullToRefresh) {
                status = 0;
            }

            // Releasing past the header height starts a refresh: the header settles at full height
            // and the listener is called once.
            if (container.getTop() > 0 && status == 2) {
                status = 3;
                animateHeaderToRefresh();
                notifyRefreshListener();
            } else if (status != 3) {
                animateHeaderToTop();
                status = 0;
            } else {
                // A release during a refresh brings the header back to its full height.
                animateHeaderToRefresh();
            }
            ret = refreshing = false;
        }
        lastTouchY = eventY;
        // Every event is consumed so the gesture stays with this container.
        return true;
    }

    //////////////////////////////////set and get 方法////////////////////////////////////
    public void setCanScroll(boolean canScroll) {
        // When false, both touch methods return false and events pass to the child.
        this.canScroll = canScroll;
    }

    public void setCancelPullToRefresh(boolean cancelPullToRefresh) {
        // When true, the pull text is blank, a release never refreshes and notifyRefreshListener
        // does nothing.
        this.cancelPullToRefresh = cancelPullToRefresh;
    }

    public void setFeedDetail(boolean feedDetail) {
        this.feedDetail = feedDetail;
    }


    public void setOnRefreshListener(OnContainerRefreshListener listener) {
        refreshListener = listener;
    }

    public void setPullToRefreshText(String refreshText) {
        // An empty or null text falls back to the update time or the default prompt.
        pullText = refreshText;
    }

    public void setRefreshTextID(int refreshTextID) {
        // Resource id of the text shown while the status is 3.
        this.refreshTextId = refreshTextID;
    }

    public void setShowHeaderText(boolean showHeaderText) {
        // When false, the header text is left as it was and both animations are hidden while
        // pulling.
        this.showHeaderText = showHeaderText;
    }

    public void setTextColor(int color) {
        infoText.setTextColor(color);
    }
}
