/*
 * Receives the SDK's native ad results for a GDTMediaAdLoader and turns them into calls on the
 * owner's callback. Only the first ad in a loaded list is used, and only when its pattern type is
 * 2. That ad is filled into the owner's record, timed and reported as success. Every other outcome
 * marks the position in statistics and reports NODATA. Nothing is reported once the owner's
 * context has been collected.
 */
package com.dradenix.mjad.third.gdt;

import android.text.TextUtils;

import com.dradenix.mjad.enumdata.ERROR_CODE;
import com.dradenix.mjad.statistics.AdStatistics;
import com.dradenix.tool.log.MJLogger;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;

import java.util.List;

class GDTMediaAdListener implements NativeADUnifiedListener {
	/**
	 * Must be assigned before the SDK calls back, because both methods dereference it without a
	 * null check.
	 */
	GDTMediaAdLoader owner;

	@Override
	public void onADLoaded(List<NativeUnifiedADData> list) {
		MJLogger.debug("zdxgdtvideo", "LoadGDTAd---onADVideoLoaded --");
		if (owner.contextRef.get() == null) {
			// 如果context已经为null 就不调用callback了
			return;
		}

		// A null list, an empty list or a null first element all lead to the NODATA branch.
		boolean hasVideo = list != null && !list.isEmpty() && list.get(0) != null;

		if (hasVideo) {
			NativeUnifiedADData ad = list.get(0);
			// Pattern type 2 is the only accepted type; any other type falls through to NODATA.
			int type = ad.getAdPatternType();
			//得到视频ad
			if (type == 2) {
				if (owner.adCommon != null) {
					// The boolean from fillAdData is ignored, so an ad without an image URL is
					// still reported as success.
					owner.fillAdData(list.get(0), owner.adCommon, false);
				}
				if (owner.adCommon != null) {
					MJLogger.debug("zdxgdtvideo", "LoadGDTAd---onADVideoLoaded:" + owner.adCommon.position);
					//统计广点通返回结果时间
					if (owner.adCommon != null && owner.adCommon.position != null) {
						AdStatistics.getInstance().endThirdRequest(owner.slotId, owner.adCommon.position.value, System.currentTimeMillis());
					}
					if (owner.callback != null) {
						owner.callback.onSuccess(owner.adCommon, owner.slotId);
					}
				} else {
					if (owner.adCommon != null && owner.adCommon.position != null) {
						AdStatistics.getInstance().setShowTypeEight(owner.slotId, owner.adCommon.position.value);
					}

					if (owner.callback != null) {
						owner.callback.onFailed(ERROR_CODE.NODATA, owner.slotId);
					}
				}
			} else {
				if (owner.adCommon != null && owner.adCommon.position != null) {
					AdStatistics.getInstance().setShowTypeEight(owner.slotId, owner.adCommon.position.value);
				}

				if (owner.callback != null) {
					owner.callback.onFailed(ERROR_CODE.NODATA, owner.slotId);
				}
			}
		} else {
			if (owner.adCommon != null && owner.adCommon.position != null) {
				AdStatistics.getInstance().setShowTypeEight(owner.slotId, owner.adCommon.position.value);
			}

			if (owner.callback != null) {
				owner.callback.onFailed(ERROR_CODE.NODATA, owner.slotId);
			}
		}
	}

	@Override
	public void onNoAD(AdError adError) {
		if (owner.contextRef.get() == null) {
			// 如果context已经为null 就不调用callback了
			return;
		}
		// adError may be null; only the log line depends on it, and the NODATA report happens
		// either way.
		if (adError != null)
			MJLogger.debug("zdxgdtvideo", "LoadGDTAd---onNoAD: code --" + adError.getErrorCode() + " msg-- " + (TextUtils.isEmpty(adError.getErrorMsg()) ? "" : adError.getErrorMsg()));

		if (owner.adCommon != null && owner.adCommon.position != null) {
			AdStatistics.getInstance().setShowTypeEight(owner.slotId, owner.adCommon.position.value);
		}

		if (owner.callback != null) {
			owner.callback.onFailed(ERROR_CODE.NODATA, owner.slotId);
		}
	}
}
