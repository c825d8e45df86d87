/*
 * Shows either a static message icon or three round avatar images that take turns on top by fading
 * out. setData rebuilds the children and starts a repeating 9-second ValueAnimator. With at least
 * three urls, its update listener fades the top image and reorders the children at set values,
 * while a stepped interpolator makes the value pause at 1, 2 and 3. The animator is created once,
 * stopped on detach or when the window token is gone, and started again on attach.
 */
package com.dradenix.newliveview.home.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dradenix.imageview.RoundCornerImageView;
import com.dradenix.newliveview.R;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ImageUtils;

import java.util.List;

public class HomeTitleMessageLayout extends FrameLayout {

    private ValueAnimator animator;
    private RoundCornerImageView firstImage;
    private RoundCornerImageView secondImage;
    private RoundCornerImageView thirdImage;
    /**
     * Holds the last list passed to setData; startAnimation does nothing while it is null or
     * empty.
     */
    private List<String> messages;

    public HomeTitleMessageLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HomeTitleMessageLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Each image is a 25dp square centered in the frame, so the images stack exactly on top of
     * each other.
     */
    private RoundCornerImageView createImage(Context context, int radius) {
        int dimensionPixelSize = DeviceTool.dp2px(25);
        RoundCornerImageView roundCornerImageView = new RoundCornerImageView(context);
        roundCornerImageView.setRadius(radius);
        FrameLayout.LayoutParams layoutParams = new LayoutParams(dimensionPixelSize, dimensionPixelSize);
        layoutParams.gravity = Gravity.CENTER;
        roundCornerImageView.setLayoutParams(layoutParams);
        return roundCornerImageView;
    }

    /**
     * Both constructors start with the single default icon until setData is called.
     */
    private void initView(@NonNull Context context) {
        firstImage = createImage(context, 0);
        addView(firstImage);
        firstImage.setImageResource(R.drawable.title_message_icon);
    }

    public void startAnimation() {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        if (animator == null) {
            // The value runs from 0 to 3 over ten keyframes, with a flat stretch at each of 1, 2
            // and 3, one per avatar. A cycle lasts 9000 ms, so each avatar gets a third of it.
            animator = ValueAnimator.ofFloat(0.0F, 0.5F, 1F, 1F, 1.5F, 2F, 2F, 2.5F, 3F, 3F).setDuration(9000);
            animator.setInterpolator(new CustomInterpolator());
            animator.setRepeatCount(ValueAnimator.INFINITE);//无限循环
            animator.addUpdateListener(new CustomAnimatorUpdateListener());
        }
        // Calling this again while the animator runs leaves it alone rather than restarting it.
        if (!animator.isStarted() && !animator.isRunning()) {
            animator.start();
        }

    }

    private class CustomAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        /**
         * Each flag records that the swap at its hold point has already run. This way the swap
         * happens once per hold, although the value stays equal for many frames.
         */
        boolean secondShown;
        boolean thirdShown;
        boolean firstShown;

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // A view that is no longer in a window stops its own animator here.
            if (HomeTitleMessageLayout.this.getWindowToken() == null) {
                stopAnimation();
                return;
            }
            // With fewer than three urls only firstImage exists, so the listener does nothing even
            // though the animator runs.
            if (firstImage == null || secondImage == null || thirdImage == null) {
                return;
            }
            float value = (float) animation.getAnimatedValue();
            // Children start in the order third, second, first, so first is on top. From 0 to 1
            // first fades, revealing second; at 1 second comes forward and third is made opaque
            // again. From 1 to 2 second fades, revealing third; at 2 third comes forward and first
            // is reset. From 2 to 3 third fades, revealing first; at 3 first comes forward and
            // second is reset, and the cycle repeats.
            if (0 <= value && value < 1) {
                firstImage.setAlpha(1 - value);
            } else if (value == 1 && !secondShown) {
                bringChildToFront(secondImage);
                thirdImage.setAlpha(1f);
                firstShown = false;
                secondShown = true;
                thirdShown = false;

            } else if (1 < value && value < 2) {
                secondImage.setAlpha(2 - value);

            } else if (value == 2 && !thirdShown) {
                bringChildToFront(thirdImage);
                firstImage.setAlpha(1f);
                firstShown = false;
                secondShown = false;
                thirdShown = true;

            } else if (2 < value && value < 3) {
                thirdImage.setAlpha(3 - value);

            } else if (value == 3 && !firstShown) {
                bringChildToFront(firstImage);
                secondImage.setAlpha(1f);
                firstShown = true;
                secondShown = false;
                thirdShown = false;
            }
        }
    }

    public void stopAnimation() {
        // Cancels any animator still running, including one left from an earlier list of three
        // after messages became empty.
        if (animator == null) {
            return;
        }
        animator.cancel();
        animator.end();
    }

    /**
     * Maps the linear time fraction to steps of 0.02, so the fades move in small jumps. It also
     * holds fixed outputs over three ranges: inputs above 0.22 up to 0.34 give 0.27, inputs above
     * 0.54 up to 0.66 give 0.6, and inputs above 0.88 give 0.93, then 1 from 0.99. For example,
     * input 0.3 gives 0.27, which lies between the keyframes at 2/9 and 3/9, both 1, so the value
     * holds at 1 for about 1.08 s of the 9 s cycle.
     */
    private class CustomInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float input) {
            if (input >= 0.99f) {
                return 1f;
            } else if (input > 0.88f) {
                return 0.93f;
            } else if (input > 0.86f) {
                return 0.88f;
            } else if (input > 0.84f) {
                return 0.86f;
            } else if (input > 0.82f) {
                return 0.84f;
            } else if (input > 0.80f) {
                return 0.82f;
            } else if (input > 0.78f) {
                return 0.80f;
            } else if (input > 0.76f) {
                return 0.78f;
            } else if (input > 0.74f) {
                return 0.76f;
            } else if (input > 0.72f) {
                return 0.74f;
            } else if (input > 0.70f) {
                return 0.72f;
            } else if (input > 0.68f) {
                return 0.70f;
            } else if (input > 0.66f) {
                return 0.68f;
            }
            else if (input > 0.54f) {
                return 0.6f;
            } else if (input > 0.52f) {
                return 0.54f;
            } else if (input > 0.50f) {
                return 0.52f;
            } else if (input > 0.48f) {
                return 0.5f;
            } else if (input > 0.46f) {
                return 0.48f;
            } else if (input > 0.44f) {
                return 0.46f;
            } else if (input > 0.42f) {
                return 0.44f;
            } else if (input > 0.4f) {
                return 0.42f;
            } else if (input > 0.38f) {
                return 0.4f;
            } else if (input > 0.36f) {
                return 0.38f;
            } else if (input > 0.34f) {
                return 0.36f;
            }
            else if (input > 0.22f) {
                return 0.27f;
            } else if (input > 0.20f) {
                return 0.22f;
            } else if (input > 0.18f) {
                return 0.20f;
            } else if (input > 0.16f) {
                return 0.18f;
            } else if (input > 0.14f) {
                return 0.16f;
            } else if (input > 0.12f) {
                return 0.14f;
            } else if (input > 0.10f) {
                return 0.12f;
            } else if (input > 0.08f) {
                return 0.10f;
            } else if (input > 0.06f) {
                return 0.08f;
            } else if (input > 0.04f) {
                return 0.06f;
            } else if (input > 0.02f) {
                return 0.04f;
            }
            return 0.02f;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only resumes an animator created earlier; startAnimation still checks the message list.
        if (animator != null) {
            startAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (animator != null) {
            stopAnimation();
        }

    }

    public void setData(List<String> messages) {
        this.messages = messages;
        // The children are rebuilt on every call, so the old images and their alphas are
        // discarded, while the animator and its listener flags are kept.
        removeAllViews();
        Context context = getContext();
        int radius = DeviceTool.dp2px(13);
        // With no urls or fewer than three, the square default icon is shown. Otherwise the first
        // three urls are used, and any extra ones are ignored.
        if (messages == null || messages.size() < 3) {
            firstImage = createImage(context, 0);
            secondImage = null;
            thirdImage = null;
            addView(firstImage);
            firstImage.setImageResource(R.drawable.title_message_icon);
        } else {
            firstImage = createImage(context, radius);
            secondImage = createImage(context, radius);
            thirdImage = createImage(context, radius);
            // The images are added in reverse so that firstImage ends on top, matching the
            // listener's starting order.
            addView(thirdImage);
            addView(secondImage);
            addView(firstImage);
            int default_image_res = R.drawable.default_user_face_male;
            ImageUtils.loadImageWithDefault(context, messages.get(0), firstImage, default_image_res);
            ImageUtils.loadImageWithDefault(context, messages.get(1), secondImage, default_image_res);
            ImageUtils.loadImageWithDefault(context, messages.get(2), thirdImage, default_image_res);
        }
        startAnimation();
    }
}
