/*
 * Shrinks pages and fades in their mask as they move away from the centre. Every page must contain
 * a view with id mask.
 */
package com.dradenix.index;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class NormalPageTransformer implements ViewPager.PageTransformer {


    @Override
    public void transformPage(View page, float position) {
        View mask = page.findViewById(R.id.mask);
        // Pages more than one width away are reset to full size but fully masked.
        if (position < -1) {
            page.setScaleX(1f);
            page.setScaleY(1f);
            mask.setAlpha(1f);
        } else if (position <= 1) { // [-1,1]
            // Modify the default slide transition to shrink the page as well
            if (position < 0) {
                // For example, position -0.5 gives scale 1 - 0.065 = 0.935 and mask alpha 0.5.
                float scaleFactor = (1 - 0.13f * -position);
                page.setScaleX(scaleFactor);
                page.setScaleY(scaleFactor);
                mask.setAlpha(-position);
            } else {
                // Mirrors the left side: position 0.5 gives 0.87 + 0.065 = 0.935; position 0 gives
                // scale 1 with alpha 0, and position 1 gives scale 0.87 with alpha 1.
                float scaleFactor = 0.87f + 0.13f * (1 - position);
                page.setScaleX(scaleFactor);
                page.setScaleY(scaleFactor);
                mask.setAlpha(position);
            }
        } else {
            page.setScaleX(1f);
            page.setScaleY(1f);
            mask.setAlpha(1f);
        }
    }
}
