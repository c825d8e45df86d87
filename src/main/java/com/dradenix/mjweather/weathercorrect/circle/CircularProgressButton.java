/*
 * Publish button whose states are kept in two flags. setPublished enables it and makes it
 * clickable only when a weather is chosen. setProgressMode(true) makes it unclickable, fades it
 * from full to 0.4 alpha over 300 ms, then calls the single OnAnimationEndListener. showComplete
 * ends progress, restores alpha and disables the button for good, while isPublished stays true.
 */
package com.dradenix.mjweather.weathercorrect.circle;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The publish button of the correction page. In progress mode it fades its text out and then
 * tells its listener, which swaps in the loading circle. setPublished tells whether a weather is
 * chosen to publish, which enables it; showComplete marks the correction as sent and disables it.
 */
public class CircularProgressButton extends AppCompatButton {

    /**
     * Both setters store into this one field, so the later call wins.
     */
    private OnAnimationEndListener listener;
    private boolean progressMode;
    private boolean published;

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setonComleteListener(OnAnimationEndListener listener) {
        this.listener = listener;
    }

    public void setProgressStateListener(OnAnimationEndListener listener) {
        setonComleteListener(listener);
    }

    public void startProgress() {
        setProgressMode(true);
    }

    public boolean isProgressMode() {
        return progressMode;
    }

    public void setProgressMode(boolean progress) {
        progressMode = progress;
        // Leaving progress mode restores alpha and clickability at once but leaves the enabled
        // state as it is.
        if (!progress) {
            setAlpha(1f);
            setClickable(true);
            return;
        }
        setClickable(false);
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 0.4f);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setAlpha((float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Without a listener the fade still runs, and the button stays at 0.4 alpha and
                // unclickable.
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }
        });
        animator.start();
    }

    public void showComplete() {
        progressMode = false;
        setAlpha(1f);
        // published stays true, so isPublished reports true while the button is disabled.
        published = true;
        setEnabled(false);
        setClickable(false);
    }

    public void setPublished(boolean published) {
        this.published = published;
        // Enabled and clickable follow the flag together, so false also ignores taps.
        setEnabled(published);
        setClickable(published);
    }

    public boolean isPublished() {
        return published;
    }
}
