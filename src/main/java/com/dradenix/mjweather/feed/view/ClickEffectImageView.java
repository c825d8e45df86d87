/*
 * ImageView that dims its drawable to alpha 150 and shows a dark background while pressed. On
 * release or cancel it restores full alpha and clears the background. The effect applies only
 * while the view is clickable and has a drawable. The event is always passed on to the superclass,
 * so normal click handling still runs.
 */
package com.dradenix.mjweather.feed.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.dradenix.mjweather.feed.R;

/*当 按住 图片 的时候 图片变深，松开或取消的时候恢复原色
 */
public class ClickEffectImageView extends ImageView {

    public ClickEffectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickEffectImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction is compared as a whole value, so down and up events of a second pointer do not
        // trigger the effect, and moves are ignored.
        if (isClickable() && getDrawable() != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                getDrawable().setAlpha(255);
                // Passing null removes any background, including one set in the layout, not only
                // the pressed one.
                setBackgroundDrawable(null);
            }

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                getDrawable().setAlpha(150);
                setBackgroundResource(R.drawable.black_50_drawable);
            }

            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                getDrawable().setAlpha(255);
                setBackgroundDrawable(null);
            }
        } else if (isClickable() && getDrawable() != null) {

            if (event.getAction() == MotionEvent.ACTION_CANCEL
                    || event.getAction() == MotionEvent.ACTION_UP) {
                getDrawable().setAlpha(255);
                setBackgroundDrawable(null);
            }
        }
        return super.onTouchEvent(event);
    }
}
