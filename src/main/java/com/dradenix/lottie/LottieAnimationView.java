/*
 * Wraps a ValueAnimator that runs from 0 to 1 and redraws the view on each frame. setAnimation
 * only sets the run length from the asset. Loop, play, cancel and the listener methods all act on
 * that same animator, so listeners hear its events. The length starts at one second.
 */
package com.dradenix.lottie;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.json.JSONObject;

import java.io.InputStream;

/**
 * Plays an animation file from the assets: its length comes from the file's frame range and
 * frame rate ("ip", "op", "fr"), and the listeners hear its start, end, repeat and cancel.
 */
public class LottieAnimationView extends ImageView {

    /**
     * Length in milliseconds used until an asset is read, and again whenever reading or parsing
     * fails.
     */
    private static final long DEFAULT_DURATION = 1000;

    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);

    public LottieAnimationView(Context context) {
        this(context, null);
    }

    public LottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        animator.setDuration(DEFAULT_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Only requests a redraw; the animated value itself is not read here.
                invalidate();
            }
        });
    }

    /**
     * Reads the animation's length from the named asset; a file that can't be read keeps the
     * default length.
     */
    public void setAnimation(String assetName) {
        long duration = DEFAULT_DURATION;
        try (InputStream in = getContext().getAssets().open(assetName)) {
            // The buffer is sized by available(), and only the bytes the single read returned are
            // decoded; a read of -1 decodes nothing.
            byte[] buffer = new byte[in.available()];
            int read = in.read(buffer);
            JSONObject json = new JSONObject(new String(buffer, 0, Math.max(read, 0), "UTF-8"));
            double frameRate = json.optDouble("fr", 0);
            // A missing or non-positive frame rate keeps the default. With ip 0, op 60 and fr 30,
            // the length is 60 / 30 * 1000 = 2000 ms.
            if (frameRate > 0) {
                duration = (long) ((json.optDouble("op", 0) - json.optDouble("ip", 0)) / frameRate * 1000);
            }
        } catch (Exception e) {
            // Any failure, such as a missing asset or malformed JSON, falls back to the default
            // length.
            duration = DEFAULT_DURATION;
        }
        // An op below ip gives a negative length, which is clamped to 0 here.
        animator.setDuration(Math.max(duration, 0));
    }

    public void loop(boolean loop) {
        // Repeats without end when true; plays once when false.
        animator.setRepeatCount(loop ? ValueAnimator.INFINITE : 0);
    }

    public void playAnimation() {
        animator.start();
    }

    public void cancelAnimation() {
        animator.cancel();
    }

    public void addAnimatorListener(Animator.AnimatorListener listener) {
        animator.addListener(listener);
    }

    public void removeAnimatorListener(Animator.AnimatorListener listener) {
        animator.removeListener(listener);
    }

    public void removeAllAnimatorListeners() {
        animator.removeAllListeners();
    }
}
