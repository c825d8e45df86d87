/*
 * Shows a short, centred tip as a custom Toast with an icon and an optional message. The Builder
 * gathers the message, mode and defaults, and build() copies them into a new instance. show()
 * inflates the layout, shows the toast and posts a cancel to the Handler after the set duration. A
 * static flag is shared by every instance, so only one tip is on screen at a time, and the posted
 * cancel clears it again.
 */
package com.dradenix.tipview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.dradenix.widget.R;

/**
 * 界面操作提示 提供常用的提示类型
 * 成功、失败，&&警告
 *
 */

public class MJTipView {
    private Context context;
    @DrawableRes
    private int iconRes = -1;
    private String message;
    /**
     * Static, so it is shared by all instances: while any tip is up, show() on another instance
     * returns without showing anything.
     */
    private static volatile boolean showing = false;
    private long duration = 2000;
    /**
     * Static, and replaced by each constructor; new Handler() binds to the Looper of the thread
     * that builds the tip.
     */
    private static Handler handler;
    private MJTipView.TipMode mode = TipMode.SUCCESS;

    @SuppressLint("ResourceType")
    private View createView() {
        LayoutInflater inflater = LayoutInflater
                .from(this.context);
        View placeHolderView = inflater.inflate(R.layout.tipview_layout_common, null, false);
        ImageView iconView = (ImageView) placeHolderView.findViewById(R.id.image_view_icon);
        TextView msgView = (TextView) placeHolderView.findViewById(R.id.text_view_message);
        // A null or empty message hides the text view, so only the icon is shown.
        if (TextUtils.isEmpty(this.message)) {
            msgView.setVisibility(View.GONE);
        } else {
            msgView.setVisibility(View.VISIBLE);
            msgView.setText(this.message);
        }
        iconView.setImageResource(this.iconRes > 0 ? this.iconRes : this.mode.resIcon);
        return placeHolderView;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setIconRes(@DrawableRes int iconRes) {
        this.iconRes = iconRes;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMode(MJTipView.TipMode mode) {
        this.mode = mode;
    }

    public void show() {
        // A second call made while a tip is showing is dropped, not queued.
        if (showing) {
            return;
        }
        showing = true;
        final Toast toast = new Toast(this.context);
        // The tip is centred with no offset.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(this.createView());
        // The posted cancel, not this value, decides when the tip disappears if duration is
        // shorter.
        toast.setDuration(Toast.LENGTH_LONG);
        // With the default 2000 ms, the toast is cancelled and the flag cleared two seconds after
        // show().
        handler.postDelayed(new Runnable() {
            public void run() {
                MJTipView.showing = false;
                if (null != toast) {
                    toast.cancel();
                }

            }
        }, this.duration);
        toast.show();
    }

    private MJTipView(Context context) {
        this.context = context;
        handler = new Handler();
    }

    public static class Builder {
        @DrawableRes
        private int iconRes = -1;
        private String message;
        private long duration = 2000;
        private TipMode mode = TipMode.SUCCESS;
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public MJTipView build() {
            // Each builder field is copied into a new instance, so later changes to the builder do
            // not affect a tip that was already built.
            MJTipView view = new MJTipView(this.context);
            view.setIconRes(this.iconRes);
            view.setMessage(this.message);
            view.setDuration(this.duration);
            view.setMode(this.mode);
            return view;
        }

        public MJTipView.Builder setMessageResId(@StringRes int messageResId) {
            // The resource is resolved to text right away through the builder's context.
            this.message = this.context.getString(messageResId);
            return this;
        }

        public MJTipView.Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public void show() {
            this.build().show();
        }

        public MJTipView.Builder setMode(MJTipView.TipMode mode) {
            this.mode = mode;
            return this;
        }
    }

    /**
     * Each mode carries the default drawable that is used when no custom icon is set.
     */
    public enum TipMode {
        SUCCESS(R.drawable.tipview_success),
        FAIL(R.drawable.tipview_error),
        WARNING(R.drawable.tipview_fail);

        @DrawableRes
        private int resIcon;

        TipMode(@DrawableRes int resIcon) {
            this.resIcon = resIcon;
        }
    }
}
