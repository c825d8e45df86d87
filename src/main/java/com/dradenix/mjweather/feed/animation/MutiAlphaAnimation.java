/*
 * Fades two groups of views, nine content views and four footer views, in step with one Animation
 * run. Android calls applyTransformation on each frame with the interpolated time. That method
 * picks one of four fade plans from the sign of startAlpha and the reverse flag. It then computes
 * each alpha with three private curve helpers that split the run into halves, and applies the
 * values through setViewAlpha. On the final frame it sets clickability and visibility from the
 * reverse flag alone.
 */
package com.dradenix.mjweather.feed.animation;

import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

/**
 * 多个View的渐变动画
 *
 */

public class MutiAlphaAnimation extends Animation {

    /**
     * All of these fields are set by the constructor; applyTransformation calls methods on all of
     * them, so each view must be non-null.
     */
    private View contentView1;
    private View contentView2;
    private View contentView3;
    private View contentView4;
    private View contentView5;
    private View contentView6;
    private View contentView7;
    private View contentView8;
    private View contentView9;
    private View footerView1;
    private View footerView2;
    private View footerView3;
    private View footerView4;
    /**
     * startAlpha picks the branch: above zero, the content views start at startAlpha; at zero or
     * below, endAlpha becomes the footers' starting level, and reverse then decides which group
     * fades in.
     */
    private float startAlpha;
    private float endAlpha;
    private boolean reverse;

    public MutiAlphaAnimation(View contentView1, View contentView2, View contentView3, View contentView4,
                              View contentView5, View contentView6, View contentView7, View contentView8,
                              View contentView9, View footerView1, View footerView2, View footerView3,
                              View footerView4, float startAlpha, float endAlpha, boolean reverse) {
        this.contentView1 = contentView1;
        this.contentView2 = contentView2;
        this.contentView3 = contentView3;
        this.contentView4 = contentView4;
        this.contentView5 = contentView5;
        this.contentView6 = contentView6;
        this.contentView7 = contentView7;
        this.contentView8 = contentView8;
        this.contentView9 = contentView9;
        this.footerView1 = footerView1;
        this.footerView2 = footerView2;
        this.footerView3 = footerView3;
        this.footerView4 = footerView4;
        this.startAlpha = startAlpha;
        this.endAlpha = endAlpha;
        this.reverse = reverse;
    }

    /**
     * Sets the view alpha, and for an ImageView on API 16 or later also the image alpha, scaled to
     * 0–255 and truncated, so 0.5 gives 127; the view must be non-null.
     */
    private void setViewAlpha(View view, float alpha) {
        if (view instanceof ImageView && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ((ImageView) view).setImageAlpha((int) (alpha * 255));
        }
        view.setAlpha(alpha);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // With startAlpha above zero and reverse set, the content fades out in the first half and
        // the footers fade in during the second: at startAlpha 0.6 and time 0.25 the content is at
        // 0.3 and the footers at 0, and at time 0.75 the content is at 0 and the footers at 0.5.
        if (startAlpha > 0) {
            if (reverse) {
                setViewAlpha(contentView1, getFirstHalfAlpha(interpolatedTime, startAlpha));
                setViewAlpha(contentView2, getFirstHalfAlpha(interpolatedTime, startAlpha));
                setViewAlpha(contentView3, getFirstHalfAlpha(interpolatedTime, startAlpha));
                setViewAlpha(contentView4, getFirstHalfAlpha(interpolatedTime, startAlpha));
                setViewAlpha(contentView5, getFirstHalfAlpha(interpolatedTime, startAlpha));
                setViewAlpha(contentView6, getFirstHalfAlpha(interpolatedTime, startAlpha));
                setViewAlpha(contentView7, getFirstHalfAlpha(interpolatedTime, startAlpha));
                setViewAlpha(contentView8, getFirstHalfAlpha(interpolatedTime, startAlpha));
                setViewAlpha(contentView9, getFirstHalfAlpha(interpolatedTime, startAlpha));
                setViewAlpha(footerView1, getSecondHalfAlpha(interpolatedTime));
                setViewAlpha(footerView2, getSecondHalfAlpha(interpolatedTime));
                setViewAlpha(footerView3, getSecondHalfAlpha(interpolatedTime));
                setViewAlpha(footerView4, getSecondHalfAlpha(interpolatedTime));
            } else {
                // Without reverse the content rises linearly from startAlpha to 1 over the whole
                // run, for example 0.8 at time 0.5 for startAlpha 0.6, while the footers are held
                // fully transparent on every frame.
                setViewAlpha(contentView1, interpolateAlpha(interpolatedTime, startAlpha));
                setViewAlpha(contentView2, interpolateAlpha(interpolatedTime, startAlpha));
                setViewAlpha(contentView3, interpolateAlpha(interpolatedTime, startAlpha));
                setViewAlpha(contentView4, interpolateAlpha(interpolatedTime, startAlpha));
                setViewAlpha(contentView5, interpolateAlpha(interpolatedTime, startAlpha));
                setViewAlpha(contentView6, interpolateAlpha(interpolatedTime, startAlpha));
                setViewAlpha(contentView7, interpolateAlpha(interpolatedTime, startAlpha));
                setViewAlpha(contentView8, interpolateAlpha(interpolatedTime, startAlpha));
                setViewAlpha(contentView9, interpolateAlpha(interpolatedTime, startAlpha));
                setViewAlpha(footerView1, 0f);
                setViewAlpha(footerView2, 0f);
                setViewAlpha(footerView3, 0f);
                setViewAlpha(footerView4, 0f);
            }
        } else {
            if (reverse) {
                // At startAlpha zero or below, reverse touches only the footers, raising them from
                // endAlpha to 1; the content views keep whatever alpha they already had.
                setViewAlpha(footerView1, interpolateAlpha(interpolatedTime, endAlpha));
                setViewAlpha(footerView2, interpolateAlpha(interpolatedTime, endAlpha));
                setViewAlpha(footerView3, interpolateAlpha(interpolatedTime, endAlpha));
                setViewAlpha(footerView4, interpolateAlpha(interpolatedTime, endAlpha));
            } else {
                // Otherwise the footers fade from endAlpha to 0 in the first half and the content
                // fades in from 0 in the second, so the two groups are never both above zero at
                // once.
                setViewAlpha(contentView1, getSecondHalfAlpha(interpolatedTime));
                setViewAlpha(contentView2, getSecondHalfAlpha(interpolatedTime));
                setViewAlpha(contentView3, getSecondHalfAlpha(interpolatedTime));
                setViewAlpha(contentView4, getSecondHalfAlpha(interpolatedTime));
                setViewAlpha(contentView5, getSecondHalfAlpha(interpolatedTime));
                setViewAlpha(contentView6, getSecondHalfAlpha(interpolatedTime));
                setViewAlpha(contentView7, getSecondHalfAlpha(interpolatedTime));
                setViewAlpha(contentView8, getSecondHalfAlpha(interpolatedTime));
                setViewAlpha(contentView9, getSecondHalfAlpha(interpolatedTime));
                setViewAlpha(footerView1, getFirstHalfAlpha(interpolatedTime, endAlpha));
                setViewAlpha(footerView2, getFirstHalfAlpha(interpolatedTime, endAlpha));
                setViewAlpha(footerView3, getFirstHalfAlpha(interpolatedTime, endAlpha));
                setViewAlpha(footerView4, getFirstHalfAlpha(interpolatedTime, endAlpha));
            }

        }
        // 动画完成置恢复某些View的点击
        if (interpolatedTime == 1.0f) {
            // Runs only when interpolatedTime equals 1.0f exactly. contentView1 keeps its
            // clickability, views 8 and 9 change visibility instead, and the footers become
            // clickable exactly when content views 2 to 7 do not.
            contentView2.setClickable(!reverse);
            contentView3.setClickable(!reverse);
            contentView4.setClickable(!reverse);
            contentView5.setClickable(!reverse);
            contentView6.setClickable(!reverse);
            contentView7.setClickable(!reverse);
            contentView8.setVisibility(reverse ? View.INVISIBLE : View.VISIBLE);
            contentView9.setVisibility(reverse ? View.INVISIBLE : View.VISIBLE);
            footerView1.setClickable(reverse);
            footerView2.setClickable(reverse);
            footerView3.setClickable(reverse);
            footerView4.setClickable(reverse);
        }
    }

    /**
     * @return 动画类似从目标值渐增到1
     */
    private float interpolateAlpha(float interpolatedTime, float targetAlpha) {
        // Linear from targetAlpha at time 0 to 1 at time 1; target 0.4 at time 0.5 gives 0.5 + 0.5
        // × 0.4 = 0.7.
        return interpolatedTime + (1 - interpolatedTime) * targetAlpha;
    }

    /**
     * @return 动画前半段不变，后半段类似从0渐增到1
     */
    private float getSecondHalfAlpha(float interpolatedTime) {
        // Times up to and including 0.5 give 0; after that the value doubles the remaining
        // progress, so 0.75 gives 0.5 and 1 gives 1.
        if (interpolatedTime <= 0.5) {
            return 0;
        }
        return interpolatedTime * 2 - 1;
    }

    /**
     * @return 动画前半段类似从targetAlpha到0，后半段为0
     */
    private float getFirstHalfAlpha(float interpolatedTime, float targetAlpha) {
        // Up to time 0.5 the value falls linearly from targetAlpha to 0, so target 0.8 at time
        // 0.25 gives 0.4; later times give 0.
        if (interpolatedTime <= 0.5) {
            return (1 - interpolatedTime * 2) * targetAlpha;
        }
        return 0;
    }

}
