/*
 * Builds the ad shown in the live comment feed from its own layout. It binds live-specific view
 * ids to the inherited fields, then shows the ad and updates the close button from the ad data.
 * The ad width is the screen width minus a left margin.
 */
package com.dradenix.mjad.common.view.creater.position;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.mjad.R;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.common.view.creater.AbsAdImageViewCreater;
import com.dradenix.mjad.util.AdUtil;
import com.dradenix.mjad.view.AdCommonMaskView;
import com.dradenix.mjad.view.AdTagView;
import com.dradenix.tool.DeviceTool;

public class AdLiveCommentCreater extends AbsAdImageViewCreater {

	@Override
	public View createView(AdCommon adCommon,String skinId) {
		adView = inflateAdView(adCommon, R.layout.layout_live_comment_ad);
		adWidth = (int) (getScreenWidth() - DeviceTool.getDimension(R.dimen.live_comment_ad_margin_left));
		// Bound before showAd, so the inherited fields point into this layout when the ad is
		// shown.
		bindLiveViews(adView);
		showAd(adCommon,skinId);
		AdUtil.updateCloseButton(adCommon, closeButton);
		return adView;
	}

	protected void bindLiveViews(View parent) {
		tagView = (AdTagView) parent.findViewById(R.id.iv_moji_ad_icon);
		logoView = (ImageView) parent.findViewById(R.id.iv_moji_ad_pic_live);
		RelativeLayout picLayout = (RelativeLayout) parent.findViewById(R.id.rl_moji_ad_pic_live);
		closeButton = (ImageView) parent.findViewById(R.id.iv_ad_close_live);
		maskView = (AdCommonMaskView) parent.findViewById(R.id.abs_ad_mask_view);
		titleView = (TextView) parent.findViewById(R.id.tv_item_title_live);
		descriptionView = (TextView) parent.findViewById(R.id.tv_item_content_live);
	}

	/**
	 * Passes a null context to the parent, and being protected, it can only be called from
	 * subclasses or this package.
	 */
	protected AdLiveCommentCreater() {
		super(null);
	}
}
