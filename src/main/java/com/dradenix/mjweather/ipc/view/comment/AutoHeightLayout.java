/*
 * Acts as its own ResizeLayout listener and turns the keyboard height it receives into the height
 * of one chosen view. Pop and change give that view the keyboard height; close sets it to 0. The
 * outer listener is told afterwards, unless setListener(false) has muted it.
 */
package com.dradenix.mjweather.ipc.view.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

/**
 * A ResizeLayout that gives its auto-height view the soft keyboard's height while the keyboard is
 * up, and tells its listener when the keyboard pops, closes or changes.
 */
public class AutoHeightLayout extends ResizeLayout implements ResizeLayout.OnResizeListener {
    private View autoHeightView;
    private OnAutoResizeListener autoResizeListener;
    private boolean listen = true;

    public AutoHeightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registers itself for keyboard events; a later setOnResizeListener call by another owner
        // would stop the automatic height updates.
        setOnResizeListener(this);
    }

    public void setAutoHeightLayoutView(View view) {
        autoHeightView = view;
    }

    public void setOnAutoResizeListener(OnAutoResizeListener listener) {
        autoResizeListener = listener;
    }

    /**
     * While false, keyboard changes are not handed on.
     */
    public void setListener(boolean enable) {
        listen = enable;
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hides whatever keyboard is open for this layout's window, not only one belonging to
            // a particular field.
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    /**
     * Does nothing if no auto-height view is set or it has no layout params yet, for example
     * before it is attached to a parent.
     */
    private void setAutoHeight(int height) {
        if (autoHeightView != null) {
            ViewGroup.LayoutParams params = autoHeightView.getLayoutParams();
            if (params != null) {
                params.height = height;
                autoHeightView.setLayoutParams(params);
            }
        }
    }

    @Override
    public void onSoftPop(int softInputHeight) {
        // The height is applied even while listening is off; only the notification is muted.
        setAutoHeight(softInputHeight);
        if (listen && autoResizeListener != null) {
            autoResizeListener.onSoftPop();
        }
    }

    @Override
    public void onSoftClose(int softInputHeight) {
        // Closing collapses the view to 0, whatever height the close callback reports.
        setAutoHeight(0);
        if (listen && autoResizeListener != null) {
            autoResizeListener.onSoftClose();
        }
    }

    @Override
    public void onSoftChanged(int softInputHeight) {
        setAutoHeight(softInputHeight);
        if (listen && autoResizeListener != null) {
            autoResizeListener.onSoftChanged();
        }
    }

    public interface OnAutoResizeListener {
        void onSoftPop();

        void onSoftClose();

        void onSoftChanged();
    }
}
