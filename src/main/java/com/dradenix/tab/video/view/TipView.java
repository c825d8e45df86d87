/*
 * Adds itself once to the given parent with top-centre FrameLayout params, then chains two view
 * property animations. The first moves it from -customHeight to translationDis. The second waits
 * showTime, moves it back, and removes it from its parent. Calling show again cancels the running
 * chain and starts over from -customHeight.
 */
package com.dradenix.tab.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A short message that slides down from the top of a layout, stays for a while and slides back.
 */
public class TipView extends TextView {

    /**
     * 0 by default, so the tip stops right at the layout's top edge.
     */
    private int translationDis;
    /**
     * Used both as the layout height and as the distance the tip is moved above the top before and
     * after showing.
     */
    private int customHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private long animDuration = 300;
    private long showTime = 2000;

    public TipView(Context context) {
        this(context, null);
    }

    public TipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(0xFFFFFFFF);
        // 16 dp of side padding, converted to pixels with the screen density.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
    }

    /** How far below the top of the layout the tip stops. */
    public void setTranslationDis(int translationDis) {
        this.translationDis = translationDis;
    }

    public void setCustomHeight(int customHeight) {
        this.customHeight = customHeight;
    }

    public void setAnimDuration(long animDuration) {
        this.animDuration = animDuration;
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }

    /**
     * Slides the tip in at the top of the layout; after the show time it slides out and leaves.
     */
    public void show(ViewGroup parent) {
        if (parent == null) {
            return;
        }
        // Added only while detached, so repeated calls reuse the same view. The params are
        // FrameLayout params whatever the parent's type.
        if (getParent() == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, customHeight,
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            parent.addView(this, params);
        }
        // Cancelling a view property animation skips its end action, so an earlier chain's removal
        // will not fire.
        animate().cancel();
        setTranslationY(-customHeight);
        animate().translationY(translationDis).setDuration(animDuration).withEndAction(() ->
                animate().translationY(-customHeight).setStartDelay(showTime).setDuration(animDuration).withEndAction(() -> {
                    // Removes itself from whatever parent it has at the end.
                    if (getParent() instanceof ViewGroup) {
                        ((ViewGroup) getParent()).removeView(this);
                    }
                }).start()).start();
    }
}
