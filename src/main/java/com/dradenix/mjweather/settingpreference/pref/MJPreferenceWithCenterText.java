/*
 * Preference row inflated from a layout with one centered action text. onBindView copies the
 * preference title into tv_action and hides that text when the title is empty. The styleable
 * attributes are obtained and recycled without any value being read.
 */
package com.dradenix.mjweather.settingpreference.pref;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradenix.widget.R;

public class MJPreferenceWithCenterText extends MJPreference {

	public MJPreferenceWithCenterText(final Context context) {
		this(context, null);
	}

	private void readAttributes(final AttributeSet attrs) {
		final TypedArray ta = getContext()
				.obtainStyledAttributes(attrs, R.styleable.MJPreferenceWithCenterText);
		ta.recycle();
	}

	@Override
	protected void onBindView(final View view) {
		super.onBindView(view);
		final TextView title = view.findViewById(com.dradenix.mjweather.R.id.tv_action);
		if (title != null) {
			CharSequence titleStr = getTitle();
			// TextUtils.isEmpty covers both null and empty titles, so either one hides the view.
			if (!TextUtils.isEmpty(titleStr)) {
				title.setText(titleStr);
				title.setVisibility(View.VISIBLE);
			} else {
				title.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected View onCreateView(final ViewGroup parent) {
		super.onCreateView(parent);
		// The superclass view is dropped; if the returned layout lacks tv_action, the title step
		// is skipped.
		final LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(com.dradenix.mjweather.R.layout.mj_pref_with_center_action, parent, false);
	}

	public MJPreferenceWithCenterText(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MJPreferenceWithCenterText(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		readAttributes(attrs);
	}
}
