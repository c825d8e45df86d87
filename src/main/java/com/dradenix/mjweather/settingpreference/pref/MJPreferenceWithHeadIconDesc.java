/*
 * Preference row with an icon, a title and a description, inflated from its own layout. The icon
 * resource id comes from attribute index 0 of the styleable at construction. onBindView shows the
 * icon only for a positive id, and shows the title and summary texts only when they are non-empty,
 * hiding each otherwise. Any of these views missing from the layout is skipped.
 */
package com.dradenix.mjweather.settingpreference.pref;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dradenix.widget.R;

public class MJPreferenceWithHeadIconDesc extends MJPreference {

	/**
	 * Stays -1 until an attribute sets it; the attribute read defaults to 0, and both values hide
	 * the icon.
	 */
	private int iconResId = -1;

	public MJPreferenceWithHeadIconDesc(final Context context) {
		this(context, null);
	}

	private void readAttributes(final AttributeSet attrs) {
		final TypedArray ta = getContext()
				.obtainStyledAttributes(attrs, R.styleable.MJPreferenceWithHeadIconDesc);
		// Indices are walked from last to first, and only index 0 is used.
		for (int i = ta.getIndexCount() - 1; i >= 0; i--) {
			final int index = ta.getIndex(i);
			if (index == 0) {
				iconResId = ta.getResourceId(index, 0);
			}
		}
		ta.recycle();
	}

	@Override
	protected void onBindView(final View view) {
		super.onBindView(view);
		final ImageView icon = view.findViewById(com.dradenix.mjweather.R.id.iv_function);
		if (icon != null) {
			if (iconResId > 0) {
				// The drawable becomes the view's background, not its image source, so it is drawn
				// at the view's bounds.
				icon.setBackgroundDrawable(ContextCompat.getDrawable(
                        getContext(), iconResId));
				icon.setVisibility(View.VISIBLE);
			} else {
				icon.setVisibility(View.GONE);
			}
		}

		final TextView title = view.findViewById(com.dradenix.mjweather.R.id.tv_function);
		if (title != null) {
			CharSequence titleStr = getTitle();
			if (!TextUtils.isEmpty(titleStr)) {
				title.setText(titleStr);
				title.setVisibility(View.VISIBLE);
			} else {
				title.setVisibility(View.GONE);
			}
		}

		final TextView desc = view.findViewById(com.dradenix.mjweather.R.id.tv_function_desc);
		if (desc != null) {
			// The description text is the preference summary.
			CharSequence descStr = getSummary();
			if (!TextUtils.isEmpty(descStr)) {
				desc.setText(descStr);
				desc.setVisibility(View.VISIBLE);
			} else {
				desc.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected View onCreateView(final ViewGroup parent) {
		super.onCreateView(parent);
		final LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(com.dradenix.mjweather.R.layout.mj_pref_with_head_icon_desc, parent, false);
	}

	public MJPreferenceWithHeadIconDesc(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MJPreferenceWithHeadIconDesc(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		readAttributes(attrs);
	}
}
