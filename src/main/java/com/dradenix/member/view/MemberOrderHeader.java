/*
 * Sizes an ImageView header to a fixed height: the status bar height plus a 48 dp band and a 60 dp
 * band, both converted to pixels. Width is whatever the parent's measure spec offers, and the
 * height spec is ignored. The status bar part starts at 0 and is read at construction on KitKat or
 * later. On API 23 or later it is read again from the window insets once the view is attached.
 */
package com.dradenix.member.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.dradenix.tool.DeviceTool;

public class MemberOrderHeader extends ImageView{

    private int statusBarHeight = 0;
    private int topBarHeight = DeviceTool.dpToPx(48f);
    private int bottomBarHeight = DeviceTool.dpToPx(60f);

    public MemberOrderHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        if(DeviceTool.isKitKatOrLater()) {
            statusBarHeight = DeviceTool.getStatusBarHeight();
        }
    }

    public MemberOrderHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if(DeviceTool.isKitKatOrLater()) {
            statusBarHeight = DeviceTool.getStatusBarHeight();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // getRootWindowInsets exists only from API 23, hence the version check; requestLayout
            // makes onMeasure run again with the new height.
            statusBarHeight = DeviceTool.getStatusBarOrCutoutHeight(getRootWindowInsets());
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, statusBarHeight + topBarHeight + bottomBarHeight);
    }
}
