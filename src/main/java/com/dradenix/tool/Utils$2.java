package com.dradenix.tool;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dradenix.tool.log.MJLogger;

/**
 * Press effect for an ImageView that tints the background with a given color while the view is
 * held down.
 */
class Utils$2 implements View.OnTouchListener {
    ImageView imageView;
    Drawable background;
    int color;

    Utils$2(ImageView imageView, Drawable drawable, int n) {
        this.imageView = imageView;
        this.background = drawable;
        this.color = n;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            // 0 is ACTION_DOWN; 1 (ACTION_UP) and 3 (ACTION_CANCEL) fall through below to clear
            // the tint.
            case 0: {
                this.background.setColorFilter(this.color, PorterDuff.Mode.SRC_ATOP);
                this.imageView.invalidate();
                MJLogger.debug("===", "button ACTION_DOWN ");
                return false;
            }
            case 1: 
            case 3: 
                break;
            default: {
                return false;
            }
        }
        // Only ACTION_UP triggers a click.
        if (motionEvent.getAction() == 1) {
            view.performClick();
            view.cancelLongPress();
            view.setPressed(false);
        }
        this.background.clearColorFilter();
        MJLogger.debug("===", "button ACTION_CANCEL ");
        this.imageView.invalidate();
        return motionEvent.getAction() == 1;
    }
}
