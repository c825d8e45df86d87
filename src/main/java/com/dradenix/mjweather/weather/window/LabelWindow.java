/*
 * Hosts label views over an avatar as a full-width strip whose height is fixed to the avatar
 * height. Each labelled child is laid against the right edge at a vertical offset chosen by the
 * child's LABEL_POSITION tag. Calls that change visibility, children or parent run directly on the
 * main thread; from any other thread they are posted as messages to ViewHandler, which replays
 * them on the main looper. setWindowData stores the data and its show type. setEventType and
 * setEventValue supply the fields that trackShow reports when showWithState makes the window
 * visible.
 */
package com.dradenix.mjweather.weather.window;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dradenix.http.show.IWindowData;
import com.dradenix.mjweather.weather.avatar.BaseAvatar;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.statistics.EventParams;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;

import java.lang.ref.SoftReference;

public class LabelWindow extends RelativeLayout implements IWindow, IWindowEvent {

    /**
     * Pixel height added to every LABEL_POSITION bottom margin, computed once at class
     * initialisation from avatarScale and truncated by the int cast.
     */
    static final private int windowHeight = (int) (44 * BaseAvatar.avatarScale);

    protected IWindowData windowData;

    protected int eventType;

    /**
     * Sent as the event value by trackShow, and empty until setEventValue is called.
     */
    protected String eventValue = "";

    private ViewHandler handler;

    private IWindow.SHOW_TYPE showType;

    public LabelWindow(Context context) {
        super(context);
        init();
    }

    public LabelWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LabelWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Also recomputes showType, so getShowType reflects the new data at once.
     */
    public void setWindowData(IWindowData windowData) {
        this.windowData = windowData;
        updateShowType();

    }

    /**
     * Moves this view under parent. Nothing changes when it is already that parent's child, and it
     * is first detached from any other parent because addView refuses a view that already has one.
     * Exceptions are logged rather than thrown. Must run on the main thread, which attachTo
     * ensures.
     */
    private void attachToParent(ViewGroup parent) {
        try {
            if (this.getParent() == null) {
                parent.addView(this);
            } else if (this.getParent() != parent) {
                ((ViewGroup) this.getParent()).removeView(this);
                parent.addView(this);
            }
        } catch (Exception e) {
            MJLogger.e("LabelWindow", e);
        }
    }

    /**
     * Shared by every constructor: the window starts hidden, spans its parent's width, defaults to
     * the AUTO show type and gets its main-thread handler.
     */
    private void init() {
        setVisibility(View.GONE);
        if (getLayoutParams() == null) {
            ViewGroup.LayoutParams typeParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            setLayoutParams(typeParams);
        } else {
            getLayoutParams().width = LayoutParams.MATCH_PARENT;
        }
        this.showType = IWindow.SHOW_TYPE.AUTO;
        this.handler = new ViewHandler(this);
    }

    private boolean isOnMainThread() {
        // A thread without a Looper yields null here, so it counts as off the main thread.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Gives ViewHandler, a separate class, a way to reach the base removeAllViews, which it cannot
     * call through super; calling the override from there would only repeat the thread check.
     */
    private void removeAllChildViews() {
        super.removeAllViews();
    }

    private void updateShowType() {
        // Show type 1 selects MANUAL; any other value, or no data, selects AUTO.
        if (windowData != null && windowData.getShowType() == 1) {
            this.showType = IWindow.SHOW_TYPE.MANUAL;
        } else {
            this.showType = IWindow.SHOW_TYPE.AUTO;
        }
    }

    @Override
    public void hide() {
        if (isOnMainThread()) {
            setVisibility(View.GONE);
        } else {
            handler.sendEmptyMessage(ViewHandler.MSG_WHAT_HIDE);
        }
    }

    @Override
    public void addView(View view) {
        if (isOnMainThread()) {
            super.addView(view);
        } else {
            // Off the main thread the view travels in msg.obj. The handler then calls addView
            // again on the main thread, where it takes the direct branch.
            Message msg = handler.obtainMessage(ViewHandler.MSG_WHAT_ADD_VIEW);
            msg.obj = view;
            msg.sendToTarget();
        }
    }


    @Override
    public void showWithState(boolean hasAbnormal, boolean hasAqi) {
        showNow();
        // AQI wins over abnormal: hasAqi gives 2 whatever hasAbnormal is, hasAbnormal alone gives
        // 1, and neither gives 0.
        int type = 0;
        if (hasAqi) {
            type = 2;
        } else if (hasAbnormal) {
            type = 1;
        }
        trackShow(type);
    }

    public void attachTo(ViewGroup parent) {
        if (isOnMainThread()) {
            attachToParent(parent);
        } else {
            Message msg = handler.obtainMessage(ViewHandler.MSG_WHAT_ATTACH_TO);
            msg.obj = parent;
            msg.sendToTarget();
        }
    }

    @Override
    public boolean isAttached() {
        return getParent() != null;
    }

    @Override
    public SHOW_TYPE getShowType() {
        return showType;
    }

    protected void trackShow(int type) {
        // The window id is reported as -1 when no window data has been set.
        EventManager.getInstance().onEvent(EVENT_TAG.AVATAR_WINDOWS_SHOW, eventValue, EventParams.getProperty(eventType, windowData == null ? -1 : windowData.getId(), type));
    }

    public void showNow() {
        if (isOnMainThread()) {
            setVisibility(View.VISIBLE);
        } else {
            handler.sendEmptyMessage(ViewHandler.MSG_WHAT_SHOW);
        }
    }

    @Override
    protected void onLayout(boolean arg0, int arg1, int arg2, int arg3, int arg4) {
        // Only visible children tagged with an ILabel are placed here; the others are skipped and
        // keep whatever bounds they had. Every placed child is right-aligned.
        final int childCount = this.getChildCount();
        final int worldWidth = getMeasuredWidth();
        final int worldHeight = getMeasuredHeight();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            if (childView.getVisibility() == View.GONE)
                continue;
            if (childView.getTag() == null || !(childView.getTag() instanceof ILabel))
                continue;
            final ILabel labelInfo = (ILabel) childView.getTag();
            final int measureWidth = childView.getMeasuredWidth();
            final int measureHeight = childView.getMeasuredHeight();
            switch (labelInfo.getPosition()) {
                case MIDDLE:
                    int aheight = BaseAvatar.avatarHeight;
                    // MIDDLE centres the child in the height minus a fifth of avatarHeight, which
                    // lifts it by a tenth of avatarHeight. With worldHeight 400, measureHeight 40
                    // and avatarHeight 400, top is (400-40-80)/2=140 and bottom is
                    // (40+400-80)/2=180.
                    childView.layout(worldWidth - measureWidth, (worldHeight - measureHeight - (int) (aheight * 0.2)) / 2, worldWidth, (measureHeight + worldHeight - (int) (aheight * 0.2)) / 2);
                    continue;
                default:

                    // Other positions inset the child by mMarginRight and put its vertical centre
                    // at worldHeight minus mMarginBottom minus a fifth of avatarHeight; the
                    // division applies to measureHeight only. With worldHeight 400, measureHeight
                    // 40, mMarginBottom 200 and avatarHeight 400, top is 400-20-200-80=100 and
                    // bottom is 140.
                    childView.layout(worldWidth - measureWidth - labelInfo.getPosition().mMarginRight, worldHeight - measureHeight
                            / 2 - labelInfo.getPosition().mMarginBottom - (int) (BaseAvatar.avatarHeight * 0.2),
                            worldWidth - labelInfo.getPosition().mMarginRight, measureHeight + worldHeight - measureHeight
                            / 2 - labelInfo.getPosition().mMarginBottom - (int) (BaseAvatar.avatarHeight * 0.2));
            }

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to exactly avatarHeight whatever the parent asks, while the width spec
        // passes through unchanged.
        int wid = MeasureSpec.makeMeasureSpec(BaseAvatar.avatarHeight,
                MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, wid);
    }

    @Override
    public long getShowTime() {
        return 0;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void removeAllViews() {
        if (isOnMainThread()) {
            removeAllChildViews();
        } else {
            handler.sendEmptyMessage(ViewHandler.MSG_WHAT_REMOVE_ALL_VIEW);
        }
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public void setEventValue(String eventValue) {
        this.eventValue = eventValue;
    }

    @Override
    public void stop() {
        if (isOnMainThread()) {
            setVisibility(View.GONE);
        } else {
            handler.sendEmptyMessage(ViewHandler.MSG_WHAT_STOP);
        }
    }

    /**
     * Vertical anchor for a label, held as pixel margins that each constant computes once when the
     * enum is first used. The right margin is 0 dp for every constant.
     */
    public enum LABEL_POSITION {
        //适配小屏手机
        HEAD(130, 0),
        UPPER(90, 0),
        SPECIAL_LABEL(60, 0),
        HAND(52, 0),
        LOWER(30, 0),
        FOOT(8, 0),
        MIDDLE(100, 0);

        public int mMarginBottom;
        public int mMarginRight;

        LABEL_POSITION(int bottom, int right) {
            //小屏手机
            if (DeviceTool.isLowResDevice()) {
                // On low-resolution devices the dp offset shrinks: above 100 it loses 36, above 80
                // it loses 18, and every value then loses 2 more. HEAD 130 becomes 92, UPPER 90
                // becomes 70, MIDDLE 100 becomes 80 and FOOT 8 becomes 6.
                if (bottom > 100) {
                    bottom -=36;
                }else if(bottom > 80)
                    bottom -= 18;

                bottom -= 2;
            }
            // windowHeight, already in pixels, is added after the dp value is converted.
            mMarginBottom = DeviceTool.dpToPx(bottom) + windowHeight;
            mMarginRight = DeviceTool.dpToPx(right);
        }
    }

    /**
     * Replays calls that arrived off the main thread on the main looper.
     */
    private static class ViewHandler extends Handler {
        static final int MSG_WHAT_SHOW = 33;
        static final int MSG_WHAT_ADD_VIEW = 22;
        static final int MSG_WHAT_ATTACH_TO = 11;
        static final int MSG_WHAT_HIDE = 44;
        static final int MSG_WHAT_STOP = 55;
        static final int MSG_WHAT_REMOVE_ALL_VIEW = 66;
        /**
         * A soft reference, so queued messages do not keep the window strongly reachable; once it
         * is cleared, pending messages are dropped.
         */
        private SoftReference<LabelWindow> labelWindowRef;

        ViewHandler(LabelWindow instance) {
            super(Looper.getMainLooper());
            labelWindowRef = new SoftReference<LabelWindow>(instance);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // Base dispatch runs first, so any message callback or handleMessage fires before the
            // switch below.
            super.dispatchMessage(msg);
            LabelWindow labelWindow = labelWindowRef.get();
            if (labelWindow == null) return;
            switch (msg.what) {
                case MSG_WHAT_SHOW:
                    labelWindow.setVisibility(View.VISIBLE);
                    break;
                case MSG_WHAT_ADD_VIEW:
                    // Payloads that are not views are ignored.
                    if (msg.obj != null && msg.obj instanceof View) {
                        labelWindow.addView((View) msg.obj);
                    }
                    break;
                case MSG_WHAT_HIDE:
                    labelWindow.setVisibility(View.GONE);
                    break;
                case MSG_WHAT_ATTACH_TO:
                    if (msg.obj != null && msg.obj instanceof ViewGroup) {
                        labelWindow.attachToParent((ViewGroup) msg.obj);
                    }
                    break;
                case MSG_WHAT_STOP:
                    labelWindow.setVisibility(View.GONE);
                    break;
                case MSG_WHAT_REMOVE_ALL_VIEW:
                    labelWindow.removeAllChildViews();
                    break;
            }
        }
    }
}
