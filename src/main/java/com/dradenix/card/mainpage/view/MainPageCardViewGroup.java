/*
 * Children are kept in drawing order, so the last index is on top. refreshChildren derives each
 * card's vertical offset, width scale and state from its distance to the top, and removing a child
 * runs it again so the next card moves up. The animator and the removal listener are only held
 * here for other code to read.
 */
package com.dradenix.card.mainpage.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the home page's season cards as a stack: the last child is the current card on top, the
 * ones below it are dimmed and shifted down a little. A tap opens the top card's link.
 */
public class MainPageCardViewGroup extends FrameLayout {

    /**
     * Values passed to MainPageCardView.setViewState.
     */
    private static final int STATE_CURRENT = 1;
    private static final int STATE_BEHIND = 2;
    /**
     * Vertical shift per step in dp, and width shrink per step as a share of full width.
     */
    private static final float STACK_OFFSET = 6f;
    private static final float STACK_SCALE = 0.05f;

    private ObjectAnimator animator;
    private ViewRemoveListener viewRemoveListener;

    public interface ViewRemoveListener {
        void onViewRemoved(View view);
    }

    public MainPageCardViewGroup(Context context) {
        super(context);
    }

    public MainPageCardViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The weather view listens to the group's clicks too, so the tap opens the top card's link here. */
    @Override
    public boolean performClick() {
        // With no children, getChildAt(-1) returns null, so no link is opened.
        View top = getChildAt(getChildCount() - 1);
        if (top instanceof MainPageCardView) {
            ((MainPageCardView) top).handleLinkClick();
        }
        return super.performClick();
    }

    public ObjectAnimator getAnimator() {
        return animator;
    }

    public void setAnimator(ObjectAnimator animator) {
        this.animator = animator;
    }

    public void setViewRemoveListener(ViewRemoveListener listener) {
        this.viewRemoveListener = listener;
    }

    public ViewRemoveListener getViewRemoveListener() {
        return viewRemoveListener;
    }

    /**
     * Lays the cards out as a stack again: the top card becomes current, each card below it sits
     * one step lower and smaller.
     */
    public void refreshChildren() {
        int count = getChildCount();
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // At density 2 with three cards, index 0 has depth 2, is shifted 24 px and scaled to
            // 0.9 width; index 1 is shifted 12 px at 0.95; index 2 stays at 0 and 1.0 and is
            // current. Only X is scaled, so the heights stay the same.
            int depth = count - 1 - i;
            child.setTranslationY(depth * STACK_OFFSET * density);
            child.setScaleX(1f - depth * STACK_SCALE);
            if (child instanceof MainPageCardView) {
                ((MainPageCardView) child).setViewState(depth == 0 ? STATE_CURRENT : STATE_BEHIND);
            }
        }
    }

    @Override
    public void onViewRemoved(View child) {
        // super runs first, so getChildCount no longer counts the removed card when the stack is
        // laid out again.
        super.onViewRemoved(child);
        refreshChildren();
    }
}
