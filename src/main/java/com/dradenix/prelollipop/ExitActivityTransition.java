/*
 * Runs the exit animation from the MoveData built by ActivityTransition.start, then finishes the
 * activity without a system transition. exit and exitToState differ only in that exitToState first
 * stores a ViewState in the shared MoveData. The value-animator path uses that state as its
 * starting scale and translation.
 */
package com.dradenix.prelollipop;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.view.animation.DecelerateInterpolator;

public class ExitActivityTransition {

    private final MoveData data;
    private Animator.AnimatorListener listener;

    /**
     * 相对当前索引的偏移，用于确定退出时移动到的位置
     */
    private int moveOffset = 0;

    private TimeInterpolator interpolator;

    public ExitActivityTransition(MoveData data) {
        this.data = data;
    }

    public void exit(final Activity activity) {
        if (interpolator == null) {
            interpolator = new DecelerateInterpolator();
        }
        // Finishing is done in the callback, so the view is seen returning before the activity
        // closes.
        TransitionAnimation.animateMove(data, interpolator, moveOffset, new Runnable() {
            @Override
            public void run() {
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        },listener);
    }

    public void exitToState(final Activity activity, ViewState viewState) {
        if (interpolator == null) {
            interpolator = new DecelerateInterpolator();
        }
        // The state is stored on the shared MoveData, so later exit calls on this object also
        // start from it.
        data.viewState = viewState;
        TransitionAnimation.animateMove(data, interpolator, moveOffset, new Runnable() {
            @Override
            public void run() {
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        },listener);
    }

    public void setMoveOffset(int offset) {
        this.moveOffset = offset;
    }
}
