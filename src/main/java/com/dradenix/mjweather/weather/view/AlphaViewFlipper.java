/*
 * Flips its children with 500 ms fade-in and fade-out animations. mPaused records whether
 * pauseFlipping stopped a running flip, so resumeFlipping restarts only in that case.
 */
package com.dradenix.mjweather.weather.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.ViewFlipper;

/**
 * A ViewFlipper that fades between its children, and that can be paused while the page is hidden
 * and resumed where it was.
 */
public class AlphaViewFlipper extends ViewFlipper {

    private boolean mPaused;

    public AlphaViewFlipper(Context context) {
        this(context, null);
    }

    public AlphaViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        AlphaAnimation in = new AlphaAnimation(0f, 1f);
        in.setDuration(500);
        AlphaAnimation out = new AlphaAnimation(1f, 0f);
        out.setDuration(500);
        setInAnimation(in);
        setOutAnimation(out);
    }

    /** Stops a running flip until resumeFlipping. */
    public void pauseFlipping() {
        if (isFlipping()) {
            stopFlipping();
            // Set after stopFlipping, because the override below clears the flag.
            mPaused = true;
        }
    }

    public void resumeFlipping() {
        // Without an earlier pause, resume does nothing, so a flipper that was never started stays
        // still.
        if (mPaused) {
            mPaused = false;
            startFlipping();
        }
    }

    @Override
    public void stopFlipping() {
        super.stopFlipping();
        // An outside stop cancels any pending resume.
        mPaused = false;
    }
}
