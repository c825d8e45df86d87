/*
 * Hides the comment input box and resets the comment being written when a finger comes down
 * outside the focused EditText. It then lets the back key close an open pop-up menu before the
 * screen itself. The hide, reset and menu hooks do nothing here, so subclasses fill them in.
 */
package com.dradenix.newliveview.base;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * A live-view screen with a comment input box: a touch outside the focused input hides the box
 * and resets the comment being written.
 */
public abstract class NeedShowInputBoxActivity extends BaseLiveViewActivity {

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the first touch of a gesture is tested, so a drag that starts inside the input
        // never hides it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View focus = getCurrentFocus();
            if (focus instanceof EditText) {
                Rect rect = new Rect();
                // The global visible rect and getRawX/getRawY are both in screen coordinates, so
                // they can be compared directly.
                focus.getGlobalVisibleRect(rect);
                if (!rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    hideInputBox();
                    resetCommentInput();
                }
            }
        }
        // The touch is always passed on, so a tap that hides the box still reaches the view under
        // the finger.
        return super.dispatchTouchEvent(ev);
    }

    protected void hideInputBox() {
    }

    protected void resetCommentInput() {
    }

    /** The back key first closes a screen's open pop-up menu. */
    @Override
    public void onBackPressed() {
        if (!dismissMenuIfShowing()) {
            super.onBackPressed();
        }
    }

    /** True when a pop-up menu was showing and is now closed. */
    protected boolean dismissMenuIfShowing() {
        return false;
    }
}
