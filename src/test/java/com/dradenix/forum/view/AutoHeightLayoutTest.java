/*
 * Builds an AutoHeightLayout around a hidden FrameLayout used as its function area. It then drives
 * one fixed sequence of calls, checking getKeyBoardState after each: showAutoView, onKeyboardShow,
 * onKeyboardHide, hideAutoView. The keyboard height passed to onKeyboardShow ends up as the area's
 * layout height, which is asserted along the way.
 */
package com.dradenix.forum.view;

import android.view.View;
import android.widget.FrameLayout;

import com.dradenix.tool.AppDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The keyboard states the new topic and square screens switch on: the function area opens from
 * nothing (102), the keyboard over it gives 103, the keyboard going leaves the area (102), and
 * closing the area gives 100.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoHeightLayoutTest {

    @Test
    public void keyboardAndFunctionAreaStates() {
        AppDelegate.init(RuntimeEnvironment.getApplication(), true);
        AutoHeightLayout layout = new AutoHeightLayout(RuntimeEnvironment.getApplication(), null);
        FrameLayout area = new FrameLayout(RuntimeEnvironment.getApplication());
        // A zero height and GONE visibility give the starting state of none.
        area.setLayoutParams(new FrameLayout.LayoutParams(10, 0));
        area.setVisibility(View.GONE);
        layout.setAutoHeightLayoutView(area);
        assertEquals(AutoHeightLayout.KEYBOARD_STATE_NONE, layout.getKeyBoardState());

        layout.showAutoView();
        assertEquals(AutoHeightLayout.KEYBOARD_STATE_FUNC, layout.getKeyBoardState());
        assertTrue(layout.isAutoViewShown());

        // The 700 passed here becomes the area's height, as asserted just below.
        layout.onKeyboardShow(700);
        assertEquals(AutoHeightLayout.KEYBOARD_STATE_BOTH, layout.getKeyBoardState());
        assertEquals(700, area.getLayoutParams().height);

        // With the area still shown, hiding the keyboard returns to the function-area state rather
        // than to none.
        layout.onKeyboardHide(0);
        assertEquals(AutoHeightLayout.KEYBOARD_STATE_FUNC, layout.getKeyBoardState());

        layout.hideAutoView();
        assertEquals(AutoHeightLayout.KEYBOARD_STATE_NONE, layout.getKeyBoardState());
        assertFalse(layout.isAutoViewShown());
    }
}
