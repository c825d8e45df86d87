/*
 * The dimming is tied to the pressed state that ImageView already tracks, so no touch handling is
 * needed here.
 */
package com.dradenix.mjad.base.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ad image that darkens while it is pressed.
 */
public class AdPressImageView extends ImageView {

    public AdPressImageView(Context context) {
        super(context);
    }

    public AdPressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdPressImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (pressed) {
            // Black at alpha 60 of 255, about a quarter, drawn SRC_ATOP so only the image's opaque
            // pixels darken and transparent corners stay clear.
            setColorFilter(Color.argb(60, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
        } else {
            // Releasing the press removes every color filter, including any set elsewhere.
            clearColorFilter();
        }
    }
}
