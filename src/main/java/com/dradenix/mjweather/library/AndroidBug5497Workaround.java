/*
 * Keeps an activity's content view sized to the visible part of the window, so a soft keyboard
 * shrinks the layout instead of covering it. The constructor takes the first child of the
 * activity's content frame and listens for global layouts on it. On each layout pass the bottom of
 * the visible frame is compared with the last value, and on a change the child's height is set and
 * a new layout is requested. setFullScreen chooses how much height is subtracted.
 */
package com.dradenix.mjweather.library;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.dradenix.tool.DeviceTool;

/**
 * Android 软键盘 会遮挡输入框的问题
 */
public class AndroidBug5497Workaround {

    private final View contentView;
    private int lastVisibleHeight;
    private final FrameLayout.LayoutParams contentLayoutParams;
    /**
     * Subtracted from every computed height; it stays 0 until setFullScreen is called.
     */
    private int navBarHeight;

    /**
     * Must be built after setContentView, since it takes the content frame's first child and casts
     * its layout params to FrameLayout's.
     */
    public AndroidBug5497Workaround(Activity jumpActivity) {
        FrameLayout content = (FrameLayout) jumpActivity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeContent();
            }
        });
        contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    /**
     * The bottom edge of the visible display frame moves up when a keyboard covers part of the
     * window.
     */
    private int computeVisibleHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return r.bottom;
    }

    private void resizeContent() {
        int visibleHeight = computeVisibleHeight();
        // Acting only on a change keeps the requestLayout below from starting another resize with
        // the same value.
        if (visibleHeight != lastVisibleHeight) {
            int rootViewHeight = contentView.getRootView().getHeight();
            int heightDifference = rootViewHeight - visibleHeight;
            // A gap of more than 70px between root height and visible bottom is taken as a
            // keyboard. For example, root 2000 and bottom 1200 give 800, so the height becomes
            // 1200 minus navBarHeight; otherwise the full root height is used.
            if (heightDifference > 70) {
                contentLayoutParams.height = visibleHeight - navBarHeight;
            } else {
                contentLayoutParams.height = rootViewHeight - navBarHeight;
            }
            contentView.requestLayout();
            lastVisibleHeight = visibleHeight;
        }
    }

    public void setFullScreen(boolean isFullScreen) {
        if (isFullScreen) {
            navBarHeight = 0;
        } else {
            navBarHeight = DeviceTool.getStatusBarHeightLegacy();
        }
    }

}
