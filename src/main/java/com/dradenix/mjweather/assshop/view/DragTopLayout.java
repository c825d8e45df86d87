package com.dradenix.mjweather.assshop.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import com.dradenix.tool.log.MJLogger;

/**
 * <p>{@link DragTopLayout} is a sliding panel whose content is composed of its children views: one view used as the top view
 * and the other view used as its draggable content.</p>
 *  <p/>
 * <p>Listeners are allowed to track the drag event and the state of its panel.</p>
 */
public class DragTopLayout extends FrameLayout {
    private View topView;
    private View dragContent;
    private ViewDragHelper dragHelper;
    /**
     * panelTop is the content's top edge, which is the top view's bottom. The collapsed position
     * is paddingTop + collapsedOffset, and the expanded position is topHeight.
     */
    private int dragRange, panelTop, collapsedOffset, topHeight;
    private float slideOffset;
    private PanelListener panelListener;
    private boolean interceptEnabled = true;
    /**
     * slideOffset reaches 1.5 only when the content is pulled past topHeight. For example, with
     * collapsedOffset 0 and topHeight 200, that happens at top > 300.
     */
    private float refreshThreshold = 1.5f;
    private boolean refreshTriggered, autoRefresh;
    private boolean topLimited = true;

    public enum PanelState {
        COLLAPSED(0),
        EXPANDED(1),
        SLIDING(2);

        private int asInt;

        PanelState(int asInt) {
            this.asInt = asInt;
        }

        public int toInt() {
            return asInt;
        }

        /**
         * Unknown values restore as EXPANDED.
         */
        static PanelState fromInt(int value) {
            switch (value) {
                case 0:
                    return COLLAPSED;
                case 1:
                    return EXPANDED;
                case 2:
                    return SLIDING;
                default:
                    return EXPANDED;
            }
        }
    }

    /**
     * -1 means no id is set, in which case onFinishInflate uses children 0 and 1.
     */
    private int topViewId = -1;
    private int dragContentViewId = -1;

    private boolean forwardTopTouches = true;
    private boolean downRecorded = false;
    private boolean forwardingToContent = false;
    /**
     * MAX_VALUE means no forwarded down has been recorded, which keeps the "finger moved down"
     * check false.
     */
    private float initialTouchY = Float.MAX_VALUE;
    private PanelState state = PanelState.EXPANDED;


    public DragTopLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragTopLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDragHelper(context);

    }

    private void initDragHelper(Context context) {
        // This is an initial top of 150dp, used until layout reads the top view's real height.
        panelTop = (int) (150 * getDensity(context));

        // This single device gets sensitivity 5; a higher sensitivity shrinks the helper's touch
        // slop.
        if (Build.MODEL.equals("LG-H818") && Build.HOST.equals("LGEACI1R11")) {
            dragHelper = ViewDragHelper.create(this, 5f, dragCallback);
        } else {
            dragHelper = ViewDragHelper.create(this, 1f, dragCallback);
        }

        // collapsedOffset is still 0 here, and the content is not inflated yet, so only the field
        // is set.
        setCollapsedOffset(collapsedOffset);

        setInitialState(true);
    }

    private void setInitialState(boolean expanded) {
        if (expanded) {
            state = PanelState.EXPANDED;
        } else {
            state = PanelState.COLLAPSED;
        }
    }

    /**
     * Makes the content view fill the layout height minus the collapsed offset, once it has been measured.
     */
    private void updateContentHeight() {
        // Waits until the content has been measured, so the first layout is not overridden.
        if (dragContent != null && dragContent.getHeight() != 0) {
            ViewGroup.LayoutParams lp = dragContent.getLayoutParams();
            lp.height = getHeight() - collapsedOffset;
            dragContent.setLayoutParams(lp);
        }
    }

    /**
     * Re-anchors the panel when the height of the top view changes.
     */
    private void updateTopHeight() {
        // When expanded, the panel follows a new top-view height through a posted slide. When
        // collapsed, it stays pinned. While sliding, only topHeight is updated.
        int newHeight = topView.getHeight();
        if (topHeight != newHeight) {
            if (state == PanelState.EXPANDED) {
                panelTop = newHeight;
                settleToTop(newHeight);
            } else if (state == PanelState.COLLAPSED) {
                panelTop = collapsedOffset;
            }
            topHeight = newHeight;
        }
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The whole height is used as the drag range. The helper needs a value above 0 to start
        // vertical drags.
        dragRange = getHeight();
        // Read before updateTopHeight, so in this pass the content stays at the old top until the
        // posted slide moves it.
        int draggingTop = panelTop;
        updateTopHeight();
        updateContentHeight();
        // The top view's bottom follows panelTop, and it is shifted up by the covered amount. With
        // topHeight 200, panelTop 120 and padding 0, it is laid out from -80 to 120.
        topView.layout(left, Math.min(topView.getPaddingTop(), panelTop - topHeight), right, panelTop);
        dragContent.layout(left, draggingTop, right, draggingTop + dragContent.getHeight());
    }

    @Override
    protected void onRestoreInstanceState(Parcelable parcelable) {
        if (!(parcelable instanceof SavedState)) {
            super.onRestoreInstanceState(BaseSavedState.EMPTY_STATE);
            return;
        }
        SavedState ss = (SavedState) parcelable;
        super.onRestoreInstanceState(ss.getSuperState());
        // Reapplied without animation. This needs dragContent, which onFinishInflate sets.
        state = PanelState.fromInt(ss.panelState);
        if (state == PanelState.COLLAPSED)
            collapse(false);
        else expand(false);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        // Only the panel state is kept; positions are recomputed on layout.
        ss.panelState = state.toInt();
        return ss;
    }

    @SuppressLint("ParcelCreator")
    private static class SavedState extends BaseSavedState {
        int panelState;

        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel in) {
            super(in);
            panelState = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(panelState);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    private ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {

        /**
         * Keeps the child's top at or below the collapsed offset and, unless top-limited, at or above the top view's height.
         * @param child the dragged view
         * @param top new position of the child
         * @param dx distance traveled in the x direction since last drag
         * @return new top of child
         */
        @Override
        public int clampViewPositionVertical(View child, int top, int dx) {
            // With topLimited, the default, the only bound is the collapsed position, so the
            // content can be pulled below topHeight. Otherwise it also stops at topHeight.
            if (topLimited) {
                return Math.max(top, getPaddingTop() + collapsedOffset);
            } else {
                return Math.min(topHeight, Math.max(top, getPaddingTop() + collapsedOffset));
            }

        }

        /**
         * @param child object to check
         * @return range of the vertical drag for the given view and not necessarily the actual offset
         * from its 'home' position
         */
        @Override
        public int getViewVerticalDragRange(View child) {
            return dragRange;

        }

        @Override
        public void onViewDragStateChanged(int state) {
            super.onViewDragStateChanged(state);
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
            // The top view is laid out from panelTop, so every move requests a new layout.
            panelTop = top;
            requestLayout();
            updateSlideOffset(panelTop);
            updateState();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
            // With autoRefresh on, the panel always returns to the collapsed position on release.
            if (autoRefresh) {
                dragHelper.settleCapturedViewAt(releasedChild.getLeft(), getPaddingTop() + collapsedOffset);
            } else {
                // Any downward velocity, or a release below topHeight, expands the panel.
                // Otherwise it collapses.
                int top = yvel > 0 || panelTop > topHeight ? getPaddingTop() + topHeight : getPaddingTop() + collapsedOffset;
                dragHelper.settleCapturedViewAt(releasedChild.getLeft(), top);
            }
            postInvalidate();
        }

        @Override
        public boolean tryCaptureView(View view, int i) {
            // A touch on the top view drags the content instead. Returning false keeps the top
            // view itself from being captured.
            if (view == topView && forwardTopTouches)
            // we have a secondary interaction with the drag handle
            {
                dragHelper.captureChildView(dragContent, i);
                return false;
            }
            return view == dragContent;
        }
    };

    @Override
    public void computeScroll() {
        // Advances the settle by one frame and keeps going until it finishes.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private void updateState() {
        // The listener is called on every position change, even when the state is unchanged.
        if (panelTop <= getPaddingTop() + collapsedOffset) {
            state = PanelState.COLLAPSED;
        } else if (panelTop >= topView.getHeight()) {
            state = PanelState.EXPANDED;
        } else {
            state = PanelState.SLIDING;
        }
        if (panelListener != null) panelListener.onStateChanged(state);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The top view and the content must both exist; otherwise onLayout has nothing to place.
        if (getChildCount() < 2)
            throw new RuntimeException("Content view must contains two child views at least.");
        if (topViewId != -1 && dragContentViewId == -1)
            throw new IllegalArgumentException(
                    "You have set \"dtlTopView\" but not \"dtlDragContentView\". Both areaInfo required!");
        if (dragContentViewId != -1 && topViewId == -1)
            throw new IllegalArgumentException(
                    "You have set \"dtlDragContentView\" but not \"dtlTopView\". Both areaInfo required!");
        // Without both ids, child order decides: 0 is the top view and 1 is the content.
        if (dragContentViewId == -1 || topViewId == -1) {
            topView = getChildAt(0);
            dragContent = getChildAt(1);
        } else findViews(this);
    }

    private void findViews(View rootView) {
        topView = rootView.findViewById(topViewId);
        dragContent = rootView.findViewById(dragContentViewId);
        if (topView == null)
            throw new IllegalArgumentException(
                    "\"dtlTopView\" with id = \"@id/" + getResources().getResourceEntryName(topViewId)
                            + "\" has NOT been found. Is a child with that id in this " + getClass().getSimpleName() + "?");
        if (dragContent == null)
            throw new IllegalArgumentException("\"dtlDragContentView\" with id = \"@id/" + getResources().getResourceEntryName(
                    dragContentViewId) + "\" has NOT been found. Is a child with that id in this " + getClass().getSimpleName()
                    + "?");
    }

    private void updateSlideOffset(float top) {
        // With collapsedOffset 0, topHeight 200 and top 100, this gives 0.5. Equal heights make
        // this float division infinite or NaN rather than throwing.
        slideOffset = (top - collapsedOffset) / (float) (topHeight - collapsedOffset);
        // Any panel movement ends forwarding to the content.
        if (forwardingToContent) {
            resetTouchState();
        }
        if (panelListener != null) {
            panelListener.onSlide(slideOffset);
            // onRefresh fires only while refreshTriggered is false. It is rearmed once the panel
            // is back at or above the expanded position.
            if (slideOffset > refreshThreshold && !refreshTriggered) {
                refreshTriggered = true;
                panelListener.onRefresh();
            } else if (slideOffset <= 1) {
                refreshTriggered = false;
            }
        }
    }

    /**
     * @return current density of the phone
     */
    private float getDensity(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.density;
    }

    private void settleToTop(final int top) {
        // Posted so that the slide starts after the current layout pass.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                dragHelper.smoothSlideViewTo(dragContent, getPaddingLeft(), top);
                postInvalidate();
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        /*
         * 这里捕获一次异常，防止ViewDragHelper，NPE触发的crash。
         */

        try {
            // When interception is disabled, the children receive every touch.
            return interceptEnabled && dragHelper.shouldInterceptTouchEvent(event);
        } catch (Exception e) {
            MJLogger.e("DragTopLayout", e);
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        /*
         * In the case where a single drag takes the panel to a collapsed position, a second drag starting inside
         * the layout will slide the {@link DragTopLayout} scrolling the children using ViewDragHelper.
         * In this case we want to disable this behaviour of ViewDragHelper.
         */

        int action = MotionEventCompat.getActionMasked(event);

        // While forwarding, the helper sees no events, so the panel stays put.
        if (!forwardingToContent) {
            try {
                // processing the event may throw when the content view is dragged to the parent a second time
                dragHelper.processTouchEvent(event);
            } catch (Exception e) {
                MJLogger.e("DragTopLayout", e);
            }
        }
        // slideOffset 0 means the panel is fully collapsed. Further moves scroll the content, and
        // the first forwarded event is rewritten as a DOWN so the content starts a new gesture.
        if (action == MotionEvent.ACTION_MOVE && slideOffset == 0) {
            // the transition from dragging top view to dragging content view -> touches were forwarded to the top view till
            // now
            forwardingToContent = true;
            if (!downRecorded) {
                initialTouchY = event.getY();
                event.setAction(MotionEvent.ACTION_DOWN);
                downRecorded = true;
            }
            dragContent.dispatchTouchEvent(event);
        }
        // The finger went back below its start point, so forwarding stops and the panel can be
        // dragged again.
        if (forwardingToContent && initialTouchY < event.getY()) {
            resetTouchState();
        }
        // UP or CANCEL also goes to the content, so its gesture ends too.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            resetTouchState();
            dragContent.dispatchTouchEvent(event);
        }
        // Always consumed, so this layout keeps receiving the rest of the gesture.
        return true;
    }


    private void settleTo(boolean smoothSlide, int top) {
        // Set first so that, without animation, the next layout places the content directly at
        // top.
        panelTop = top;
        if (smoothSlide) {
            dragHelper.smoothSlideViewTo(dragContent, getPaddingLeft(), panelTop);
            postInvalidate();
        } else requestLayout();
    }

    private void resetTouchState() {
        downRecorded = false;
        forwardingToContent = false;
        initialTouchY = Float.MAX_VALUE;
    }

    /**
     * Expand the child view to the full range of anchor point
     */
    public void expand(boolean smoothSlide) {
        // Before the content is measured, only the state and the listener are updated.
        // updateTopHeight positions the panel from that state later.
        if (dragContent.getHeight() == 0) {
            state = PanelState.EXPANDED;
            if (panelListener != null) panelListener.onSlide(1.0f);
        } else settleTo(smoothSlide, topHeight);
    }

    public void collapse(boolean smoothSlide) {
        if (dragContent.getHeight() == 0) {
            state = PanelState.COLLAPSED;
            if (panelListener != null) panelListener.onSlide(0.0f);
        } else settleTo(smoothSlide, getPaddingTop() + collapsedOffset);
    }

    /**
     * When set, a released panel always settles back to the collapsed position.
     *
     * @param refresh whether the panel settles collapsed on release
     */
    public void setAutoRefresh(boolean refresh) {
        autoRefresh = refresh;
    }

    /**
     * The content fills the height minus this offset, so its height is recomputed.
     */
    public DragTopLayout setCollapsedOffset(int offset) {
        collapsedOffset = offset;
        updateContentHeight();
        return this;
    }

    /**
     * @param limited If top drag limited or not.
     * @return top layout.
     */
    public DragTopLayout setTopLimited(boolean limited) {
        topLimited = limited;
        return this;
    }


    /**
     * @return current state of the panel.
     */
    public PanelState getState() {
        return state;
    }

    public DragTopLayout setInterceptEnabled(boolean enabled) {
        interceptEnabled = enabled;
        return this;
    }

    public DragTopLayout setPanelListener(PanelListener listener) {
        panelListener = listener;
        return this;
    }

    public interface PanelListener {
        /**
         * Called when panel is sliding.
         *
         * @param slideOffset 0 stands for collapsed, 1 stands for expanded.
         */
        void onSlide(float slideOffset);

        /**
         * Called when a panel's state changes.
         *
         * @param state current state of the panel
         */
        void onStateChanged(PanelState state);

        /**
         * Called once when the slide offset passes the refresh threshold.
         */
        void onRefresh();
    }
}
