package com.dradenix.mjweather;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Listener for the hide animation. On cancel, the button stays visible; only a normal end sets it
 * to GONE.
 */
class TabNewLiveViewFragment$6 extends AnimatorListenerAdapter {
    TabNewLiveViewFragment fragment;

    @Override
    public void onAnimationCancel(Animator animation) {
        this.fragment.fastScrollHiding = false;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        this.fragment.fastScrollHiding = false;
        this.fragment.fastScrollButton.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationStart(Animator animation) {
        this.fragment.fastScrollHiding = true;
    }
}
