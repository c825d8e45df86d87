/*
 * Shows or hides an ad view by sliding its top margin or fading it in, with the behaviour chosen
 * by the ad position. A Builder collects the position, target visibility, view and gone type, and
 * animate() dispatches on the target visibility. Hiding by slide moves the top margin from 0 up to
 * minus the view height and sets the view GONE when the slide ends. Showing by slide runs the
 * reverse range and caches the height it used in animHeight. Both slides cast the view's layout
 * params to RelativeLayout.LayoutParams, so the view must sit in a RelativeLayout.
 */
package com.dradenix.mjad.common.view.multi.anim;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.enumdata.MojiAdGoneType;
import com.dradenix.tool.log.MJLogger;

import org.jetbrains.annotations.NotNull;

public class MultiAdViewAnimGenerator {
    private AdCommonInterface.AdPosition position;
    /**
     * Target visibility; only View.GONE and View.VISIBLE trigger work, so INVISIBLE or any other
     * value makes animate() do nothing.
     */
    private int visibility;
    private View adView;
    /**
     * Stays 0 until showView reads the view height, so a hide before any slide-in falls back to
     * the live height.
     */
    private int animHeight;
    /**
     * When VISIBLE, showing skips the slide and just makes the view visible.
     */
    private int animEnabled = View.GONE;
    private MojiAdGoneType goneType;

    public MultiAdViewAnimGenerator(Builder builder) {
        // An incomplete builder leaves position and adView null, which turns every later animate()
        // call into a no-op.
        if (builder == null || builder.position == null || builder.view == null) {
            MJLogger.logVerbose("zdxmulti", "-----MultiAdViewAnimGenerator  builder ---- builder  return 11");
            return;
        }
        position = builder.position;
        visibility = builder.visibility;
        adView = builder.view;
        goneType = builder.goneType;
        animEnabled = builder.animEnabled;
    }

    public void animate() {
        if (position == null || adView == null) {
            return;
        }
        if (visibility == View.GONE) {
            hideView(position, adView, goneType, animHeight);
        } else if (visibility == View.VISIBLE) {
            showView(position, adView);
        }
    }

    /**
     * Only the two gone types checked below change anything; any other type leaves the view as it
     * is.
     */
    private void hideView(AdCommonInterface.AdPosition position, View adView, @NotNull MojiAdGoneType type, int height) {
        if (position == null || adView == null || type == null) {
            return;
        }
        if (!(type.equals(MojiAdGoneType.GONE_WITH_NORMAL) || type.equals(MojiAdGoneType.GONE_WITH_CLICK_CLOSE))) {
            return;
        }
        final View view = adView;
        // Cancels a running view animation, such as the fade-in from showView, before the margin
        // slide starts.
        view.clearAnimation();
        switch (position) {
            case POS_SHARE_ENTRANCE:
            case POS_WEATHER_FRONT_PAGE_TOP: {
                // Example: with height 0 and a laid-out view 120 px tall, the top margin runs 0 to
                // -120 over 380 ms and slows toward the end.
                int h = height <= 0 ? adView.getHeight() : height;
                ValueAnimator v = ValueAnimator.ofInt(0, -h);
                v.setDuration(380L);
                v.setInterpolator(new DecelerateInterpolator());
                v.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int curTop = (int) animation.getAnimatedValue();
                        if (view != null) {
                            RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) view.getLayoutParams());
                            layoutParams.topMargin = curTop;
                            view.setLayoutParams(layoutParams);
                        }
                    }
                });
                v.start();
                // The listener is added after start(), but the end callback still fires because
                // the animation finishes on later frames.
                v.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The view only disappears after it has slid fully out of sight.
                        view.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
            break;
            case POS_BELOW_CITY_SELECTION: {
                adView.setVisibility(View.GONE);
            }
            break;
            default:
                adView.setVisibility(View.GONE);
                break;

        }
    }

    private void showView(AdCommonInterface.AdPosition position, View adView) {
        if (position == null || adView == null) {
            return;
        }
        switch (position) {
            case POS_SHARE_ENTRANCE:
            case POS_WEATHER_FRONT_PAGE_TOP:
            case POS_WEATHER_FRONT_PAGE_BOTTOM:
            case POS_TIME_VIEW_COMMENTS_LIST:
            case POS_WEATHER_FRONT_PAGE_MIDDLE: {
                // An already visible view is not slid in again, which avoids a jump back to a
                // negative margin.
                if ((animEnabled == View.VISIBLE) || adView.getVisibility() == View.VISIBLE) {
                    adView.setVisibility(View.VISIBLE);
                    break;
                }
                // A view that has not been laid out yet reports height 0, which makes the range 0
                // to 0 so no slide is visible.
                if (animHeight <= 0) {
                    animHeight = adView.getHeight();
                }
                final View finalAdView = adView;
                ValueAnimator v = ValueAnimator.ofInt(-animHeight, 0);
                v.setDuration(380L);
                v.setInterpolator(new DecelerateInterpolator());
                v.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int curTop = (int) animation.getAnimatedValue();
                        if (finalAdView != null) {
                            RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) finalAdView.getLayoutParams());
                            layoutParams.topMargin = curTop;
                            finalAdView.setLayoutParams(layoutParams);
                        }
                    }
                });
                v.start();
                // The view is made visible right away so the slide-in can be seen while the margin
                // moves toward 0.
                adView.setVisibility(View.VISIBLE);
            }
            break;
            case POS_BELOW_CITY_SELECTION: {
                // Fades in only from a hidden state; fillAfter keeps the final alpha of 1 after
                // the 300 ms fade.
                if (adView.getVisibility() != View.VISIBLE) {
                    AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
                    animation.setDuration(300);
                    animation.setFillAfter(true);
                    adView.clearAnimation();
                    adView.startAnimation(animation);
                }
            }
            // The city-selection case falls through to here, and the visibility call after the
            // switch runs for every position.
            default:
                break;
        }
        adView.setVisibility(View.VISIBLE);
    }

    /**
     * 控件显示/隐藏 添加动画类
     */
    public static class Builder {
        AdCommonInterface.AdPosition position;
        int visibility;
        /**
         * No setter is shown for this field, so builds from this class keep the GONE default.
         */
        int animEnabled = View.GONE;
        View view;
        MojiAdGoneType goneType;

        public MultiAdViewAnimGenerator build() {
            return new MultiAdViewAnimGenerator(this);
        }

        public MultiAdViewAnimGenerator.Builder setPosition(AdCommonInterface.AdPosition position) {
            this.position = position;
            return this;
        }

        public MultiAdViewAnimGenerator.Builder setGoneType(MojiAdGoneType type) {
            goneType = type;
            return this;
        }

        // The height is not used; the animation height is taken from the view.
        public MultiAdViewAnimGenerator.Builder setAnimHeight(int height) {
            return this;
        }

        public MultiAdViewAnimGenerator.Builder setView(View view) {
            this.view = view;
            return this;
        }

        public MultiAdViewAnimGenerator.Builder setVisibility(int visibility) {
            this.visibility = visibility;
            return this;
        }
    }
}
