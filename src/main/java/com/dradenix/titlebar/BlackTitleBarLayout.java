/*
 * A RelativeLayout title bar that adds a background image child of its own and, on KitKat and
 * later, grows its height by the status bar height. Both constructors call initView, which creates
 * and tags that image. onLayout stretches each child with that tag over the whole bar, and
 * onMeasure adds the inset.
 */
package com.dradenix.titlebar;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dradenix.tool.DeviceTool;
import com.dradenix.widget.R;

public class BlackTitleBarLayout extends RelativeLayout {
    /**
     * Stays 0 below KitKat, so onMeasure then adds nothing.
     */
    private int statusBarHeight;
    private boolean useImageAlpha;
    public ImageView maskView;

    public BlackTitleBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BlackTitleBarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initView(Context context) {
        int currentAPI = Build.VERSION.SDK_INT;
        if (currentAPI >= Build.VERSION_CODES.KITKAT)
            statusBarHeight = DeviceTool.getStatusBarHeight();
        // setImageAlpha is used from API 16; older versions fall back to view alpha. Both calls
        // set 255, which is fully opaque.
        useImageAlpha = currentAPI >= 16;
        maskView = new ImageView(context);
        maskView.setScaleType(ImageView.ScaleType.FIT_XY);
        if (currentAPI >= Build.VERSION_CODES.KITKAT)
            maskView.setImageResource(R.drawable.titlebar_background);
        if (useImageAlpha) {
            maskView.setImageAlpha(255);
        } else {
            maskView.setAlpha(255);
        }
        maskView.setTag("imageview_mask");
        addView(maskView);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The tagged child is laid out after the superclass, so its full-size bounds replace
        // RelativeLayout's placement; for example, r - l is the width in local coordinates.
        super.onLayout(changed, l, t, r, b);
        View viewMask;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            viewMask = getChildAt(i);
            if (viewMask != null && viewMask.getTag() != null && viewMask.getTag().equals("imageview_mask")) {
                viewMask.layout(0, 0, r - l, b - t);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Adding to the packed spec raises its size part by statusBarHeight and leaves the mode
        // bits as they were.
        heightMeasureSpec += statusBarHeight;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
