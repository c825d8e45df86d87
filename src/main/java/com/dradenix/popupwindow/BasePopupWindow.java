/*
 * PopupWindow subclass that dims the host activity's window while the popup is shown and closes
 * the popup on the back key. setContentView must be called before any show method, because it
 * records the content view's Context, and setWindowAlpha casts that Context to Activity to reach
 * its window. Each show method starts an animator that lowers the window alpha from 1 to dimAlpha
 * over 360 ms. dismiss runs the reverse over 320 ms. setBackgroundDrawable and setOutsideTouchable
 * share the backgroundDrawable field, and the drawable is handed to the superclass only while
 * outside touch is enabled.
 */
package com.dradenix.popupwindow;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 1. 自动处理透明度
 * 2. 支持按back键关闭窗口
 */
public class BasePopupWindow extends PopupWindow {
    private Context context;
    //设置背景变暗的程度值
    private float dimAlpha = 0.7f;
    private Drawable backgroundDrawable;

    /**
     * The view is made focusable so it can receive key events. Back dismisses the popup and
     * consumes the event; any other key returns false so it is handled as usual.
     */
    private void bindKeyListener(View view) {
        if (view != null) {
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dismiss();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void setContentView(View contentView) {
        if(contentView != null) {
            // A measure spec of 0 is UNSPECIFIED mode, so the view is measured at the size it
            // wants, and its measured size is known before the window is shown.
            contentView.measure(0, 0);
            // getContext and setWindowAlpha depend on this value. A null contentView is ignored
            // and leaves the previous context in place.
            context = contentView.getContext();
            super.setContentView(contentView);
            bindKeyListener(contentView);
        }
    }

    private ValueAnimator createDismissAnimator() {
        ValueAnimator anim = ValueAnimator.ofFloat(dimAlpha, 1f);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                setWindowAlpha(alpha);
            }
        });
        anim.setDuration(320);
        return anim;
    }

    private ValueAnimator createShowAnimator() {
        ValueAnimator anim = ValueAnimator.ofFloat(1f, dimAlpha);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                setWindowAlpha(alpha);
            }
        });
        anim.setDuration(360);
        return anim;
    }

    /**
     * Writes the alpha into the activity window's layout params: 1 is fully opaque, and the
     * default dimAlpha of 0.7 dims it.
     */
    private void setWindowAlpha(float alpha) {
        Window window = ((Activity)getContext()).getWindow();
        if(window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.alpha = alpha;
            window.setAttributes(lp);
        }
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void dismiss() {
        // The popup is removed first, then the animator brings the window back from dimAlpha to 1.
        super.dismiss();
        createDismissAnimator().start();
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        // The drawable is only stored here. Re-applying the current outside-touch flag decides
        // whether it actually reaches the superclass.
        this.backgroundDrawable = background;
        setOutsideTouchable(isOutsideTouchable());
    }

    @Override
    public void setOutsideTouchable(boolean touchable) {
        super.setOutsideTouchable(touchable);
        if(touchable) {
            // If no drawable was given, a transparent one is created so a background exists
            // without any visible change.
            if(backgroundDrawable == null) {
                backgroundDrawable = new ColorDrawable(Color.TRANSPARENT);
            }
            super.setBackgroundDrawable(backgroundDrawable);
        } else {
            super.setBackgroundDrawable(null);
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        createShowAnimator().start();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        createShowAnimator().start();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        createShowAnimator().start();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        createShowAnimator().start();
    }
}
