/*
 * A tile that shows an icon, a text label and a check-mark overlay, which can be toggled at once
 * or with a scale animation. initView inflates the layout and hides the check mark. It also builds
 * matching 300 ms overshoot scale-in and scale-out animations and registers this view as their
 * listener. The enabled flag, set by setImageResource, gates both checked setters. After an
 * animation, onAnimationEnd applies the final check-mark visibility from the checked field.
 */
package com.dradenix.mjweather.weathercorrect.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.mjweather.R;

public class WeatherCorrectIconView extends RelativeLayout implements Animation.AnimationListener {
	private TextView textView;
	private ImageView checkBox;
	private ImageView imageView;
	private Animation showAnimation;
	private Animation hideAnimation;
	private boolean checked;
	private boolean enabled;

	public WeatherCorrectIconView(Context context) {
		super(context);
		initView(context);
	}

	public WeatherCorrectIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public WeatherCorrectIconView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		checked = false;
		enabled = true;
		LayoutInflater.from(context).inflate(R.layout.view_weather_icon, this);
		textView = (TextView) findViewById(R.id.text);
		imageView = (ImageView) findViewById(R.id.image);
		checkBox = (ImageView) findViewById(R.id.checkbox);
		checkBox.setVisibility(GONE);
		// Both scales pivot on the centre of the check mark (0.5 of its own width and height), so
		// it grows out of, and shrinks into, its middle.
		showAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
		showAnimation.setInterpolator(new OvershootInterpolator());
		hideAnimation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
		hideAnimation.setInterpolator(new OvershootInterpolator());
		hideAnimation.setDuration(300);
		// One listener serves both animations, so onAnimationEnd cannot tell which one finished
		// and relies only on checked.
		hideAnimation.setAnimationListener(this);
		showAnimation.setDuration(300);
		showAnimation.setAnimationListener(this);
		setClipChildren(false);
		setClipChildrenUpward(this);
	}

	public boolean isValid() {
		return enabled;
	}

	public void setGrayscale(boolean gray) {
		if (!gray) {
			imageView.clearColorFilter();
		} else {
			imageView.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
		}
	}

	/**
	 * Walks from the given view up toward the root, turning off clipping on each ViewGroup that
	 * has a parent. The topmost view, whose parent is null, is left unchanged. The walk also stops
	 * at a parent that is a ViewParent but not a View.
	 */
	public void setClipChildrenUpward(View child) {
		// stop once the root view is reached
		if (child.getParent() == null) {
			return;
		}
		if (child instanceof ViewGroup) {
			((ViewGroup) child).setClipChildren(false);
		}
		if (child.getParent() instanceof View) {
			setClipChildrenUpward((View) child.getParent());
		}
	}

	public boolean isChecked() {
		return checked;
	}

	/**
	 * Returns false when the tile is disabled; checked is then left untouched. An animation starts
	 * only when the current visibility differs from the target, so checking an already shown mark
	 * starts nothing. isShown also needs every ancestor to be visible.
	 */
	public boolean setCheckedAnimated(boolean v) {
		if (enabled) {
			checked = v;
			if (checked && !checkBox.isShown()) {
				checkBox.startAnimation(showAnimation);
			}
			// The mark stays VISIBLE while the hide animation runs; onAnimationEnd then sets it to
			// GONE.
			if (!checked && checkBox.isShown()) {
				checkBox.startAnimation(hideAnimation);
			}
		}
		return enabled;
	}

	/**
	 * Uses the same enabled gate as the animated setter, but sets visibility directly without any
	 * animation.
	 */
	public boolean setCheckedImmediately(boolean v) {
		if (enabled) {
			checked = v;
			if (checked) {
				checkBox.setVisibility(VISIBLE);
			} else {
				checkBox.setVisibility(GONE);
			}
		}
		return enabled;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (checked) {
			checkBox.setVisibility(VISIBLE);
		} else {
			checkBox.setVisibility(GONE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	public void setImageResource(int res) {
		// 透明占位图标不可选中
		if (res == R.drawable.clear) {
			enabled = false;
			imageView.setImageResource(res);
			checkBox.setEnabled(false);
			checkBox.setVisibility(GONE);
			textView.setTextColor(getResources().getColor(R.color.transparent));
		} else {
			enabled = true;
			imageView.setEnabled(true);
			imageView.setImageResource(res);
		}
	}

	public void setText(CharSequence text) {
		// A label longer than five characters is squeezed to 70% width; for example, a
		// six-character label is drawn at 0.7 horizontal scale.
		if (text.length() > 5) {
			textView.setTextScaleX(0.7f);
		}
		textView.setText(text);
	}
}
