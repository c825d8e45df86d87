/*
 * Custom view with a text label and a check icon that shows its selected state. Selection swaps
 * the label background between two drawables and shows or hides the icon. setSelected animates the
 * icon with a 300 ms overshooting scale from its center, and onAnimationEnd sets the final
 * visibility from the selected state at that moment. setSelectedWithOutAnimation applies the same
 * change at once.
 */
package com.dradenix.mjweather.thunderstorm;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.dradenix.mjweather.R;

public class TsTagLayout extends RelativeLayout implements Animation.AnimationListener {

    private TextView textView;
    private ImageView checkBox;
    private Drawable normalBackground;
    private Drawable selectedBackground;
    /**
     * Both animations are reused across selections and report to this one listener, so
     * onAnimationEnd cannot tell which one finished and reads isSelected instead.
     */
    private final ScaleAnimation showAnimation;
    private final ScaleAnimation hideAnimation;

    public TsTagLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TsTagLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With attachToRoot true, the inflated layout is added under this view and this view is
        // returned, so root is this layout. Turning off child clipping lets the overshoot draw
        // past the icon's bounds.
        ViewGroup root = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.ts_cloud_icon, this, true);
        root.setClipChildren(false);
        // Scales from 0 to 1 around the center, at half of the view's own width and height. The
        // overshoot interpolator briefly passes full size before settling; hideAnimation reverses
        // this from 1 to 0.
        showAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        showAnimation.setInterpolator(new OvershootInterpolator());

        hideAnimation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        hideAnimation.setInterpolator(new OvershootInterpolator());
        hideAnimation.setDuration(300);
        hideAnimation.setAnimationListener(this);

        showAnimation.setDuration(300);
        showAnimation.setAnimationListener(this);
    }

    public CharSequence getText() {
        return textView.getText();
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Because visibility is decided only when an animation ends, a quick toggle during an
        // animation ends in whatever state is current then.
        if (isSelected()) {
            checkBox.setVisibility(VISIBLE);
        } else {
            checkBox.setVisibility(GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views and both backgrounds are set here rather than in the constructor; getText,
        // setText and the selection methods need this to have run first.
        textView = findViewById(R.id.ts_cloud_text);
        checkBox = findViewById(R.id.ts_cloud_checkbox);
        normalBackground = ContextCompat.getDrawable(getContext(), R.drawable.circle_normal);
        selectedBackground = ContextCompat.getDrawable(getContext(), R.drawable.circle);
    }

    @Override
    public void setSelected(boolean selected) {
        // Returning early when nothing changed stops a repeated call from restarting the animation
        // or resetting the background.
        if (isSelected() == selected) {
            return;
        }
        super.setSelected(selected);
        if (selected) {
            ViewCompat.setBackground(textView, selectedBackground);
            checkBox.startAnimation(showAnimation);
        } else {
            ViewCompat.setBackground(textView, normalBackground);
            checkBox.startAnimation(hideAnimation);
        }
    }

    public void setSelectedWithOutAnimation(boolean selected) {
        if (isSelected() == selected) {
            return;
        }
        super.setSelected(selected);
        if (selected) {
            ViewCompat.setBackground(textView, selectedBackground);
            checkBox.setVisibility(VISIBLE);
        } else {
            ViewCompat.setBackground(textView, normalBackground);
            // The unselected icon becomes INVISIBLE here and keeps its space, while the animated
            // path ends with GONE.
            checkBox.setVisibility(INVISIBLE);
        }
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }
}
