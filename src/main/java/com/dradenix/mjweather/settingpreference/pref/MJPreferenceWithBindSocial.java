/*
 * Preference row that lays out a horizontal strip of clickable icon cells, one per
 * ISocialActionItem, over a fixed-height background with a bottom divider. onCreateView builds the
 * view tree in code and tags the inner LinearLayout. onBindView finds that container by its tag
 * and appends one equally weighted cell per item. Each cell's TextView carries its item as the
 * view tag, and onClick routes taps back to that item's onItemClick.
 */
package com.dradenix.mjweather.settingpreference.pref;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.dradenix.mjweather.R;
import com.dradenix.tool.Utils;

import java.util.ArrayList;
import java.util.List;

public class MJPreferenceWithBindSocial extends MJPreference implements View.OnClickListener {


	/**
	 * Items are read in list order on each bind, which becomes the left-to-right order of the
	 * cells.
	 */
	private List<ISocialActionItem> socialItems = new ArrayList<>();


	public MJPreferenceWithBindSocial(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void readAttributes(final AttributeSet attrs) {
	}

	/**
	 * Subclasses pass their icon to the constructor and implement only onItemClick. getIcon
	 * returns iconResId.
	 */
	public static abstract class AbsSocialActionItem implements ISocialActionItem {
		@DrawableRes
		private int iconResId;

		protected AbsSocialActionItem(@DrawableRes int iconResId) {
			this.iconResId = iconResId;
		}

		@Override
		public int getIcon() {
			return iconResId;
		}
	}

	/**
	 * Contract for one cell: getIcon gives a drawable resource id, and onItemClick receives the
	 * tapped cell's view.
	 */
	public interface ISocialActionItem {

		void onItemClick(View view);

		@DrawableRes
		int getIcon();
	}


	private View createDivider() {
		final View divider = new View(getContext());
		final int dividerHeight = (int) getAppResources().getDimension(R.dimen.setting_divider_height);
		final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams
				.MATCH_PARENT, dividerHeight);
		layoutParams.gravity = Gravity.BOTTOM;
		divider.setBackgroundColor(Utils.getColor(R.color.setting_item_divider_color));
		divider.setLayoutParams(layoutParams);
		return divider;
	}

	/**
	 * Each cell is a 40dp square TextView centered in its own LinearLayout; an icon id of 0 or
	 * below leaves it with no background.
	 */
	private View createSocialItemView(final ISocialActionItem item) {
		final LinearLayout container = new LinearLayout(getContext());
		container.setGravity(Gravity.CENTER);
		final int itemDimen = (int) getAppResources().getDimension(R.dimen._40dp);
		final LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(itemDimen,
				itemDimen);
		final TextView itemImg = new TextView(getContext());
		itemImg.setLayoutParams(itemLayoutParams);
		container.addView(itemImg);
		itemImg.setOnClickListener(this);
		// onClick finds the item again through this tag, so the tag must stay the item object.
		itemImg.setTag(item);
		final int icon = item.getIcon();
		if (icon > 0) {
			itemImg.setBackgroundResource(icon);
		}
		return container;
	}


	@Override
	protected void onBindView(final View view) {
		super.onBindView(view);
		// The container is found by the string tag set in onCreateView, not by an id, and its
		// existing children are not removed before new cells are appended.
		final LinearLayout container = (LinearLayout) view.findViewWithTag("TAG_CONTAINER");
		for (final ISocialActionItem item : socialItems) {
			final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup
					.LayoutParams
					.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Width MATCH_PARENT with weight 1 on every cell splits the row evenly; for example,
			// three items each take a third.
			layoutParams.weight = 1;
			container.addView(createSocialItemView(item), layoutParams);
		}
	}

	@Override
	public void onClick(final View v) {
		final Object tag = v.getTag();
		// Views whose tag is not an ISocialActionItem are ignored.
		if (tag instanceof ISocialActionItem) {
			((ISocialActionItem) tag).onItemClick(v);
		}
	}

	@Override
	protected View onCreateView(final ViewGroup parent) {
		super.onCreateView(parent);
		final FrameLayout root = new FrameLayout(parent.getContext());
		root.setBackgroundColor(Utils.getColor(R.color.mj_item_normal));
		final int itemHeight = (int) getAppResources().getDimension(R.dimen._55dp);
		final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup
				.LayoutParams
				.MATCH_PARENT, itemHeight);
		root.setLayoutParams(layoutParams);

		final LinearLayout container = new LinearLayout(parent.getContext());
		container.setGravity(Gravity.CENTER);
		container.setOrientation(LinearLayout.HORIZONTAL);
		container.setTag("TAG_CONTAINER");
		root.addView(container);
		// The divider is added after the container so it draws on top, and its BOTTOM gravity pins
		// it to the row's lower edge.
		root.addView(createDivider());
		return root;
	}

	public MJPreferenceWithBindSocial(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		readAttributes(attrs);
	}
}
