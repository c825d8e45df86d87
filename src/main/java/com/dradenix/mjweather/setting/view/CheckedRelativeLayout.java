package com.dradenix.mjweather.setting.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import com.dradenix.mjweather.R;

/**
 * RelativeLayout that implements Checkable and draws its own check mark over its children,
 * vertically centred near the right edge.
 */
public class CheckedRelativeLayout extends RelativeLayout implements Checkable {

	private static final int CHECKED_STATE_SET[] = {android.R.attr.state_checked};

	/**
	 * The checked state of this view.
	 */
	private boolean checked;

	/**
	 * The check mark Drawable drawn by this View.
	 */
	private Drawable checkMarkDrawable;

	/**
	 * The resource id of the check mark Drawable.
	 */
	private int checkMarkResId;

	/**
	 * The width of the check mark Drawable.
	 */
	private int checkMarkWidth;

	/**
	 * {@inheritDoc}
	 */
	public CheckedRelativeLayout(final Context context, final AttributeSet attrs) {
		// Every instance starts with check_item_selector as its mark. setCheckMarkDrawable can
		// replace it later.
		super(context, attrs);
		final Drawable checkedSelector = getResources().getDrawable(R.drawable.check_item_selector);
		if (null != checkedSelector) {
			setCheckMarkDrawable(checkedSelector);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public CheckedRelativeLayout(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		final Drawable checkedSelector = getResources().getDrawable(R.drawable.check_item_selector);
		if (null != checkedSelector) {
			setCheckMarkDrawable(checkedSelector);
		}
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	@SuppressLint("NewApi")
	protected void dispatchDraw(final Canvas canvas) {
		// Children are drawn first so the mark paints on top of them.
		super.dispatchDraw(canvas);
		if (null != checkMarkDrawable) {
			final int h = checkMarkDrawable.getIntrinsicHeight();
			// Centres the mark vertically. A 48px view with a 20px mark gives top 14 and bottom
			// 34.
			final int top = (getHeight() - h) / 2;
			final int bottom = h + top;
			// The mark ends 10dp from the right edge, which is 30px at density 3.
			final int right = getWidth() - Math.round((getResources().getDisplayMetrics().density * 10));
			final int left = right - checkMarkWidth;
			// Adding the horizontal scroll keeps the mark on the visible right edge when the
			// content scrolls.
			checkMarkDrawable.setBounds(left + getScrollX(), top, right + getScrollX(), bottom);
			checkMarkDrawable.draw(canvas);

		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (null != checkMarkDrawable) {
			final int[] myDrawableState = getDrawableState();
			// Set the state of the Drawable
			checkMarkDrawable.setState(myDrawableState);
			invalidate();
		}
	}

	/**
	 * Return the check mark Drawable of this View.
	 *
	 * @return The Drawable which represents the checked state of this View.
	 */
	public Drawable getCheckMarkDrawable() {
		return checkMarkDrawable;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isChecked() {
		return checked;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected int[] onCreateDrawableState(final int extraSpace) {
		// Reserve one extra slot so state_checked can be merged in without overflowing the array.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		return drawableState;
	}

	/**
	 * {@inheritDoc}
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public void onInitializeAccessibilityEvent(final AccessibilityEvent event) {
		super.onInitializeAccessibilityEvent(event);
		// Report the class and checked state so accessibility services treat this layout as a
		// checkable item.
		event.setClassName(CheckedRelativeLayout.class.getName());
		event.setChecked(checked);
	}

	/**
	 * {@inheritDoc}
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public void onInitializeAccessibilityNodeInfo(final AccessibilityNodeInfo info) {
		super.onInitializeAccessibilityNodeInfo(info);
		info.setClassName(CheckedRelativeLayout.class.getName());
		info.setCheckable(true);
		info.setChecked(checked);
	}


	/**
	 * Sets the check mark for this checkable with the given Drawable.
	 *
	 * @param d The Drawable to use as the check mark.
	 */
	public void setCheckMarkDrawable(final Drawable d) {
		if (checkMarkDrawable != null) {
			checkMarkDrawable.setCallback(null);
			unscheduleDrawable(checkMarkDrawable);
		}

		if (d != null) {
			d.setCallback(this);
			d.setVisible(getVisibility() == VISIBLE, false);
			// Measure in the checked state so the width and minimum height come from the checked
			// image. The real state is restored afterwards.
			d.setState(CHECKED_STATE_SET);
			setMinimumHeight(d.getIntrinsicHeight());
			checkMarkWidth = d.getIntrinsicWidth();
			d.setState(getDrawableState());
		} else {
			checkMarkWidth = 0;
		}
		checkMarkDrawable = d;
	}

	/**
	 * Sets the check mark for this checkable with the Drawable identified by
	 * the given resource id.
	 *
	 * @param resid The resource identifier of the drawable.
	 */
	public void setCheckMarkDrawable(final int resid) {
		// Passing the current non-zero id again does nothing. Passing 0 always clears the mark.
		if ((resid != 0) && (resid == checkMarkResId)) {
			return;
		}

		checkMarkResId = resid;

		Drawable d = null;
		if (checkMarkResId != 0) {
			d = getResources().getDrawable(checkMarkResId);
		}
		setCheckMarkDrawable(d);
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setChecked(final boolean checked) {
		// Only a real change refreshes drawable state, which reaches drawableStateChanged and
		// redraws the mark.
		if (this.checked != checked) {
			this.checked = checked;
			refreshDrawableState();
			setContentDescription("" + checked);
			setContentDescription("");
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void toggle() {
		setChecked(!checked);
	}
}
