/*
 * UI helpers: cached screen density, sizing an ImageView through FrameLayout params, and a click
 * "pop" animation. startClickAnimation builds four scale steps that play one after another,
 * ordered by start offsets inside one AnimationSet. It disables the view while they run and
 * enables it again when the last step ends.
 */
package com.dradenix.forum.common;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class UiUtil {
	
	/**
	 * Rebuilt and overwritten on every startClickAnimation call.
	 */
	private static Animation scaleEnlargeAnimation,scaleShrinkAnimation,scaleBounceAnimation,scaleRecoverAnimation;

    private static DisplayMetrics displayMetrics;

    public static float getScreenDensity() {

        // Metrics are fetched once and reused for later calls.
        if (displayMetrics == null) {
            displayMetrics = ForumUtil.appContext.getResources().getDisplayMetrics();
        }
        return displayMetrics.density;
    }
	
    public static void setImageSize(final ImageView image, final int width,
            final int height) {

        // Existing params must be FrameLayout params; a view with no params gets new ones.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) image
                .getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(width, height);
        }
        params.width = width;
        params.height = height;
        image.setLayoutParams(params);
    }
    
    public static void startClickAnimation(final View view) {
        // 向外放大的动画
        scaleEnlargeAnimation = new ScaleAnimation(1.0f, 1.4f, 1.0f, 1.4f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        scaleEnlargeAnimation.setDuration(200);
        scaleEnlargeAnimation
                .setInterpolator(new AccelerateInterpolator(1.0f));

        // 向内缩小的动画
        scaleShrinkAnimation = new ScaleAnimation(1.0f, 0.71428573f, 1.0f, 0.71428573f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        // 0.71428573 is 1/1.4; the set multiplies its steps, so the view is back at 1.0x by 400
        // ms, this step starting when the enlarge ends at 200 ms.
        scaleShrinkAnimation.setStartOffset(200);
        scaleShrinkAnimation.setDuration(200);
        scaleShrinkAnimation.setInterpolator(new DecelerateInterpolator(1.0f));

        // 向外放大一个回弹的动画
        scaleBounceAnimation = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        // Starts at 400 ms, when the shrink ends, and grows to 1.1x over 250 ms.
        scaleBounceAnimation.setStartOffset(400);
        scaleBounceAnimation.setDuration(250);
        scaleBounceAnimation.setInterpolator(new AccelerateInterpolator(1.0f));

        // 恢复原样的动画
        scaleRecoverAnimation = new ScaleAnimation(1.0f, 0.9090909f, 1.0f, 0.9090909f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        // 0.9090909 is 1/1.1, so at 900 ms (650 + 250) the product of all four scales is back to
        // 1.0.
        scaleRecoverAnimation.setStartOffset(650);
        scaleRecoverAnimation.setDuration(250);
        scaleRecoverAnimation
                .setInterpolator(new DecelerateInterpolator(1.0f));

        scaleRecoverAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(final Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(final Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(final Animation animation) {
                        // The recover step ends last, so this runs once the whole sequence is
                        // done.
                        view.setEnabled(true);

                    }
                });

        // false lets each step keep its own interpolator instead of sharing the set's.
        final AnimationSet set = new AnimationSet(false);
        set.addAnimation(scaleEnlargeAnimation);
        set.addAnimation(scaleShrinkAnimation);
        set.addAnimation(scaleBounceAnimation);
        set.addAnimation(scaleRecoverAnimation);
        view.startAnimation(set);
        // Disabled right after starting so repeat taps are ignored until the last step's
        // onAnimationEnd enables the view again.
        view.setEnabled(false);

    }
}
