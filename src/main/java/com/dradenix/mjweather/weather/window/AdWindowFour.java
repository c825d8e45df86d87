/*
 * Builds the fourth ad window style: it inflates its own layout, fills the text, the button and
 * the icon from an AvatarCard, and loads the card's icon image into the banner with Picasso.
 * bindCard runs the steps in a fixed order, and initViews has to come first because it creates
 * every view the later steps write to. The button can get a custom background from a hex color in
 * the card, with a darker shade for the pressed state.
 */
package com.dradenix.mjweather.weather.window;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.mjad.avatar.data.AvatarCard;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.weather.view.PicassoButton;
import com.dradenix.mjweather.weather.view.PicassoLinearLayout;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;
import com.squareup.picasso.Picasso;

/**
 * Ad window laid out from layout_ad_window_style_four: a banner whose image comes from the avatarCard's
 * icon URL, a text block and an optional colored buttonView.
 */
public class AdWindowFour extends AdWindow {
	/**
	 * Banner that Picasso loads the card's icon image into. It stays null until initViews has run.
	 */
	protected PicassoLinearLayout bannerLayout;

	public AdWindowFour(Context context, ViewGroup parentGroup, AvatarCard avatarCard) {
		super(context, parentGroup, avatarCard);
	}

	@Override
	public void bindCard(AvatarCard avatarCard) {
		// Each call inflates a new rootView. The card is stored before any bind step runs because
		// those steps read this.avatarCard, not the parameter.
		this.avatarCard = avatarCard;
		this.adControl.setAdInfo(avatarCard);
		initViews();
		bindWords();
		bindButton();
		bindIcon();
		loadIcon();
		bindClick();
	}

	private void loadIcon() {
		// With no card, no icon info or an empty URL, no image request is made.
		if (avatarCard != null && avatarCard.iconInfo != null && !TextUtils.isEmpty(avatarCard.iconInfo.iconUrl)) {
			Picasso.with(context).load(avatarCard.iconInfo.iconUrl).into(bannerLayout);
		}
	}

	@Override
	protected void initViews() {
		rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_ad_window_style_four,
			parent, false);
		// The new root starts GONE, so none of these views shows until the window is made visible
		// elsewhere.
		buttonView = (PicassoButton) rootView.findViewById(R.id.big_window_button);
		bannerLayout = (PicassoLinearLayout) rootView.findViewById(R.id.ll_ad_banner);
		wordsView = (TextView) rootView.findViewById(R.id.big_window_text);
		rootView.setVisibility(View.GONE);
		textLayout = (PicassoLinearLayout) rootView.findViewById(R.id.ll_big_window_text);
		showType = SHOW_TYPE.AUTO;
	}

	@Override
	public void bindButton() {
		if (buttonView != null) {
			if (avatarCard != null && !TextUtils.isEmpty(avatarCard.buttonContent)) {
				buttonView.setVisibility(View.VISIBLE);
				buttonView.setText(avatarCard.buttonContent);
				// Only values that begin with "#" are parsed. A malformed value makes
				// Color.parseColor throw, the catch below logs it, and the button keeps the
				// background from the layout.
				if (!TextUtils.isEmpty(avatarCard.buttonColor) && avatarCard.buttonColor.startsWith("#")) {
					try {
						MJLogger.debug("tonglei", "setButton: " + avatarCard.buttonColor);
						int color = Color.parseColor(avatarCard.buttonColor);

						GradientDrawable drawable = new GradientDrawable();
						drawable.setColor(color);
						// 也可以在xml中进行设置
						drawable.setCornerRadius(DeviceTool.dpToPx(4f));

						GradientDrawable drawablePress = new GradientDrawable();
						// The pressed shade takes 50 off each channel and clamps it at 0, and it
						// is always fully opaque. For example, #80A020 (128,160,32) becomes
						// (78,110,0).
						drawablePress.setColor(Color.argb(255,
							Color.red(color) - 50 > 0 ? Color.red(color) - 50 : 0,
							Color.green(color) - 50 > 0 ? Color.green(color) - 50 : 0,
							Color.blue(color) - 50 > 0 ? Color.blue(color) - 50 : 0));
						// 也可以在xml中进行设置
						drawablePress.setCornerRadius(DeviceTool.dpToPx(4f));

						StateListDrawable bg = new StateListDrawable();
						// StateListDrawable uses the first state that matches, and the empty state
						// matches everything. The pressed entry must therefore be added first, or
						// it would never be used.
						bg.addState(new int[] {android.R.attr.state_pressed}, drawablePress);
						bg.addState(new int[] {}, drawable);

						// View.setBackground exists only from API 16 (JELLY_BEAN), so older
						// devices use the deprecated setter.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							buttonView.setBackgroundDrawable(bg);
						} else {
							buttonView.setBackground(bg);
						}
					} catch (Exception e) {
						MJLogger.e("AdWindowFour", e);
					}
				}
			} else {
				// Without button text the button is hidden, even if the card has a color.
				buttonView.setVisibility(View.GONE);
			}
		}
	}
}
