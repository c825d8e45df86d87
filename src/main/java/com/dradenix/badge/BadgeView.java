package com.dradenix.badge;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A red badge over a target view: a number, or a plain dot. Bound to a badge type it shows that
 * type's stored count and follows each BadgeEvent of the type. The stored values -0xfffe and
 * -0xffff ask for the dot.
 */
public class BadgeView extends TextView {

    private static final int DOT_VALUE = -0xfffe;
    private static final int PICTURE_VALUE = -0xffff;
    /** Style, mode or display mode 2 shows a plain dot instead of the number. */
    private static final int STYLE_DOT = 2;

    private BadgeEvent.TYPE badgeType;
    private int hideVisibility = View.GONE;
    private int style;
    private int gravity = Gravity.TOP | Gravity.END;

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        int padding = dp(4);
        setPadding(padding, 0, padding, 0);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadius(dp(8));
        background.setColor(0xFFF5433C);
        setBackground(background);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(16), gravity));
        setVisibility(hideVisibility);
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Puts the badge over the target: into the target's own frame, or into a frame that takes the
     * target's place in its parent.
     */
    public void setTargetView(View target) {
        if (target == null) {
            return;
        }
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (target instanceof FrameLayout) {
            ((FrameLayout) target).addView(this);
            return;
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent == null) {
            return;
        }
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout frame = new FrameLayout(getContext());
        parent.addView(frame, index, params);
        frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frame.addView(this);
    }

    public void attachTo(View target) {
        setTargetView(target);
    }

    public void attachToTarget(View target) {
        setTargetView(target);
    }

    public void setTargetViewType(int type) {
    }

    public void setBadgeType(BadgeEvent.TYPE type) {
        badgeType = type;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setBadgeCount(BadgeUtil.getBadgeNum(getContext(), type));
    }

    public void bindBadgeType(BadgeEvent.TYPE type) {
        setBadgeType(type);
    }

    public void setBadgeEventType(BadgeEvent.TYPE type) {
        setBadgeType(type);
    }

    public void bindEventType(BadgeEvent.TYPE type) {
        setBadgeType(type);
    }

    public void setEventType(BadgeEvent.TYPE type) {
        setBadgeType(type);
    }

    /**
     * Shows the stored count again when the type is this badge's.
     */
    public void updateBadge(BadgeEvent.TYPE type) {
        if (type != null && type == badgeType) {
            setBadgeCount(BadgeUtil.getBadgeNum(getContext(), type));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBadgeEvent(BadgeEvent event) {
        if (event != null && event.type == badgeType) {
            setBadgeCount(event.num);
        }
    }

    public void setBadgeValue(int value) {
        setBadgeCount(value);
    }

    private void setBadgeCount(int count) {
        if (count == DOT_VALUE || count == PICTURE_VALUE || (count > 0 && style == STYLE_DOT)) {
            setText("");
            setMinimumWidth(dp(8));
            getLayoutParams().height = dp(8);
            show(false);
        } else if (count > 0) {
            setText(count > 99 ? "99+" : String.valueOf(count));
            show(false);
        } else {
            hide();
        }
    }

    public void show(boolean animate) {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(hideVisibility);
    }

    public void hide(boolean animate) {
        hide();
    }

    public void setHideVisibility(int visibility) {
        hideVisibility = visibility;
    }

    public void setBadgeStyle(int style) {
        this.style = style;
    }

    public void setBadgeWithStyle(int style) {
        this.style = style;
    }

    public void setBadgeMode(int mode) {
        this.style = mode;
    }

    public void setDisplayMode(int mode) {
        this.style = mode;
    }

    public void setBadgePosition(int position) {
        setBadgeGravity(Gravity.TOP | Gravity.END);
    }

    public void setPosition(int position) {
        setBadgePosition(position);
    }

    public void setBadgeGravity(int gravity) {
        this.gravity = gravity;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) params).gravity = gravity;
            setLayoutParams(params);
        }
    }

    public void setBadgeOffset(int offset) {
        setTranslationX(offset);
    }

    public void setBadgeMargin(int margin) {
        setBadgeMargin(margin, margin, margin, margin);
    }

    public void setBadgeMargins(int left, int top, int right, int bottom) {
        setBadgeMargin(left, top, right, bottom);
    }

    public void setBadgeMargin(int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).setMargins(left, top, right, bottom);
            setLayoutParams(params);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (badgeType != null && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
}
