package com.dradenix.mjweather;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;

/**
 * Listener for the show animation of the fast scroll button. fastScrollShowing stays true only
 * while the animation runs, and it is cleared on both cancel and end.
 */
class TabNewLiveViewFragment$5 extends AnimatorListenerAdapter {
    TabNewLiveViewFragment fragment;

    @Override
    public void onAnimationCancel(Animator animation) {
        this.fragment.fastScrollShowing = false;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        this.fragment.fastScrollShowing = false;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        this.fragment.fastScrollShowing = true;
        this.fragment.fastScrollButton.setVisibility(View.VISIBLE);
        EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_WORLD_MOMENT_TOP);
    }
}
