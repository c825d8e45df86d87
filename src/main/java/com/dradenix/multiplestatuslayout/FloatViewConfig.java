/*
 * Holds the display settings for a float tip banner: text, colors, icons, background, timing and
 * click handling. These values are filled only through the nested builder. The builder gets its
 * default background and white text color from a Context, and build copies every builder field
 * into a new config. The layout then reads the config through its getters when it shows the tip.
 */
package com.dradenix.multiplestatuslayout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.dradenix.widget.R;

/**
 * There are no setters, so once build returns a config, later builder calls do not change it.
 */
public class FloatViewConfig {
    private boolean animated;

    /**
     * This is how long, in milliseconds, the tip holds in place between sliding in and sliding
     * out.
     */
    private long duration;
    /**
     * This is how long, in milliseconds, each slide animation runs.
     */
    private long animDuration;
    private boolean closeVisible;
    /**
     * A value of 0 means no icon; the layout turns 0 into a null drawable.
     */
    @DrawableRes
    private int leftIconRes = 0;
    @DrawableRes
    private int rightIconRes = 0;
    @ColorInt
    private int textColor = 0;

    private String text;
    private Drawable background;
    private View.OnClickListener clickListener;

    public long getAnimDuration() {
        return animDuration;
    }

    public Drawable getBackground() {
        return background;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    @DrawableRes
    public int getLeftIconRes() {
        return leftIconRes;
    }

    public String getText() {
        return text;
    }

    @ColorInt
    public int getTextColor() {
        return textColor;
    }

    @DrawableRes
    public int getRightIconRes() {
        return rightIconRes;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isAnimated() {
        return animated;
    }

    public boolean isCloseVisible() {
        return closeVisible;
    }

    /**
     * Defaults: animated, a 3000 ms hold, 500 ms slides, close button hidden and no icons. A call
     * such as new FloatViewBuild(ctx).setText("Saved").build() therefore keeps all of these
     * defaults.
     */
    public static class FloatViewBuild {

        private String text;
        private boolean animated = true;
        private Drawable background;
        private long duration = 3000;
        private long animDuration = 500;
        private boolean closeVisible = false;
        @DrawableRes
        private int leftIconRes = 0;
        @DrawableRes
        private int rightIconRes = 0;
        @ColorInt
        private int textColor;
        private View.OnClickListener clickListener;

        public FloatViewBuild(Context context) {
            // The background is loaded from a color resource as a drawable. It is resolved once,
            // here, and is replaced only if setBackground is called.
            background = ContextCompat.getDrawable(context, R.color.black_float_tip_bk);
            textColor = ContextCompat.getColor(context, android.R.color.white);
        }

        public FloatViewBuild setAnimated(boolean animated) {
            this.animated = animated;
            return this;
        }

        /**
         * Every field is copied across, including those the builder has no setter for, so those
         * keep their initial values.
         */
        public FloatViewConfig build() {
            FloatViewConfig config = new FloatViewConfig();
            config.text = text;
            config.animated = animated;
            config.duration = duration;
            config.background = background;
            config.closeVisible = closeVisible;
            config.leftIconRes = leftIconRes;
            config.rightIconRes = rightIconRes;
            config.textColor = textColor;
            config.animDuration = animDuration;
            config.clickListener = clickListener;
            return config;
        }

        public FloatViewBuild setBackground(Drawable background) {
            this.background = background;
            return this;
        }

        public FloatViewBuild setText(String text) {
            this.text = text;
            return this;
        }

        public FloatViewBuild setTextColor(@ColorInt int textColor) {
            this.textColor = textColor;
            return this;
        }

        public FloatViewBuild setDuration(long duration) {
            this.duration = duration;
            return this;
        }
    }
}
