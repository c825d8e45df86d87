/*
 * Category row whose layout holds three images used as a level indicator. For safeLevel 1, 2 or 3,
 * onBindView sets the matching image to the enable level and the other two to the unable level,
 * with both levels read from integer resources. setSafeLevel stores the level and calls
 * notifyChanged to trigger a rebind.
 */
package com.dradenix.mjweather.settingpreference.pref;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.dradenix.mjweather.R;

public class MJPreferenceCategoryWithSafeLevel extends MJPreferenceCategory {

	private int safeLevel = -1;

	public MJPreferenceCategoryWithSafeLevel(final Context context) {
		this(context, null);
	}

	public void setSafeLevel(final int level) {
		this.safeLevel = level;
		notifyChanged();
	}

	@Override
	protected void onBindView(final View view) {
		super.onBindView(view);
		ImageView one, two, three;
		one = view.findViewById(R.id.view_one);
		two = view.findViewById(R.id.view_two);
		three = view.findViewById(R.id.view_three);

		final int enable = getContext().getResources().getInteger(R.integer.safe_value_enable);
		final int unable = getContext().getResources().getInteger(R.integer.safe_value_unable);

		// Any other value, including the initial -1, leaves all three images at whatever level
		// they already had.
		switch (safeLevel) {
			case 1:
				one.setImageLevel(enable);
				two.setImageLevel(unable);
				three.setImageLevel(unable);
				break;
			case 2:
				one.setImageLevel(unable);
				two.setImageLevel(enable);
				three.setImageLevel(unable);
				break;
			case 3:
				one.setImageLevel(unable);
				two.setImageLevel(unable);
				three.setImageLevel(enable);
				break;
		}
	}

	public MJPreferenceCategoryWithSafeLevel(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MJPreferenceCategoryWithSafeLevel(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected int getLayoutRes() {
		// This layout must contain view_one, view_two and view_three as well as the ids the parent
		// class binds.
		return  R.layout.mj_pref_category_with_safe_level;
	}
}
