/*
 * Changes a TextView's text size, in pixels, over the run while keeping TranslateAnimation's
 * behavior; the constructor passes zero for every translation argument, so the inherited
 * translation adds no movement.
 */
package com.dradenix.mjweather.feed.animation;

import android.util.TypedValue;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

/**
 * Translate And Size Animation
 *
 */

public class TranslateAndSizeAnimation extends TranslateAnimation {

    private float startTextSize;
    private float endTextSize;
    private TextView textView;

    /**
     * Size and Translate Animation
     */
    protected TranslateAndSizeAnimation(TextView textView, float startTextSize, float endTextSize) {
        super(0, 0, 0, 0);
        this.textView = textView;
        this.startTextSize = startTextSize;
        this.endTextSize = endTextSize;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // Linear size: going from 12 to 24 px, time 0.5 gives 18 px.
        float textSize = startTextSize + (endTextSize - startTextSize) * interpolatedTime;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

}
