/*
 * Wraps a list of block-flow banners; its nested Banner follows the top-level Banner's IBanner
 * mapping but reads camelCase fields and returns a real tag.
 */
package com.dradenix.http.snsforum.entity;

import android.text.TextUtils;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

public class BlockFlowResult extends MJBaseRespRc {
	public List<Banner> banner_list;

	/**
	 * A non-static inner class, so each instance holds a reference to its enclosing
	 * BlockFlowResult.
	 */
	public class Banner implements IBanner {
		public String h5Url;
		public String path;
		public String title;
		public int type;
		public int width;
		public int height;
		public String nativeParam;
		public int participationNum;
		int blockId;
		int id;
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
			return h5Url;
		}

		@Override
		public String getTitle() {
			return title;
		}

		/**
		 * Returns tagName, which is declared just below, unlike the top-level Banner, whose tag is
		 * always null.
		 */
		@Override
		public String getTag() {
			return tagName;
		}

		public String tagName;

		@Override
		public int getParticipationNum() {
			return participationNum;
		}

		@Override
		public boolean isAd() {
			return isAd;
		}

		@Override
		public boolean isH5() {
			return type == 1;
		}

		@Override
		public String getNativeParam() {
			return nativeParam;
		}

		/**
		 * Uses the same rule as Banner.isPromotion: true only for a non-empty nativeParam that
		 * contains the marker.
		 */
		@Override
		public boolean isPromotion() {
			return !TextUtils.isEmpty(nativeParam) && nativeParam.contains("l6");
		}
	}
}
