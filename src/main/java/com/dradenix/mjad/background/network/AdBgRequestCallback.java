/*
 * Turns a background-ad server response into a list of AdBg entries and passes it to onSuccess;
 * errors go to onRequestError instead. onResponse uses the inherited requestKey to tag each entry
 * and its statistics, and fills fields through conversion helpers and toMojiAdNetType. It reports
 * an empty result to AdStatistics. It then runs expired-cache cleanup at most once per day,
 * storing the last cleanup time, in seconds, in MojiAdPreference.
 */
package com.dradenix.mjad.background.network;

import android.text.TextUtils;

import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.background.data.AdBg;
import com.dradenix.mjad.base.data.WeChatMiniProgram;
import com.dradenix.mjad.base.network.AdRequestCallback;
import com.dradenix.mjad.enumdata.ERROR_CODE;
import com.dradenix.mjad.enumdata.MojiAdNetType;
import com.dradenix.mjad.enumdata.MojiAdPosition;
import com.dradenix.mjad.enumdata.MojiAdShowType;
import com.dradenix.mjad.preferences.MojiAdPreference;
import com.dradenix.mjad.statistics.AdStatistics;
import com.dradenix.mjad.util.AdFileUtil;
import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdBgRequestCallback extends AdRequestCallback<ArrayList<AdBg>> {

	/**
	 * One day in seconds: 1 * 24 * 3600 = 86400.
	 */
	private final Long expireIntervalSeconds = 1 * 24 * 3600L;//过期间隔

	@Override
	public void onError(ERROR_CODE error_code) {
		MJLogger.logDebug("zdxtest9", " 请求错误 ERROR_CODE  -> " + error_code);
		// Only logs and forwards here; no statistics or cache cleanup happen on the error path.
		onRequestError(error_code);
	}


	@Override
	public void onResponse(AdCommonInterface.AdResponse response) {

		// Stays empty only when the response is null or has no background detail; every other
		// branch adds at least one entry.
		ArrayList<AdBg> list = new ArrayList<>();
		if (null != response && response.hasAdBackGroundDetail()) {
			final AdCommonInterface.AdBackgroundDetail backgroundDetail = response.getAdBackGroundDetail();
			// 0 means the flag is absent, 1 shown, 2 hidden, matching the codes documented on
			// IBgSwitchAvatarListener.
			int avatar = 0;
			if (backgroundDetail.hasIsAvatarShow()) {
				avatar = backgroundDetail.getIsAvatarShow() ? 1 : 2;
			}
			// Real ad entries are built only for AD_SELF_PRIORITY with at least one description;
			// otherwise the else branch adds one placeholder carrying just the avatar status.
			if (backgroundDetail.getAdDynamicBackgroundDescriptionCount() > 0 && AdCommonInterface.AdPositionStat.AD_SELF_PRIORITY == backgroundDetail.getPosStat()) {
				for (AdCommonInterface.AdDynamicBackGroundDescription description : backgroundDetail.getAdDynamicBackgroundDescriptionList()) {
					if (null == description) {
						continue;
					}
					final AdCommonInterface.AdBackgroundDescription adBackgroundDescription = description.getAdBackgroundDescription();
					AdBg bg = new AdBg();
					bg.id = adBackgroundDescription.getAdId();
					// requestKey links every entry and the statistics record to the same request
					// session.
					bg.sessionId = requestKey;
					AdStatistics.getInstance().setBgAdId(requestKey, bg.id);
					bg.imageInfo = convertImage(adBackgroundDescription.getImageInfo());
					bg.blurImageInfo = convertImage(adBackgroundDescription.getBlurImageInfo());
					bg.position = MojiAdPosition.POS_WEATHER_BACKGROUND;
					bg.showStaticsUrl = adBackgroundDescription.getShowStaticsUrl();
					bg.adShowParams = adBackgroundDescription.getAdStatShowParams();
					bg.mojiAdNetType = toMojiAdNetType(adBackgroundDescription.getNetType());
					//广告展示类型
					bg.mojiAdShowType = MojiAdShowType.getTypeById(adBackgroundDescription.getShowType().getNumber());
					//动态壁纸
					bg.dynamicZipUrl = description.getImgZipUrl();
					bg.dynamicEndTime = description.getEndTime();
					bg.dynamicType = description.getType();
					bg.dynamicWeatherZipUrl = description.getDynamicImgZipUrl();
					bg.addCoordinate = adBackgroundDescription.getAddCoordinate();
					//截取md5值
					if (!TextUtils.isEmpty(bg.dynamicZipUrl) && bg.dynamicZipUrl.length() >= 36) {
						// Takes the 32 characters before the last four, e.g. a 50-character URL
						// ending in ".zip" gives substring(14, 46).
						String md5File = bg.dynamicZipUrl.substring(bg.dynamicZipUrl.length() - 36, bg.dynamicZipUrl.length() - 4);
						if (!TextUtils.isEmpty(md5File) && md5File.length() == 32) {
							bg.mFileMD5Value = md5File;
						}
					}
					//截取md5值
					if (!TextUtils.isEmpty(bg.dynamicWeatherZipUrl) && bg.dynamicWeatherZipUrl.length() >= 36) {
						String md5File = bg.dynamicWeatherZipUrl.substring(bg.dynamicWeatherZipUrl.length() - 36, bg.dynamicWeatherZipUrl.length() - 4);
						if (!TextUtils.isEmpty(md5File) && md5File.length() == 32) {
							bg.mWeatherMD5 = md5File;
						}
					}

					// Position stat comes from the shared detail, so every entry from one response
					// gets the same value.
					bg.adPositionStat = convertPositionStat(backgroundDetail.getPosStat());

					// If X parses but Y fails, X keeps its parsed value and Y stays as AdBg left
					// it.
					try {
						bg.coordinateX = Float.parseFloat(adBackgroundDescription.getClickX());
						bg.coordinateY = Float.parseFloat(adBackgroundDescription.getClickY());
					} catch (NumberFormatException e) {
						MJLogger.logException("AdBgRequestCallback", e);
					}

					bg.isClickable = adBackgroundDescription.getIsClickable();
					bg.tagContent = adBackgroundDescription.getTagCopy();
					bg.clickStaticsUrl = adBackgroundDescription.getClickMonitorUrl();
					bg.adClickParams = adBackgroundDescription.getAdStatClickParams();
					bg.avatarStatus = avatar;
					bg.property_type = description.getPropertyType();
					if (adBackgroundDescription.hasSkipType()) {
						bg.skipType = convertSkipType(adBackgroundDescription.getSkipType());
					}
					if (adBackgroundDescription.hasClickUrl()) {
						String clickUrl = adBackgroundDescription.getClickUrl();
						if (!TextUtils.isEmpty(clickUrl)) {
							// Example: {"open_type":1,"url":"u"} gives clickUrl "u"; JSON without
							// "url" keeps the whole string, and non-JSON text lands in the catch
							// and is kept raw.
							try {
								JSONObject object = new JSONObject(clickUrl);
								if (object.has("open_type")) {
									bg.openType = convertOpenType(object.getInt("open_type"));
								}
								if (object.has("sdk_type")) {
									bg.sdkType = convertSdkType(object.getInt("sdk_type"));
								}
								if (object.has("url")) {
									bg.clickUrl = object.getString("url");
								} else {
									bg.clickUrl = clickUrl;
								}
							} catch (JSONException e) {
								// A bad open_type or sdk_type also lands here, so fields already
								// set before the failure stay set.
								MJLogger.logException("AdBgRequestCallback", e);
								bg.clickUrl = clickUrl;
							}
						}
					}
					if (adBackgroundDescription.hasWeChatMiniApps()) {
						WeChatMiniProgram miniProgram = new WeChatMiniProgram();
						// Reuses the parsed clickUrl as the mini-program path, so this must run
						// after the click URL block.
						miniProgram.miniProgramPath = bg.clickUrl;
						miniProgram.miniProgramType = adBackgroundDescription.getWeChatMiniApps().getType();
						miniProgram.miniProgramUserName = adBackgroundDescription.getWeChatMiniApps().getMiniAppid();
						bg.weChatMiniProgram = miniProgram;
					}
					list.add(bg);
				}
			} else {
				AdBg bg = new AdBg();
				bg.avatarStatus = avatar;
				list.add(bg);
			}
		}
		// The end time is recorded for every response, before the show type is decided.
		AdStatistics.getInstance().setRequestBgEndTime(requestKey, System.currentTimeMillis());
		if (list.size() == 0) {
			// An empty list is reported with type two and sent at once, since no ad will follow.
			AdStatistics.getInstance().setBgShowType(requestKey, AdStatistics.getInstance().typeTwo);
			AdStatistics.getInstance().sendBgStat(requestKey);
		}
		//清理缓存逻辑，首先获取上次清理的时间
		MojiAdPreference preference = new MojiAdPreference();
		long oldRefreshTime = preference.getClearBgAdLocalTime();
		//对存量文件进行过期清理判断
		if ((System.currentTimeMillis() / 1000 - oldRefreshTime) > expireIntervalSeconds) {
			MJLogger.logVerbose("zdxtag", "  清理动态背景资源   ");
			AdFileUtil.clearExpiredCache();
			preference.setClearBgAdLocalTime(System.currentTimeMillis() / 1000);
		}
		MJLogger.logVerbose("zdxbgdb", "  -----   ");
		// Always called on the response path, possibly with an empty list, which receivers must
		// handle.
		onSuccess(list);
	}


	/**
	 * 广告下载网络类型转换
	 */
	public MojiAdNetType toMojiAdNetType(AdCommonInterface.NetTypeDownload netType) {
		// Any value other than ALL_NETTYPE, including values added later, falls back to ONLY_WIFI.
		switch (netType) {
			case ONLY_WIFI:
				return MojiAdNetType.ONLY_WIFI;
			case ALL_NETTYPE:
				return MojiAdNetType.ALL_NETTYPE;
			default:
				return MojiAdNetType.ONLY_WIFI;
		}
	}
}
