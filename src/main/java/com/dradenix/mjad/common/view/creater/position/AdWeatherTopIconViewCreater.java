/*
 * Builds the home-top icon ad with a title tag beside it. Icons are scaled to a 35dp height
 * keeping their ratio, both on creation and for cached ads, and that size sets the max size, the
 * icon layout params and the video height. Each showAd fades the tag in with the title, and a
 * 3-second timer fades it out again, unless the tag conditions fail.
 */
package com.dradenix.mjad.common.view.creater.position;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradenix.mjad.R;
import com.dradenix.mjad.base.view.AdPressImageView;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.common.view.creater.AbsAdIconViewCreater;
import com.dradenix.preferences.units.SettingCenter;
import com.dradenix.preferences.units.UNIT_TEMP;
import com.dradenix.tool.DeviceTool;

/**
 * 首页顶部icon广告
 */
public class AdWeatherTopIconViewCreater extends AbsAdIconViewCreater implements View.OnClickListener {
	private TextView tagText;
	/**
	 * Pending auto-hide timer, or null when none is running.
	 */
	private CountDownTimer hideTimer;

	public AdWeatherTopIconViewCreater(Context context) {
		super(context);
	}

	/**
	 * Fahrenheit also hides the tag. After scaling, the height is at most 35dp, so only a wider
	 * icon can trip the size check.
	 */
	private void updateTagVisibility(AdCommon adCommon) {
		boolean shownText = true;
		if (adCommon == null
				|| TextUtils.isEmpty(adCommon.title)
				|| (adCommon.iconInfo != null
				&& (adCommon.iconInfo.width > getDimension(R.dimen._35dp)
				|| adCommon.iconInfo.height > getDimension(R.dimen._35dp)))
				|| DeviceTool.isLowEndDevice()
				|| SettingCenter.getInstance().getUnitTemp() == UNIT_TEMP.FAHENHEIT) {
			// 1.广告数据为空或者没有文案
			// 2.广告icon太大
			// 3、底端机
			shownText = false;
		}

		// Fades in only on a change, so repeated showAd calls just update the text and restart the
		// timer.
		if (shownText) {
			if (tagText.getVisibility() != View.VISIBLE) {
				tagText.setVisibility(View.VISIBLE);
				animateTagAlpha(0f, 1f);
			}
			tagText.setText(adCommon.title);

			if (hideTimer == null) {
				// Interval equals duration, so only onFinish matters: 3 seconds after the latest
				// start, the tag fades out.
				hideTimer = new CountDownTimer(3000, 3000) {
					@Override
					public void onTick(long millisUntilFinished) {
					}

					@Override
					public void onFinish() {
						if (tagText != null) {
							animateTagAlpha(1f, 0f);
						}
						hideTimer.cancel();
						hideTimer = null;
					}
				};
			} else {
				// Cancelling before the restart pushes the hide back to a full 3 seconds.
				hideTimer.cancel();
			}
			hideTimer.start();
		} else {
			if (tagText.getVisibility() == View.VISIBLE) {
				animateTagAlpha(1f, 0f);
			}

			if (hideTimer != null) {
				hideTimer.cancel();
				hideTimer = null;
			}
		}
	}

	@Override
	public View createView(AdCommon adCommon,String skinId) {
		adView = this.inflateLayout(R.layout.moji_ad_icon_with_tag_layout);
		bindTagViews(adView);
		useIconSize = true;
		if (adCommon != null && adCommon.iconInfo != null) {
			// Scales to a 35dp height keeping the ratio; for example, 100x50 gives ratio 2 and
			// becomes 70dp by 35dp. iconInfo is overwritten, so a later call computes its ratio
			// from the scaled values.
			float ratio = ((float) adCommon.iconInfo.width) / ((float) adCommon.iconInfo.height);
			adCommon.iconInfo.height = (int) getDimension(R.dimen._35dp);
			adCommon.iconInfo.width = (int) (ratio * getDimension(R.dimen._35dp));
			setMaxSize(adCommon.iconInfo.width, adCommon.iconInfo.height);
		}
		useIconSize = true;
		// The icon size is applied only when adCommon and its iconInfo are present.
		if (adCommon != null && adCommon.iconInfo != null) {
			LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(adCommon.iconInfo.width, adCommon.iconInfo.height);
			iconView.setLayoutParams(imageParams);
		}
		videoHeight = (int) getDimension(R.dimen._35dp);
		showAd(adCommon,skinId);
		return adView;
	}

	protected void bindTagViews(View parent) {
		iconView = (AdPressImageView) adView.findViewById(R.id.gf_icon);
		iconView.setOnClickListener(this);
		tagText = (TextView) adView.findViewById(R.id.tv_tag);
	}

	/**
	 * Fades the tag over 300 ms after clearing any fade in progress. A fade-in keeps its end
	 * state, and a fade-out to zero sets the tag GONE when it ends.
	 */
	public void animateTagAlpha(float from, float to) {
		if (tagText == null) {
			return;
		}

		AlphaAnimation alphaAnimation = new AlphaAnimation(from, to);
		alphaAnimation.setDuration(300);
		tagText.clearAnimation();
		if (from < to) {
			alphaAnimation.setFillAfter(true);
		} else if (from > to && to == 0.0f) {
			alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					tagText.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
		}
		tagText.startAnimation(alphaAnimation);
	}

	@Override
	public void showAd(AdCommon adCommon,String skinId) {
		super.showAd(adCommon,skinId);
		updateTagVisibility(adCommon);
	}

	@Override
	public void onClick(View v) {
		if (adView != null) {
			adView.performClick();
		}
	}

	@Override
	public void setTouchListener(View.OnTouchListener onTouchListener) {
		if (onTouchListener != null && iconView != null) {
			iconView.setOnTouchListener(onTouchListener);
		}
	}

	@Override
	public void showCachedAd(AdCommon adCommon,String skinId) {
		if (adCommon != null && adCommon.iconInfo != null) {
			float ratio = ((float) adCommon.iconInfo.width) / ((float) adCommon.iconInfo.height);
			adCommon.iconInfo.height = (int) getDimension(R.dimen._35dp);
			adCommon.iconInfo.width = (int) (ratio * getDimension(R.dimen._35dp));
			setMaxSize(adCommon.iconInfo.width, adCommon.iconInfo.height);
		}
		useIconSize = true;
		if (adCommon != null && adCommon.iconInfo != null) {
			LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(adCommon.iconInfo.width, adCommon.iconInfo.height);
			iconView.setLayoutParams(imageParams);
		}
		videoHeight = (int) getDimension(R.dimen._35dp);
		super.showCachedAd(adCommon,skinId);
	}
}
