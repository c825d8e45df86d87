/*
 * Tracks whether the soft keyboard, a bottom function area, or both are shown, and keeps the area
 * as tall as the last keyboard. ResizeLayout's keyboard callbacks save the keyboard height through
 * ForumUtil and resize the area. showAutoView and hideAutoView move between states and notify two
 * optional listeners. The listen flag mutes only the resize listener, while the state listener
 * always hears show and hide.
 */
package com.dradenix.forum.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dradenix.forum.common.ForumUtil;

/**
 * A ResizeLayout whose bottom function area (emoticons, pictures) takes the soft keyboard's
 * height, so that switching between the keyboard and the area keeps the input bar in place.
 * Keyboard states: 100 nothing shown, 102 the function area shown, 103 the keyboard up.
 */
public class AutoHeightLayout extends ResizeLayout implements ResizeLayout.OnResizeListener {

    public static final int KEYBOARD_STATE_NONE = 100;
    public static final int KEYBOARD_STATE_FUNC = 102;
    public static final int KEYBOARD_STATE_BOTH = 103;

    private View autoView;
    /**
     * Starts at NONE; only the show, hide and keyboard methods below change it.
     */
    private int keyBoardState = KEYBOARD_STATE_NONE;
    private boolean listen = true;
    private OnAutoResizeListener autoResizeListener;
    private OnAutoViewStateChangedListener stateChangedListener;

    public AutoHeightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registers itself, which is how its onKeyboard methods get called.
        setOnResizeListener(this);
    }

    public void setAutoHeightLayoutView(View view) {
        autoView = view;
    }

    public void setOnAutoResizeListener(OnAutoResizeListener listener) {
        autoResizeListener = listener;
    }

    public void setOnAutoViewStateChangedListener(OnAutoViewStateChangedListener listener) {
        stateChangedListener = listener;
    }

    /**
     * While false (the screen is paused), keyboard changes are not handed on.
     */
    public void setListener(boolean enable) {
        listen = enable;
    }

    public int getKeyBoardState() {
        return keyBoardState;
    }

    public boolean isAutoViewShown() {
        return autoView != null && autoView.getVisibility() == View.VISIBLE;
    }

    public void showAutoView() {
        if (autoView != null) {
            // Uses the stored keyboard height, so the area fills the space the keyboard took; a
            // height of 0 or less leaves the layout height as it is.
            setAutoViewHeight(ForumUtil.getKeyboardHeight(getContext()));
            autoView.setVisibility(View.VISIBLE);
        }
        // NONE becomes FUNC; any other state becomes BOTH.
        keyBoardState = keyBoardState == KEYBOARD_STATE_NONE ? KEYBOARD_STATE_FUNC : KEYBOARD_STATE_BOTH;
        if (stateChangedListener != null) {
            stateChangedListener.onAutoViewStateChanged(true);
        }
    }

    public void hideAutoView() {
        if (autoView != null) {
            autoView.setVisibility(View.GONE);
        }
        // NONE whatever the keyboard is doing.
        keyBoardState = KEYBOARD_STATE_NONE;
        if (stateChangedListener != null) {
            stateChangedListener.onAutoViewStateChanged(false);
        }
        // Only the resize listener hears that the area was closed, and only while listening.
        if (listen && autoResizeListener != null) {
            autoResizeListener.onAutoViewClosed();
        }
    }

    private void setAutoViewHeight(int height) {
        // Zero or negative heights and views without layout params are ignored.
        if (autoView != null && height > 0) {
            ViewGroup.LayoutParams params = autoView.getLayoutParams();
            if (params != null) {
                params.height = height;
                autoView.setLayoutParams(params);
            }
        }
    }

    @Override
    public void onKeyboardShow(int height) {
        ForumUtil.saveKeyboardHeight(getContext(), height);
        setAutoViewHeight(height);
        // The keyboard counts as BOTH even when the function area is hidden.
        keyBoardState = KEYBOARD_STATE_BOTH;
        if (listen && autoResizeListener != null) {
            autoResizeListener.onSoftKeyboardShown();
        }
    }

    @Override
    public void onKeyboardHide(int height) {
        // With the keyboard gone, the state follows whether the area is still visible.
        keyBoardState = isAutoViewShown() ? KEYBOARD_STATE_FUNC : KEYBOARD_STATE_NONE;
        if (listen && autoResizeListener != null) {
            autoResizeListener.onSoftKeyboardHidden();
        }
    }

    @Override
    public void onKeyboardHeightChange(int height) {
        // Only the height follows; the state and listeners are left alone.
        ForumUtil.saveKeyboardHeight(getContext(), height);
        setAutoViewHeight(height);
    }

    public interface OnAutoResizeListener {
        void onSoftKeyboardShown();

        void onSoftKeyboardHidden();

        void onAutoViewClosed();
    }

    public interface OnAutoViewStateChangedListener {
        void onAutoViewStateChanged(boolean isVisible);
    }
}
