/*
 * Animates a view's background color from fromColor to toColor by interpolating alpha, red, green
 * and blue separately and setting the combined color on each frame.
 */
package com.dradenix.mjweather.feed.animation;

import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Shade Animation
 *
 */

public class ShadeAnimation extends Animation {

    private View targetView;
    private int fromColor;
    private int toColor;

    public ShadeAnimation(View targetView, int fromColor, int toColor) {
        this.targetView = targetView;
        this.fromColor = fromColor;
        this.toColor = toColor;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // 做从fromColor到toColor的动画
        int a = Color.alpha(fromColor);
        int r = Color.red(fromColor);
        int g = Color.green(fromColor);
        int b = Color.blue(fromColor);
        int da = Color.alpha(toColor) - a;
        int dr = Color.red(toColor) - r;
        int dg = Color.green(toColor) - g;
        int db = Color.blue(toColor) - b;
        // Each channel moves linearly and the cast truncates it toward zero: red going from 200 to
        // 100 gives 150 at time 0.5, and alpha going from 0 to 255 gives 127.
        int ca = (int) (a + da * interpolatedTime);
        int cr = (int) (r + dr * interpolatedTime);
        int cg = (int) (g + dg * interpolatedTime);
        int cb = (int) (b + db * interpolatedTime);
        // 对该View改变背景色
        int color = Color.argb(ca, cr, cg, cb);
        targetView.setBackgroundColor(color);
    }

}
