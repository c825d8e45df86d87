/*
 * Fills an AdCommon record with a native unified ad for one slot and reports the outcome through
 * the callback. load() first checks the record's ids, the context and the permissions, and any gap
 * ends in a statistics mark and a NODATA failure. Then, if the position's cache group is above
 * zero and forceNetwork is off, it polls a cached ad for that position. A cache hit is copied into
 * the record by fillAdData and reported as success.
 */
package com.dradenix.mjad.third.gdt;

import android.content.Context;
import android.text.TextUtils;

import com.dradenix.mjad.base.data.AdIconInfo;
import com.dradenix.mjad.base.data.AdImageInfo;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.common.data.AdGDTCacheManager;
import com.dradenix.mjad.common.network.ISDKRequestCallBack;
import com.dradenix.mjad.enumdata.ERROR_CODE;
import com.dradenix.mjad.statistics.AdStatistics;
import com.dradenix.mjad.util.AdDispatcher;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.log.MJLogger;
import com.qq.e.ads.cfg.MultiProcessFlag;
import com.qq.e.ads.nativ.NativeUnifiedADData;

public class GDTCommonAdLoader extends AbsGDTAdLoader<NativeUnifiedADData> {

	/**
	 * When true, load() skips the cache lookup even for positions that have a cache group.
	 */
	private boolean forceNetwork = false;

	public GDTCommonAdLoader(Context context, String slotId, boolean multiProcess, AdCommon adCommon, boolean forceNetwork, ISDKRequestCallBack callBack) {
		super(context, slotId, multiProcess, adCommon, callBack);
		this.forceNetwork = forceNetwork;
	}

	/**
	 * Fields are copied only when non-empty, so values already in commonAd survive. With shortDesc
	 * the title is written as the description as well. The ad object is attached even when the
	 * method returns false, because true means only that an image URL was present.
	 */
	protected boolean fillAdData(NativeUnifiedADData gdtDataAd, AdCommon commonAd, boolean shortDesc /*使用标题字段作为描述信息*/) {
		if (gdtDataAd != null && commonAd != null) {
			commonAd.gdtDataAd = gdtDataAd;

			if (!TextUtils.isEmpty(gdtDataAd.getTitle())) {
				commonAd.title = gdtDataAd.getTitle();
			}
			if (shortDesc) {
				if (!TextUtils.isEmpty(gdtDataAd.getTitle())) {
					commonAd.description = gdtDataAd.getTitle();
				}
			} else {
				if (!TextUtils.isEmpty(gdtDataAd.getDesc())) {
					commonAd.description = gdtDataAd.getDesc();
				}
			}

			// The icon is skipped for dynamic-menu positions and for adStyle 9, which leaves any
			// iconInfo already on the record.
			if (!AdDispatcher.isDynamicMenuPosition(commonAd.position)
					/*必须确保 为动态栏目取值时 这块代码不执行*/
					&& commonAd.adStyle != 9
					&& !TextUtils.isEmpty(gdtDataAd.getIconUrl())) {
				AdIconInfo adIconInfo = new AdIconInfo();
				adIconInfo.iconUrl = gdtDataAd.getIconUrl();

				commonAd.iconInfo = adIconInfo;
			}
			commonAd.appStar = gdtDataAd.getAppScore();
			commonAd.appPrice = gdtDataAd.getAppPrice();

			commonAd.isRecord = false;

			if (!TextUtils.isEmpty(gdtDataAd.getImgUrl())) {
				AdImageInfo img = new AdImageInfo();
				img.imageUrl = gdtDataAd.getImgUrl();
				commonAd.imageInfo = img;

				return true;
			}
		}
		return false;
	}

	public void load() {
		// Set only when true; a false flag does not reset a value set earlier.
		if (multiProcess) {
			MultiProcessFlag.setMultiProcess(true);
		}
		// Both appId and adRequeestId must be non-empty. Otherwise the position is marked in
		// statistics when it is known, and the callback gets NODATA.
		if (adCommon == null || TextUtils.isEmpty(adCommon.appId) || TextUtils.isEmpty(adCommon.adRequeestId)) {
			if (adCommon != null && adCommon.position != null)
				AdStatistics.getInstance().setShowTypeEight(slotId, adCommon.position.value);

			if (callback != null) {
				callback.onFailed(ERROR_CODE.NODATA, slotId);
			}
			return;
		}

		//当不能获得对应的权限时 不拉取广点通的SDK
		if (contextRef.get() == null || !hasRequiredPermissions(contextRef.get())) {
			EventManager.getInstance().onEvent(EVENT_TAG.NEW_AD_GDT_SMALL_SPLASH_GET_STAT, "No Permissions2");
			MJLogger.debug("LoadGDTAd", "LoadGDTAd---No Permissions");

			if (adCommon != null && adCommon.position != null)
				AdStatistics.getInstance().setShowTypeEight(slotId, adCommon.position.value);

			if (callback != null) {
				callback.onFailed(ERROR_CODE.NODATA, slotId);
			}
			return;
		}

		// For example, a front-page middle position maps to GROUP_3; if that group's value is
		// above zero and forceNetwork is false, the cache is tried first.
		int cacheCount = AdDispatcher.getCacheGroup(adCommon.position).value;
		if (cacheCount > 0 && !forceNetwork) {
			//有缓存，先去拿缓存结果
			NativeUnifiedADData gdtDataAd = AdGDTCacheManager.getInstance().pollAd(adCommon.position);
			// A hit ends the request timing and calls onSuccess with the filled record;
			// fillAdData's result is not checked here.
			if (gdtDataAd != null) {
				MJLogger.info("LoadGDTAd", " -------- 使用本地缓存数据渲染 ");
				fillAdData(gdtDataAd, adCommon, false);
				if (adCommon != null && adCommon.position != null) {
					AdStatistics.getInstance().endThirdRequest(slotId, adCommon.position.value, System.currentTimeMillis());
				}
				if (callback != null) {
					callback.onSuccess(adCommon, slotId);
				}

				return;
			}
		}

	}
}
