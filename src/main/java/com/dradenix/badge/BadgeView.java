/*
 * Builds a pill-shaped red TextView and places it over a target view inside a FrameLayout, by
 * gravity and margins. Every count goes through setBadgeCount, which picks number, dot or hidden
 * and flags dot mode so that onMeasure can shrink the view to a fixed square. When a type is
 * bound, the view registers on the default EventBus while attached and unregisters on detach. It
 * reads the stored count again on each attach, so it catches up with changes posted while it was
 * off the bus.
 */
package com.dradenix.badge;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Red badge hung on a target view: a number, or a dot. Bound to a BadgeEvent.TYPE it shows the
 * stored count of that type and follows its BadgeEvents while attached; otherwise the caller sets
 * its text and shows or hides it.
 */
public class BadgeView extends TextView {
    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;
    public static final int POSITION_RIGHT_CENTER = 9;

    /** Style that shows a dot whatever the count; every other style shows the number. */
    public static final int STYLE_DOT = 2;

    private static final int BADGE_COLOR = Color.parseColor("#FF4A4A");
    private static final int MAX_NUMBER = 99;

    private BadgeEvent.TYPE badgeType;
    /**
     * Kept even before a target is set; applyLayout uses it once the badge has a FrameLayout
     * parent.
     */
    private int badgePosition = POSITION_TOP_RIGHT;
    private int badgeStyle;
    private int hideVisibility = View.GONE;
    /**
     * Left, top, right and bottom margins, in pixels.
     */
    private final int[] badgeMargins = new int[4];
    /**
     * Read by onMeasure and set only by setBadgeCount.
     */
    private boolean dot;
    /**
     * 8 dp in pixels, so at density 2 the dot is 16 px square.
     */
    private final int dotSize;

    public BadgeView(Context context) {
        this(context, (AttributeSet) null);
        // Only this constructor starts the badge hidden; one inflated from XML keeps its XML
        // visibility until a count is set.
        setVisibility(hideVisibility);
    }

    public BadgeView(Context context, View target) {
        this(context);
        // The badge is hidden before it is attached, so a new badge on a target stays out of sight
        // until it is shown or given a count.
        setTargetView(target);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        dotSize = (int) (8 * density);
        int padding = (int) (4 * density);
        setPadding(padding, 0, padding, 0);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        // With a 16 dp minimum size and an 8 dp corner radius, a single digit makes a circle and
        // longer text a pill.
        setMinWidth((int) (16 * density));
        setMinHeight((int) (16 * density));
        GradientDrawable background = new GradientDrawable();
        background.setColor(BADGE_COLOR);
        background.setCornerRadius(8 * density);
        setBackground(background);
    }

    /**
     * Binds the badge to a type: it shows the stored count of the type now and each later change.
     */
    public void setBadgeType(BadgeEvent.TYPE type) {
        badgeType = type;
        // Registers now only when attached, otherwise onAttachedToWindow does it. The isRegistered
        // check matters because EventBus throws on a second register of the same subscriber.
        if (type != null && isAttachedToWindow() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Passing the new type makes updateBadge read its stored count at once, while a null type
        // leaves the badge as it is.
        updateBadge(type);
    }

    /** Shows the stored count of the type, when the badge is bound to it. */
    public void updateBadge(BadgeEvent.TYPE type) {
        if (type != null && type == badgeType) {
            setBadgeCount(BadgeUtil.getBadgeNum(getContext(), type));
        }
    }

    /**
     * Shows a count: above 0 as a number ("99+" past 99) or, in the dot style, a dot; the two dot
     * values as a dot; anything else hides the badge.
     */
    public void setBadgeCount(int count) {
        if (!BadgeUtil.isShown(count)) {
            setVisibility(hideVisibility);
            return;
        }
        // Example: 150 shows 99+, 5 in STYLE_DOT shows a dot, BADGE_DOT shows a dot, and 0 or -3
        // hides the badge.
        dot = count <= 0 || badgeStyle == STYLE_DOT;
        setText(dot ? "" : count > MAX_NUMBER ? MAX_NUMBER + "+" : String.valueOf(count));
        setVisibility(View.VISIBLE);
        // Switching between dot and text changes the measured size, so a new layout pass is
        // needed.
        requestLayout();
    }

    /**
     * Runs on the main thread whatever thread posted the event, so it may touch the view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBadgeEvent(BadgeEvent event) {
        // Events of other types are ignored, and with no bound type the view isn't registered at
        // all.
        if (event.type == badgeType) {
            setBadgeCount(event.num);
        }
    }

    public void setBadgeStyle(int style) {
        badgeStyle = style;
        // Re-reading the stored count applies the new style to it; an unbound badge keeps its
        // current text until a count is set again.
        updateBadge(badgeType);
    }

    public void setBadgePosition(int position) {
        badgePosition = position;
        applyLayout();
    }

    /** Margins in pixels from the edges of the target. */
    public void setBadgeMargin(int left, int top, int right, int bottom) {
        badgeMargins[0] = left;
        badgeMargins[1] = top;
        badgeMargins[2] = right;
        badgeMargins[3] = bottom;
        applyLayout();
    }

    /** The visibility of a hidden badge: GONE (the default) or INVISIBLE. */
    public void setHideVisibility(int visibility) {
        hideVisibility = visibility;
        // A badge already hidden takes the new hidden state at once, while a visible one uses it
        // at its next hide.
        if (getVisibility() != View.VISIBLE) {
            setVisibility(visibility);
        }
    }

    /**
     * Hangs the badge on the target: into the target's FrameLayout parent, or else into a
     * FrameLayout that takes the target's place in its parent and holds the target.
     */
    public void setTargetView(View target) {
        // The badge leaves any earlier parent first, so retargeting moves it instead of failing in
        // addView.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // A null target only detaches the badge.
        if (target == null) {
            return;
        }
        // Calling this again with the same target finds the container made below and reuses it.
        if (target.getParent() instanceof FrameLayout) {
            ((FrameLayout) target.getParent()).addView(this);
        } else if (target.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) target.getParent();
            // The container takes the target's index and layout params, so the parent lays it out
            // where the target was.
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams targetParams = target.getLayoutParams();
            parent.removeView(target);
            FrameLayout container = new FrameLayout(getContext());
            parent.addView(container, index, targetParams);
            container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // Added after the target, the badge is drawn above it.
            container.addView(this);
        }
        // If the target has no parent, the badge is attached nowhere and applyLayout does nothing.
        applyLayout();
    }

    public void show(boolean animate) {
        setVisibility(View.VISIBLE);
        if (animate) {
            AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
            fadeIn.setDuration(200);
            startAnimation(fadeIn);
        }
    }

    public void hide(boolean animate) {
        // The fade runs only on a badge that was visible, and it starts before the visibility
        // change.
        if (animate && getVisibility() == View.VISIBLE) {
            AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
            fadeOut.setDuration(200);
            startAnimation(fadeOut);
        }
        setVisibility(hideVisibility);
    }

    public void hide() {
        hide(false);
    }

    /** Places the badge in its FrameLayout parent by position and margins. */
    private void applyLayout() {
        // Position and margins set before the badge has a FrameLayout parent are applied later by
        // setTargetView.
        if (!(getParent() instanceof FrameLayout)) {
            return;
        }
        // New params are made each time, so an earlier layout is fully replaced.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravityOf(badgePosition));
        params.setMargins(badgeMargins[0], badgeMargins[1], badgeMargins[2], badgeMargins[3]);
        setLayoutParams(params);
    }

    private static int gravityOf(int position) {
        switch (position) {
            case POSITION_TOP_LEFT:
                return Gravity.TOP | Gravity.LEFT;
            case POSITION_BOTTOM_LEFT:
                return Gravity.BOTTOM | Gravity.LEFT;
            case POSITION_BOTTOM_RIGHT:
                return Gravity.BOTTOM | Gravity.RIGHT;
            case POSITION_CENTER:
                return Gravity.CENTER;
            case POSITION_RIGHT_CENTER:
                return Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            case POSITION_TOP_RIGHT:
            // Unknown positions fall back to top-right.
            default:
                return Gravity.TOP | Gravity.RIGHT;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (dot) {
            // Ignores the parent's spec and the minimum size, so the dot stays a fixed square.
            setMeasuredDimension(dotSize, dotSize);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (badgeType != null) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            // Re-reads the stored count to catch changes posted while the view was detached.
            updateBadge(badgeType);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the bus on detach stops updates to a view that isn't shown and releases the
        // bus's hold on it; the next attach registers it again.
        EventBus.getDefault().unregister(this);
    }
}
