/*
 * A title bar whose height is fixed at the title bar dimension plus a top inset, whatever the
 * parent asks for. Both constructors start with the status bar height on KitKat and later. On
 * Marshmallow and later, onAttachedToWindow reads the status bar or cutout height from the root
 * window insets and, if it differs, rebuilds the exact spec and requests layout.
 */
package com.dradenix.titlebar;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.dradenix.tool.DeviceTool;
import com.dradenix.widget.R;

/**
 * 自适应StatusBar的TitleBarLayout
 */

public class HomeTitleBarLayout extends RelativeLayout {
    private int statusBarInset = 0;
    private int heightMeasureSpec;
    private int titleBarHeight;

    public HomeTitleBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (DeviceTool.isKitKatOrLater()) {
            statusBarInset = DeviceTool.getStatusBarHeight();
        }
        titleBarHeight = (int) DeviceTool.getDimension(R.dimen.main_title_bar_height);
        // EXACTLY fixes the height; for example, an inset of 24 plus a bar of 56 gives exactly 80
        // px.
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(statusBarInset + titleBarHeight, View.MeasureSpec.EXACTLY);
    }

    public HomeTitleBarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (DeviceTool.isKitKatOrLater()) {
            statusBarInset = DeviceTool.getStatusBarHeight();
        }
        titleBarHeight = (int) DeviceTool.getDimension(R.dimen.main_title_bar_height);
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(statusBarInset + titleBarHeight, View.MeasureSpec.EXACTLY);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // getRootWindowInsets needs API 23 and a view that is attached, which is why it is read
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int newStatus = DeviceTool.getStatusBarOrCutoutHeight(getRootWindowInsets());
            // Layout is requested only when the inset changes, which avoids a needless layout
            // pass.
            if (statusBarInset != newStatus) {
                statusBarInset = newStatus;
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(statusBarInset + titleBarHeight, View.MeasureSpec.EXACTLY);
                requestLayout();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int ignoredHeightMeasureSpec) {
        // The parent's height spec is ignored; the stored exact spec is always used.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
