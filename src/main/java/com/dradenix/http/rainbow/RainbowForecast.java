/*
 * Response for the rainbow pages: a header title pair, rainbow entries by area, image URLs and
 * sets of share text.
 */
package com.dradenix.http.rainbow;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

@Keep
public class RainbowForecast extends MJBaseRespRc {

	public DraftsBean drafts;
	public List<Rainbow> rainbows;
	public List<String> images;
	public List<Share> shares;

	public static class Rainbow extends MJBaseRespRc {
		public int areaId;
		public String cityName;
		public int cityId;
		public long fcTime;
		public int direction;
		public String directionName;
		public String province;
		/**
		 * 0 是今天的彩虹tips，1是昨天的彩虹
		 */
		public int isYesterday;

		/**
		 * True when cityName or province is non-empty; TextUtils.isEmpty treats null and "" alike,
		 * so both null gives false.
		 */
		public boolean valid() {
			return !TextUtils.isEmpty(cityName) || !TextUtils.isEmpty(province);
		}
	}

	/**
	 * Kept as well so its three arrays survive shrinking.
	 */
	@Keep
	public static class Share{
		public String[] titles;// 标题数组
		public String[] drafts;// 内容数组
		public String[] images;//图片地址数组
	}

	public static class DraftsBean {
		public String headTitle;
		public String subTitle;
	}
}
