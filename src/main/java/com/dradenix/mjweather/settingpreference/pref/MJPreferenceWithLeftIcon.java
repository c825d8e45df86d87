/*
 * Preference row with a title carrying a left icon and right arrow, a summary value, a bottom line
 * and an optional badge. Attributes read at construction set the icon id and whether the bottom
 * line drops its margins. setShowBadge updates the badge flag and calls notifyChanged, so the next
 * onBindView shows or hides the badge anchor. onBindView fills the title and value from the
 * preference title and summary, hiding whichever is empty.
 */
package com.dradenix.mjweather.settingpreference.pref;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.dradenix.badge.BadgeEvent;
import com.dradenix.badge.BadgeView;
import com.dradenix.widget.R;

public class MJPreferenceWithLeftIcon extends MJPreference {

	private boolean bottomLineFlush;
	private int iconResId = -1;
	private boolean showBadge;
	/**
	 * Holds the badge anchor from the latest bind and is replaced on each onBindView.
	 */
	private View badgeAnchor;

	public MJPreferenceWithLeftIcon(final Context context) {
		this(context, null);
	}

	private void readAttributes(final AttributeSet attrs) {
		final TypedArray ta = getContext()
				.obtainStyledAttributes(attrs, R.styleable.MJPreferenceWithLeftIcon);
		// Index 1 is the icon resource id and index 0 the bottom-line flag; absent attributes keep
		// -1 and false.
		for (int i = ta.getIndexCount() - 1; i >= 0; i--) {
			final int index = ta.getIndex(i);
			if (index == 1) {
				iconResId = ta.getResourceId(index, 0);
			}
			if (index == 0) {
				bottomLineFlush = ta.getBoolean(index, false);
			}
		}
		ta.recycle();
	}

	/**
	 * Both drawables get explicit bounds because setCompoundDrawables draws them at the bounds
	 * given. The icon is a square of setting_icon_size, and the arrow uses separate width and
	 * height dimensions.
	 */
	private void applyLeftIcon(final TextView textView, @DrawableRes final int iconResId) {
		final Drawable iconDrawable = ContextCompat.getDrawable(getContext(), iconResId);
		iconDrawable.setBounds(0, 0, (int) getAppResources().getDimension(com.dradenix.mjweather.R.dimen.setting_icon_size)
				, (int) getAppResources().getDimension(com.dradenix.mjweather.R.dimen.setting_icon_size));

		final Drawable rightImg = ContextCompat.getDrawable(getContext(), com.dradenix.mjweather.R.drawable.setting_arrow);
		rightImg.setBounds(0, 0, (int) getAppResources().getDimension(com.dradenix.mjweather.R.dimen.setting_item_arrow_width)
				, (int) getAppResources().getDimension(com.dradenix.mjweather.R.dimen.setting_item_arrow_height));

		textView.setCompoundDrawables(iconDrawable, null, rightImg, null);
	}

	public void setShowBadge(final boolean showBadge) {
		this.showBadge = showBadge;
		notifyChanged();
	}

	@Override
	protected void onBindView(final View view) {
		super.onBindView(view);
		final TextView title = view.findViewById(com.dradenix.mjweather.R.id.tv_title);
		if (title != null) {
			final CharSequence titleStr = getTitle();
			if (!TextUtils.isEmpty(titleStr)) {
				title.setText(titleStr);
				title.setVisibility(View.VISIBLE);
			} else {
				title.setVisibility(View.GONE);
			}

			// The arrow is added only together with the icon; with no positive icon id, the title
			// keeps the compound drawables its layout gave it.
			if (iconResId > 0) {
				applyLeftIcon(title, iconResId);
			}
		}

		final TextView value = view.findViewById(com.dradenix.mjweather.R.id.tv_value);
		if (value != null) {
			final CharSequence valueStr = getSummary();
			if (!TextUtils.isEmpty(valueStr)) {
				value.setText(valueStr);
				value.setVisibility(View.VISIBLE);
			} else {
				value.setVisibility(View.GONE);
			}
		}

		final View bottomLine = view.findViewById(com.dradenix.mjweather.R.id.view_bottom_line);
		// Clearing all four margins lets the line span the full row width; the cast needs the
		// line's parent to be a LinearLayout.
		if (bottomLineFlush) {
			final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottomLine.getLayoutParams();
			params.setMargins(0, 0, 0, 0);
			bottomLine.setLayoutParams(params);
		}

		badgeAnchor = view.findViewById(com.dradenix.mjweather.R.id.badge);
		// The layout must contain a badge view, since it is used without a null check; a new
		// BadgeView is attached to it on every bind while the flag is set.
		if (showBadge) {
			badgeAnchor.setVisibility(View.VISIBLE);
			final BadgeView badge = new BadgeView(getContext());
			badge.setBadgePosition(5);
			badge.setTargetView(badgeAnchor);
			badge.setBadgeType(BadgeEvent.TYPE.MESSAGE_FEED_BACK);
		} else {
			badgeAnchor.setVisibility(View.GONE);
		}
	}

	@Override
	protected View onCreateView(final ViewGroup parent) {
		super.onCreateView(parent);
		final LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(com.dradenix.mjweather.R.layout.mj_pref_with_left_icon_layout, parent, false);
	}

	public MJPreferenceWithLeftIcon(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MJPreferenceWithLeftIcon(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		readAttributes(attrs);
	}
}
