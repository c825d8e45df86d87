/*
 * ViewPager transformer that scales and fades each page according to its distance from the centre.
 */
package com.dradenix.pagetransformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Pages shrink and fade as they move away from the centre.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View view, float position) {
        // Pages more than one page width away are hidden and left untransformed.
        if (position < -1 || position > 1) {
            // 完全离开屏幕
            view.setAlpha(0f);
            return;
        }
        // Scale falls from 1 at the centre to its floor of 0.85 at |position| 0.15, and stays at
        // 0.85 from there out to 1.
        float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
        float vertMargin = view.getHeight() * (1 - scale) / 2;
        float horzMargin = view.getWidth() * (1 - scale) / 2;
        // Moves the shrunk page back toward the centre, using the space freed by scaling.
        view.setTranslationX(position < 0 ? horzMargin - vertMargin / 2 : -horzMargin + vertMargin / 2);
        view.setScaleX(scale);
        view.setScaleY(scale);
        // Maps scale 0.85..1 linearly onto alpha 0.5..1. At position 0.1 the scale is 0.9, which
        // gives alpha 0.5 + (0.05/0.15)*0.5 ≈ 0.67.
        view.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
    }
}
