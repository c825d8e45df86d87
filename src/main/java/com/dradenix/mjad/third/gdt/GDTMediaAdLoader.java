/*
 * Media-ad loader built on the shared base fields. fillAdData copies the title, description, app
 * score, price and image URL into the record, with no icon step, and returns true only when an
 * image URL exists. load() sets the multi-process flag when asked. It returns without any callback
 * when the record lacks its ids, the context is gone or permissions are missing.
 */
package com.dradenix.mjad.third.gdt;

import android.content.Context;
import android.text.TextUtils;

import com.dradenix.mjad.base.data.AdImageInfo;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.common.network.ISDKRequestCallBack;
import com.qq.e.ads.cfg.MultiProcessFlag;
import com.qq.e.ads.nativ.NativeUnifiedADData;

public class GDTMediaAdLoader extends AbsGDTAdLoader<NativeUnifiedADData> {

	public GDTMediaAdLoader(Context context, String slotId, boolean multiProcess, AdCommon adCommon, ISDKRequestCallBack callBack) {
		super(context, slotId, multiProcess, adCommon, callBack);
	}

	/**
	 * With shortDesc true the title is also written as the description and getDesc() is not read.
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
		if (multiProcess) {
			MultiProcessFlag.setMultiProcess(true);
		}

		if (adCommon == null || TextUtils.isEmpty(adCommon.appId) || TextUtils.isEmpty(adCommon.adRequeestId)) {
			return;
		}

		if (contextRef.get() == null) {
			return;
		}

		//当不能获得对应的权限时 不拉取广点通的SDK
		if (!hasRequiredPermissions(contextRef.get())) {
			return;
		}

	}
}
