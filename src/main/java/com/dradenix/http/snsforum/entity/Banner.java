/*
 * Adapts a banner's JSON fields to the IBanner getters, most of which return a field as is; the
 * tag, H5 and promotion answers are fixed or derived.
 */
package com.dradenix.http.snsforum.entity;

import android.text.TextUtils;

public class Banner implements IBanner {
	public String path;
	public String title;
	public String h5_url;
	public int participation_num;
	public int type;
	public int width;
	public int height;
	public String native_param;
	public boolean isAd = false;

	@Override
	public String getImageUrl() {
		return path;
	}

	@Override
	public int width() {
		return width;
	}

	@Override
	public int height() {
		return height;
	}

	@Override
	public String getJumpUrl() {
		return h5_url;
	}

	@Override
	public String getTitle() {
		return title;
	}

	/**
	 * Always returns null, since this banner type has no tag.
	 */
	@Override
	public String getTag() {
		return null;
	}

	@Override
	public int getParticipationNum() {
		return participation_num;
	}

	@Override
	public boolean isAd() {
		return isAd;
	}

	/**
	 * A type of 1 marks an H5 banner; any other value, including the int default 0 when the field
	 * is unset, returns false.
	 */
	@Override
	public boolean isH5() {
		return type == 1;
	}

	@Override
	public String getNativeParam() {
		return native_param;
	}

	/**
	 * Returns true only when native_param is non-empty and contains the marker substring; the
	 * isEmpty check keeps contains from being called on null.
	 */
	@Override
	public boolean isPromotion() {
		return !TextUtils.isEmpty(native_param) && native_param.contains("l6");
	}
}
