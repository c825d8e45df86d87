/*
 * Static helpers that classify ad records and positions. They check whether a third-party SDK ad
 * has its partner data loaded and whether a record can be requested from a third-party SDK. They
 * also check whether a record is a self or third-API video, and which cache group or position
 * family a position belongs to. findThirdSdkIndexes combines the requestable check with the
 * front-page position check. Most methods are synchronized on the class, so those calls run one at
 * a time.
 */
package com.dradenix.mjad.util;

import android.text.TextUtils;

import com.dradenix.mjad.common.data.AdCacheGroupID;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.enumdata.MojiAdPosition;
import com.dradenix.mjad.enumdata.MojiAdPositionStat;
import com.dradenix.mjad.enumdata.ThirdAdPartener;
import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;
import java.util.List;

public final class AdDispatcher {

	/**
	 * 检查当前广告是否可用
	 *
	 * @param adCommon
	 * @return [true]表示广告可用,false表示广告不可用
	 */
	public static synchronized boolean isAdReady(AdCommon adCommon) {
		// Null records and records without adPositionStat count as ready. Only third-SDK-priority
		// records with a known partner can be reported as not ready.
		if (adCommon != null && adCommon.adPositionStat != null) {
			// 自有广告任何时候都可用
			if (adCommon.adPositionStat == MojiAdPositionStat.AD_THIRD_SDK_PRIORITY) {

				if (adCommon.partener != null) {
					// For GDT the two adStyle branches reduce to gdtDataAd == null, so any GDT
					// record without a loaded ad fails. Baidu needs baiduAd and Toutiao needs
					// ttFeedAd, and any other partner passes.
					if (ThirdAdPartener.PARTENER_GDT == adCommon.partener &&
							(adCommon.adStyle != 8 && adCommon.gdtDataAd == null ||
									adCommon.adStyle == 8 && adCommon.gdtDataAd == null) ||
							ThirdAdPartener.PARTENER_BAIDU == adCommon.partener && adCommon.baiduAd == null ||
							ThirdAdPartener.PARTENER_TOUTIAO == adCommon.partener && adCommon.ttFeedAd == null) {

						MJLogger.info("zdxiconsdk", "    sdk  还未下载完成  " + (adCommon != null ? adCommon.id + "   " + adCommon.position : "") + "   ");
						return false;
					}
				}

			}

		}

		return true;
	}

	/**
	 * 检查第三方数据是否加载完成
	 * @param adCommon
	 * @return
	 */
	public static synchronized boolean isPartnerDataReady(AdCommon adCommon) {

		// adCommon must be non-null here, and the partner test applies whatever the adPositionStat
		// is.
		if (adCommon.partener != null) {
			if (ThirdAdPartener.PARTENER_GDT == adCommon.partener &&
					(adCommon.adStyle != 8 && adCommon.gdtDataAd == null ||
							adCommon.adStyle == 8 && adCommon.gdtDataAd == null) ||
					ThirdAdPartener.PARTENER_BAIDU == adCommon.partener && adCommon.baiduAd == null ||
					ThirdAdPartener.PARTENER_TOUTIAO == adCommon.partener && adCommon.ttFeedAd == null) {

				MJLogger.info("zdxiconsdk", "    sdk  还未下载完成  " + (adCommon != null ? adCommon.id : "") + "   ");
				return false;
			}
		}

		return true;
	}

	public static boolean isThirdSdkRequestable(AdCommon adInfo) {
		if (adInfo == null) {
			return false;
		}
		boolean ret = false;

		// Requestable only with third-SDK priority, a partner set, and both appId and adRequeestId
		// non-empty.
		boolean isThird = adInfo.adPositionStat == MojiAdPositionStat.AD_THIRD_SDK_PRIORITY;
		if (isThird &&
				adInfo.partener != null &&
				!TextUtils.isEmpty(adInfo.appId) &&
				!TextUtils.isEmpty(adInfo.adRequeestId)) {
			ret = true;
		}
		return ret;
	}

	/**
	 * 是否为自有或第三方API的视频广告
	 *
	 * @param adCommon
	 * @return
	 */
	public static synchronized boolean isSelfVideoAd(AdCommon adCommon) {
		if (adCommon != null && adCommon.adPositionStat != null) {
			if ((adCommon.adPositionStat == MojiAdPositionStat.AD_SELF_PRIORITY ||
					adCommon.adPositionStat == MojiAdPositionStat.AD_THIRD_API_PRIORITY)) {
				// Besides self or third-API priority, this needs adStyle 8, a videoInfo and a
				// videoType of 0.
				if (adCommon.adStyle == 8 && adCommon.videoInfo != null && adCommon.videoType == 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 查询缓存队列
	 */
	public static synchronized boolean checkAdList(List<AdCommon> data) {
		if (data == null || data.size() == 0) {
			return true;
		}
		// 检测数据
		for (int i = 0; i < data.size(); i++) {
			// The results are discarded, so the loop only produces isAdReady's log lines, and the
			// method returns true for every input.
			isAdReady(data.get(i));
		}
		return true;
	}

	/**
	 * Null returns false; seven positions count as dynamic menu.
	 */
	public static synchronized boolean isDynamicMenuPosition(MojiAdPosition position) {
		if (position == null) {
			return false;
		}
		switch (position) {
			case POS_MY_PAGE_DYNAMIC_MENU:
			case POS_MY_PAGE_DYNAMIC_MENU_TWO:
			case POS_MY_PAGE_DYNAMIC_MENU_LOCAL:
			case POS_MY_PAGE_DYNAMIC_MENU_ENTERTAINMENT:
			case POS_MY_PAGE_DYNAMIC_MENU_GAME:
			case POS_MY_PAGE_DYNAMIC_MENU_RELAX:
			case POS_TIME_SCENE_ICON:
				return true;
			default:
				break;
		}
		return false;
	}

	/**
	 * 确定广告位缓存数量 根据业务产品确定具体要缓存的广点通广告数量
	 *
	 * @param pos 广告位
	 * @return
	 */
	public static synchronized AdCacheGroupID getCacheGroup(MojiAdPosition pos) {
		// Null and unlisted positions map to GROUP_DEFAULT.
		if (pos != null) {
			switch (pos) {
				case POS_FEED_ARTICLE_STREAM:
				case POS_FEED_STREAM_DETAILS:
				case POS_FEED_STREAM_INFORMATION:
				case POS_FEED_STREAM_MIDDLE_ARTICLE:
					return AdCacheGroupID.GROUP_1;

				case POS_THEMATIC_COMMENT_BANNER:
				case POS_TIME_SCENE_BANNER_BOTTOM:
				case POS_TIME_VIEW_COMMENTS_LIST:
				case POS_TIME_VIEW_COMMENTS_LIST_NEW:
					return AdCacheGroupID.GROUP_2;

				case POS_WEATHER_FRONT_PAGE_MIDDLE:
				case POS_WEATHER_FRONT_PAGE_BOTTOM:
					return AdCacheGroupID.GROUP_3;
				default:
					break;
			}
		}
		return AdCacheGroupID.GROUP_DEFAULT;
	}

	public static synchronized ArrayList<Integer> findThirdSdkIndexes(List<AdCommon> list) {
		ArrayList<Integer> thirdSdkIndexes = new ArrayList<>();
		// A list with fewer than two entries gives an empty result even when its one entry
		// qualifies. With three entries where only index 1 is a requestable front-page record, the
		// result is [1].
		if (list == null || list.size() < 2) {
			return thirdSdkIndexes;
		}
		for (int i = 0; i < list.size(); i++) {
			if (isThirdSdkRequestable(list.get(i)) && isWeatherFrontPagePosition(list.get(i).position)) {
				// 在首页广告树中记录可以请求的索引
				thirdSdkIndexes.add(i);
			}
		}

		return thirdSdkIndexes;
	}

	/**
	 * 是否是首页广告
	 *
	 * @param position
	 * @return
	 */
	public static boolean isWeatherFrontPagePosition(MojiAdPosition position) {
		// These two front-page positions are the ones getCacheGroup maps to GROUP_3.
		if (position == null) {
			return false;
		}
		switch (position) {
			case POS_WEATHER_FRONT_PAGE_MIDDLE:
			case POS_WEATHER_FRONT_PAGE_BOTTOM:
				return true;
			default:
				break;
		}
		return false;
	}

}
