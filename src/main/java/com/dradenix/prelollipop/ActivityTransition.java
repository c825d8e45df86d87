/*
 * Builder used in the opened activity. It collects the target view, duration, listener and
 * fixed-ratio option; start then reads the launcher's extras from the intent and has
 * TransitionAnimation prepare the enter animation. The returned ExitActivityTransition holds the
 * same MoveData, so the exit animation can reverse the move.
 */
package com.dradenix.prelollipop;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class ActivityTransition {

    private TimeInterpolator interpolator;
    private Animator.AnimatorListener listener;
    private Intent intent;
    /**
     * Animation length in milliseconds. It is stored in MoveData, so it is used for both the enter
     * and the exit animation.
     */
    private int duration = 1000;
    private boolean fixedRatio = false;
    private View targetView;

    private ActivityTransition(Intent intent) {
        this.intent = intent;
    }

    public static ActivityTransition from(Intent intent) {
        return new ActivityTransition(intent);
    }

    public ActivityTransition setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public ActivityTransition setListener(Animator.AnimatorListener listener) {
        this.listener = listener;
        return this;
    }

    public ActivityTransition enableFixedRatio() {
        fixedRatio = true;
        return this;
    }

    public ExitActivityTransition start(Bundle savedInstanceState) {
        if (interpolator == null) {
            interpolator = new DecelerateInterpolator();
        }
        // The intent must carry the extras written by ActivityTransitionLauncher, and
        // setTargetView must be called first. A null savedInstanceState is what schedules the
        // enter animation.
        Bundle bundle = intent.getExtras();
        MoveData moveData = TransitionAnimation.prepareMove(targetView, fixedRatio,  bundle, savedInstanceState, duration, interpolator,
                listener);
        return new ExitActivityTransition(moveData);
    }


    public ActivityTransition setTargetView(View targetView) {
        this.targetView = targetView;
        return this;
    }
}
