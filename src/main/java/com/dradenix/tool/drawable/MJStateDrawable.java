/*
 * Builds a StateListDrawable from a resource or a drawable, showing a mutated copy, faded or
 * darkened, while pressed and the original otherwise. Resource ids are resolved against the
 * application context.
 */
package com.dradenix.tool.drawable;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import androidx.core.content.ContextCompat;

import com.dradenix.tool.AppDelegate;

/**
 * A drawable (or colour) resource that shows it is pressed: faded for PRESSED_ALPHA, darkened for
 * PRESSED_DARK (for light backgrounds such as white buttons).
 */
public class MJStateDrawable extends StateListDrawable {

    public static final int PRESSED_ALPHA = 0;
    public static final int PRESSED_DARK = 1;

    private static final int PRESSED_ALPHA_VALUE = 0x80;
    private static final int PRESSED_DARK_COLOR = 0x33000000;

    public MJStateDrawable(int resId) {
        this(resId, PRESSED_ALPHA);
    }

    public MJStateDrawable(int resId, int type) {
        this(ContextCompat.getDrawable(AppDelegate.getAppContext(), resId), type);
    }

    public MJStateDrawable(Drawable drawable, int type) {
        Drawable pressed = copyOf(drawable);
        if (pressed != null) {
            if (type == PRESSED_DARK) {
                // SRC_ATOP draws the dark colour only over the drawable's own pixels, so
                // transparent areas stay transparent.
                pressed.setColorFilter(new PorterDuffColorFilter(PRESSED_DARK_COLOR, PorterDuff.Mode.SRC_ATOP));
            } else {
                // setAlpha takes 0 to 255, so this value is about half opacity.
                pressed.setAlpha(PRESSED_ALPHA_VALUE);
            }
            // The pressed state is added before the empty default because the first match wins.
            // When no copy can be made only the default is added, and pressing shows no change.
            addState(new int[]{android.R.attr.state_pressed}, pressed);
        }
        addState(new int[]{}, drawable);
    }

    private static Drawable copyOf(Drawable drawable) {
        if (drawable == null || drawable.getConstantState() == null) {
            return null;
        }
        // newDrawable plus mutate gives the copy its own state, so the alpha or filter does not
        // leak into the original or into other drawables from the same resource.
        return drawable.getConstantState().newDrawable(AppDelegate.getAppContext().getResources()).mutate();
    }
}
