/*
 * Builds a preference category row from its own layout, with an optional title, a gap view, a
 * background block that can be hidden, and a divider. Constructors read styleable attributes into
 * fields. onCreateView inflates the layout named by getLayoutRes, which subclasses override.
 * onBindView then applies the fields to that view. setHideBackground changes state and calls
 * notifyChanged so the row is rebound with the new value.
 */
package com.dradenix.mjweather.settingpreference.pref;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.PreferenceCategory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.widget.R;

public class MJPreferenceCategory extends PreferenceCategory {

	/**
	 * Defaults used when the XML omits an attribute: the gap and divider are shown, and the
	 * background is shown.
	 */
	private boolean showGap = true;
	private boolean showDivider = true;
	private boolean hideBackground = false;
	private int dividerHeight;

	public MJPreferenceCategory(final Context context) {
		this(context, null);
	}

	private void readAttributes(final AttributeSet attrs) {
		final TypedArray ta = getContext()
				.obtainStyledAttributes(attrs, R.styleable.MJPreferenceCategory);
		// Attribute indices 0, 1 and 2 of the MJPreferenceCategory styleable map to divider
		// height, showDivider and showGap; a field keeps its default when its attribute is absent.
		for (int i = ta.getIndexCount() - 1; i >= 0; i--) {
			final int index = ta.getIndex(i);
			if (index == 2) {
				showGap = ta.getBoolean(index, true);
			}
			if (index == 1) {
				showDivider = ta.getBoolean(index, true);
			}
			if (index == 0) {
				// A missing attribute yields -1, and any value of 0 or below leaves the row's size
				// and the divider position untouched in onBindView.
				dividerHeight = ta.getInteger(index, -1);
			}
		}
		ta.recycle();
	}

	public void setHideBackground(final boolean hideBackground) {
		this.hideBackground = hideBackground;
		notifyChanged();
	}

	@Override
	protected void onBindView(final View view) {
		super.onBindView(view);
		final TextView title = view.findViewById(com.dradenix.mjweather.R.id.tv_category);
		if (title != null) {
			CharSequence titleStr = getTitle();
			if (!TextUtils.isEmpty(titleStr)) {
				title.setText(titleStr);
				title.setVisibility(View.VISIBLE);
			} else {
				title.setVisibility(View.GONE);
			}
		}
		final View gapView = view.findViewById(com.dradenix.mjweather.R.id.view_group_gap);
        final LinearLayout mLayout = view.findViewById(com.dradenix.mjweather.R.id.pref_back);
		if (hideBackground && mLayout != null) {
            mLayout.setVisibility(View.GONE);
        } else if (mLayout != null) {
            mLayout.setVisibility(View.VISIBLE);
        }
		MJLogger.logInfo("====", "withGap " + showGap);
		// gapView is used without a null check, so the layout from getLayoutRes must contain
		// view_group_gap.
		gapView.setVisibility(showGap ? View.VISIBLE : View.GONE);
		final View divider = view.findViewById(com.dradenix.mjweather.R.id.category_divider);
		// A positive height is taken as dp; for example, 8 becomes DeviceTool.dpToPx(8) pixels.
		// That size is written to the bound row's own layout params at full width and also used to
		// shift the divider down, so category_divider must exist here.
		if (dividerHeight > 0) {
			final int mDividerHeight = DeviceTool.dpToPx(dividerHeight);
			final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
			if (layoutParams != null) {
				layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				layoutParams.height = mDividerHeight;
			}
			divider.offsetTopAndBottom(mDividerHeight);
		}
        // Visibility is only ever set to GONE here, never back to VISIBLE.
        if (!showDivider) {
            divider.setVisibility(View.GONE);
        }
	}

	@Override
	protected View onCreateView(final ViewGroup parent) {
		// The superclass view is built and dropped; only the inflated layout is returned, and
		// onBindView looks up its ids in it.
		super.onCreateView(parent);
		final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context
				.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(getLayoutRes(), parent, false);
	}

	public MJPreferenceCategory(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MJPreferenceCategory(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		readAttributes(attrs);
	}

	/**
	 * Subclasses return another layout here; it must still hold the ids onBindView uses, at least
	 * view_group_gap, and category_divider when the divider is resized or hidden.
	 */
	@LayoutRes
	protected  int getLayoutRes(){
		return com.dradenix.mjweather.R.layout.mj_pref_category;
	}
}
