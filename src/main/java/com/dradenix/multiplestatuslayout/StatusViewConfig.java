/*
 * Holds the settings for one status view (icon, texts, button and placement) as a value that only
 * the nested builder fills, because the constructor is private. Callers chain the builder's
 * setters and then call build. Build looks up the icon drawable and sets the hasText, hasSubText
 * and hasButton flags from whether each string is empty.
 */
package com.dradenix.multiplestatuslayout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.dradenix.widget.R;

/**
 * @funcDes StatusLayout 绑定StatusView Config类
 */
class StatusViewConfig {
    private Drawable icon;
    private String text;
    private String subText;
    private String buttonText;
    private View.OnClickListener clickListener;
    /**
     * Build always overwrites these three defaults, so what counts is whether the matching string
     * was non-empty when build ran.
     */
    private boolean hasText = true;
    private boolean hasSubText = true;
    private boolean hasButton = false;
    private boolean showIconOnly = false;
    private int topMargin = 0;
    private boolean lightMode;
    private int layoutMode;

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    @NonNull
    public String getButtonText() {
        return buttonText;
    }

    @NonNull
    public Drawable getIcon() {
        return icon;
    }

    @NonNull
    public String getText() {
        return text;
    }

    public String getSubText() { return subText; }

    /**
     * True only when the button text given to setButton was neither null nor empty; a listener on
     * its own does not turn the button on.
     */
    public boolean isHasButton() {
        return hasButton;
    }

    public boolean isHasText() {
        return hasText;
    }

    public boolean isHasSubText() {
        return hasSubText;
    }

    public boolean isShowIconOnly() {
        return showIconOnly;
    }

    public int getTopMargin() {
        return topMargin;
    }

    public boolean isLightMode() {
        return lightMode;
    }

    /**
     * 0 centred, 1 moved to the middle of the parent, 2 the top layout file.
     */
    public int getLayoutMode() {
        return layoutMode;
    }

    /**
     * Private, so instances come only from StatusViewBuild.build, which assigns every field.
     */
    private StatusViewConfig() {
    }

    public static class StatusViewBuild {
        private String text;
        private String subText;
        private String buttonText;
        private View.OnClickListener clickListener;
        /**
         * Kept until build, where it turns iconRes into a Drawable.
         */
        private Context context;
        private final static int DEFAULT_ICON_RES = R.drawable.view_icon_empty;
        @DrawableRes
        private int iconRes = DEFAULT_ICON_RES;
        private boolean showIconOnly = false;
        private int topMargin = 0;
        private boolean lightMode;
        /**
         * Left at 0 when not set, which is the first mode listed on getLayoutMode.
         */
        private int layoutMode;

        public StatusViewBuild(Context context) {
            this.context = context;
        }

        public StatusViewConfig build() {
            StatusViewConfig config = new StatusViewConfig();
            // The drawable is looked up here rather than in setIconRes, so the last resource id
            // set before build is the one used.
            config.icon = ContextCompat.getDrawable(context, iconRes);
            config.text = this.text;
            config.subText = this.subText;
            config.buttonText = this.buttonText;
            config.clickListener = this.clickListener;
            config.showIconOnly = this.showIconOnly;
            // TextUtils.isEmpty treats null and "" alike, so an unset text and setText("") both
            // give hasText false.
            config.hasText = !TextUtils.isEmpty(text);
            config.hasSubText = !TextUtils.isEmpty(subText);
            config.hasButton = !TextUtils.isEmpty(buttonText);
            config.topMargin = topMargin;
            config.lightMode = lightMode;
            config.layoutMode = layoutMode;

            return config;
        }

        public StatusViewBuild setIconRes(@DrawableRes int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public StatusViewBuild setShowIconOnly(boolean showIconOnly) {
            this.showIconOnly = showIconOnly;
            return this;
        }

        /**
         * Protected, so unlike the other setters it can be reached only from this package or a
         * subclass; otherwise topMargin stays 0.
         */
        protected StatusViewBuild setTopMargin(int topMargin) {
            this.topMargin = topMargin;
            return this;
        }

        public StatusViewBuild setLightMode(boolean lightMode) {
            this.lightMode = lightMode;
            return this;
        }

        public StatusViewBuild setLayoutMode(int layoutMode) {
            this.layoutMode = layoutMode;
            return this;
        }

        public StatusViewBuild setText(String text) {
            this.text = text;
            return this;
        }

        public StatusViewBuild setSubText(String text) {
            this.subText = text;
            return this;
        }

        /**
         * The listener is stored as given, but build decides hasButton from buttonText alone.
         */
        public StatusViewBuild setButton(String buttonText, View.OnClickListener listener) {
            this.buttonText = buttonText;
            this.clickListener = listener;
            return this;
        }
    }
}
