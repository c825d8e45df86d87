/*
 * An ImageView that animates itself with two animators inflated from resources, switched by
 * setOpen according to the open flag. Each constructor targets both animators at this view.
 */
package com.dradenix.mjweather.shorttime.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dradenix.mjweather.R;

public class UmbrellaView extends ImageView {

    private Animator hideAnimator;
    private Animator showAnimator;
    /**
     * Starts false, so setOpen(false) before any change does nothing; the first transition is
     * always to open.
     */
    private boolean open = false;

    public UmbrellaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        hideAnimator = AnimatorInflater.loadAnimator(getContext(), R.animator.image_fade_out);
        showAnimator = AnimatorInflater.loadAnimator(getContext(), R.animator.image_fade_in);
        // Binding the target lets start() run without further setup.
        hideAnimator.setTarget(this);
        showAnimator.setTarget(this);
    }

    /**
     * This constructor loads both animators as well.
     */
    public UmbrellaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        hideAnimator = AnimatorInflater.loadAnimator(getContext(), R.animator.image_fade_out);
        showAnimator = AnimatorInflater.loadAnimator(getContext(), R.animator.image_fade_in);
        hideAnimator.setTarget(this);
        showAnimator.setTarget(this);
    }

    /**
     * Repeated calls with the same state do nothing. A change to closed starts the fade-in
     * animator, and opening starts the fade-out animator.
     */
    public void setOpen(boolean open) {
        if (this.open == open) {
            return;
        }
        this.open = open;
        if (!open) {
            showAnimator.start();
        } else {
            hideAnimator.start();
        }
    }
}
