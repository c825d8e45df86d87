/*
 * ImageView that dims its drawable to alpha 102 of 255 (40%) while pressed or disabled, and
 * restores full opacity otherwise.
 */
package com.dradenix.imageview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ClickEffectImageView extends ImageView {

    public ClickEffectImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ClickEffectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            // Only the drawable current at this call is affected; an image set later is not dimmed
            // here.
            drawable.setAlpha(enabled ? 255 : 102);
        }
        super.setEnabled(enabled);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Feedback applies only to enabled, clickable views: down dims, up and cancel restore. The
        // event always reaches super, so click handling is unchanged.
        if (isEnabled() && isClickable()) {
            Drawable drawable = getDrawable();
            if (null != drawable) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    drawable.setAlpha(255);
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    drawable.setAlpha(102);
                }
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    drawable.setAlpha(255);
                }
            }
        }
        return super.onTouchEvent(event);
    }
}
