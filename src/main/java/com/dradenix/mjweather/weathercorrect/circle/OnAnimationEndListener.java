/*
 * One-method callback that CircularProgressButton calls when its progress fade ends.
 */
package com.dradenix.mjweather.weathercorrect.circle;

/**
 * Told when a progress button's animation has run to its end.
 */
public interface OnAnimationEndListener {
    void onAnimationEnd();
}
