/*
 * Sizes an image view to exactly the status bar height so it can fill the space above the content.
 * The height is read from DeviceTool at construction on KitKat and later, and refreshed from the
 * window insets once attached on Marshmallow and later. onMeasure forces that height whatever
 * height spec the parent passes.
 */
package com.dradenix.mjweather.weather.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.dradenix.tool.DeviceTool;

public class StatusBarImageView extends ImageView {
    /**
     * Stays 0 below KitKat, so the view is measured with zero height there.
     */
    private int statusBarHeight = 0;

    public StatusBarImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        if (DeviceTool.isKitKatOrLater()) {
            statusBarHeight = DeviceTool.getStatusBarHeight();
        }
    }

    public StatusBarImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (DeviceTool.isKitKatOrLater()) {
            statusBarHeight = DeviceTool.getStatusBarHeight();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Insets are only available once attached, so the height is refreshed here. A new
            // layout is requested because the earlier measure used the constructor value.
            statusBarHeight = DeviceTool.getStatusBarOrCutoutHeight(getRootWindowInsets());
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(statusBarHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
