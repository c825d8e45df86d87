/*
 * Converts an ad server response into a list of AdCommon models and hands that list to onSuccess.
 * onResponse looks at each detail's position status. Self- and third-API entries are filled from
 * their description by buildCommonFromDetail, third-SDK entries are filled from their controller
 * by buildThirdSdkCommon, and unavailable entries become bare placeholders. The built list is
 * passed to preloading, and each entry's red dot is then checked against the locally stored one
 * before the badge is updated. Every model is stamped with the inherited requestKey as its
 * sessionId, and the adCommonList field carries the list from the building step through the
 * red-dot step to the final callback.
 */
package com.dradenix.mjad.common.network;

import android.text.TextUtils;

import com.dradenix.badge.BadgeEvent;
import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.base.data.AdCardNativeInfo;
import com.dradenix.mjad.base.data.AdIconInfo;
import com.dradenix.mjad.base.data.AdImageInfo;
import com.dradenix.mjad.base.data.AdPublish;
import com.dradenix.mjad.base.data.WeChatMiniProgram;
import com.dradenix.mjad.base.network.AdRequestCallback;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.common.data.AdVideoExtendInfo;
import com.dradenix.mjad.common.data.FeedInterval;
import com.dradenix.mjad.common.preload.HandleAdEgg;
import com.dradenix.mjad.common.preload.HandlePreloadAd;
import com.dradenix.mjad.common.preload.IAbsDownloadAd;
import com.dradenix.mjad.enumdata.AdCommonCloseType;
import com.dradenix.mjad.enumdata.ERROR_CODE;
import com.dradenix.mjad.enumdata.MojiAdPosition;
import com.dradenix.mjad.enumdata.ThirdAdPartener;
import com.dradenix.mjad.gdt.data.DownloadMonitors;
import com.dradenix.mjad.reddot.data.AdRedDot;
import com.dradenix.mjad.reddot.db.RedDotDbManager;
import com.dradenix.mjad.util.AdUtil;
import com.dradenix.redpoint.RedPointManager;
import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback for one common-ad request; subclasses receive the built models through onSuccess and
 * failures through onRequestError.
 */
public abstract class MjAdCommonRequestCallback extends AdRequestCallback<List<AdCommon>> {

	/**
	 * Reassigned only when a response carries at least one detail; otherwise it keeps whatever an
	 * earlier call on this instance stored (null on a fresh instance), and that value is what
	 * onSuccess receives.
	 */
	private List<AdCommon> adCommonList = null;

	@Override
	public void onError(ERROR_CODE responerror) {
		// The error code is forwarded unchanged, and no list is built on this path.
		onRequestError(responerror);
	}

	@Override
	public void onResponse(AdCommonInterface.AdResponse adResponse) {
		// A null response or one with zero details skips building entirely, so no preload runs and
		// the red-dot pass sees only a list left by an earlier call.
		if (adResponse != null && adResponse.getAdUtilDetailCount() > 0) {
			List<AdCommonInterface.AdUtilDetail> adUtilDetailList =
					adResponse.getAdUtilDetailList();
			adCommonList = new ArrayList<>();
			// Null details are skipped, and statuses other than the four handled below add
			// nothing, so the result can be shorter than the response's detail list.
			for (int i = 0; i < adUtilDetailList.size(); i++) {
				AdCommonInterface.AdUtilDetail adUtilDetail = adUtilDetailList.get(i);
				if (adUtilDetail != null) {
					MJLogger.debug("ygpEgg", "PosStat = " + adUtilDetail.getPosStat() + " PosId = "
							+ adUtilDetail.getPositionId());
					// Third-API and self priority share one builder because both carry a full
					// description rather than SDK controller data.
					if (adUtilDetail.getPosStat() ==
							AdCommonInterface.AdPositionStat.AD_THIRD_API_PRIORITY ||
							adUtilDetail.getPosStat() ==
									AdCommonInterface.AdPositionStat.AD_SELF_PRIORITY) {
						AdCommon adCommon = buildCommonFromDetail(adUtilDetail);
						// The colour-egg step runs only for the weather-index colour-egg position
						// when the built model has a non-empty dynamic zip URL.
						if (adUtilDetail.getPositionId() ==
								AdCommonInterface.AdPosition.POS_WEATHER_INDEX_COLOR_EGG &&
								adCommon != null && !TextUtils.isEmpty(adCommon.dynamic_zip_url)) {
							IAbsDownloadAd<AdPublish> abs = new HandleAdEgg();
							// The local file is looked up by zip URL plus the ad id as a string; a
							// non-empty path means the package is already on disk and can be used
							// at once.
							String localPath = abs
									.getLocalFilePath(adCommon.dynamic_zip_url,
											String.valueOf(adCommon.id));
							if (!TextUtils.isEmpty(localPath)) {
								adCommon.videoFilePath = localPath;
							} else {
								// With no local file, a one-item publish list is built from the
								// ad's id, time window and zip URL and queued for download, so
								// videoFilePath stays unset for this response and can only be
								// filled on a later one.
								AdPublish egg = new AdPublish();
								egg.adId = adCommon.id;
								egg.startTime = adCommon.startTime;
								egg.endTime = adCommon.endtime;
								egg.url = adCommon.dynamic_zip_url;
								egg.type = 2;
								List<AdPublish> eggs = new ArrayList<>();
								eggs.add(egg);
								abs.downloadPublishes(eggs);
							}
						}
						// buildCommonFromDetail never returns null, so every self or third-API
						// detail adds exactly one entry here.
						adCommonList.add(adCommon);
					} else if (adUtilDetail.getPosStat() ==
							AdCommonInterface.AdPositionStat.AD_THIRD_SDK_PRIORITY) {
						// SDK-driven slots take their data from the detail's controller instead of
						// a description.
						AdCommon adCommon = buildThirdSdkCommon(adUtilDetail);
						adCommonList.add(adCommon);
					} else if (adUtilDetail.getPosStat() ==
							AdCommonInterface.AdPositionStat.AD_UNAVAILABLE) {
						// Unavailable slots still produce an entry so callers can tell the
						// position is empty; the position is set only if the detail carries one.
						AdCommon adCommon = new AdCommon();
						adCommon.sessionId = requestKey;
						adCommon.adPositionStat =
								convertPositionStat(AdCommonInterface.AdPositionStat.AD_UNAVAILABLE);
						if (adUtilDetail.hasPositionId()) {
							adCommon.position = convertPosition(adUtilDetail.getPositionId());
						}
						adCommonList.add(adCommon);
					}
				}
			}
			//处理页面预加载
			new HandlePreloadAd().preloadAds(adCommonList);
		}

		// Red-dot reconciliation runs after preloading and before onSuccess, so the reserved flag
		// callers read already reflects the local clicked state.
		if (adCommonList != null && adCommonList.size() > 0) {
			for (AdCommon adCommon : adCommonList) {
				// This branch needs both a red dot and a position, because the position picks both
				// the badge type and the database row.
				if (adCommon != null && adCommon.adRedDot != null && adCommon.position != null) {
					//有红点信息时，使用红点信息
					BadgeEvent.TYPE badgeType = AdUtil.toBadgeType(adCommon.position);
					// Positions with no badge type are left untouched: nothing is saved and no
					// badge is changed.
					if (badgeType != null) {
						//比较本地是否已有红点，未结束时间更长或者红点id不一样时，保存最新的红点信息
						AdRedDot adRedDot =
								new RedDotDbManager().queryByPosition(adCommon.position.value);
						// Worked case: stored id 5 with endTime 1000 against server id 5 with
						// endTime 2000 gives dbDate before adDate, so the newer dot is saved. The
						// same id with endTime 1000 or less is not saved.
						if (adRedDot != null) {
							Date dbDate = new Date(adRedDot.endTime);
							Date adDate = new Date(adCommon.adRedDot.endTime);
							// A different id always replaces the stored dot. When the id matches
							// and the end time is not later, the stored row stays, and a server
							// dot that asks to show is hidden if the user already clicked the
							// stored one.
							if (adRedDot.redDotId != adCommon.adRedDot.redDotId || dbDate
									.before(adDate)) {
								new RedDotDbManager().saveDot(adCommon.adRedDot, adCommon.position
										.value);
							} else if (adCommon.adRedDot.reserved && adRedDot.clicked) {
								//如果服务端返回小红点，且本地小红点已点击过，隐藏小红点
								adCommon.adRedDot.reserved = false;
							}
						} else {
							// When no dot is stored for this position yet, the server dot is saved
							// as is.
							new RedDotDbManager().saveDot(adCommon.adRedDot, adCommon.position
									.value);
						}
						// The badge follows reserved, which may have been cleared just above when
						// the local dot was already clicked.
						RedPointManager.getInstance().updateAdBadge(adCommon.adRedDot.reserved,
								badgeType);
					}
				} else if (adCommon != null && adCommon.position != null) {
					//无红点信息时，隐藏小红点
					BadgeEvent.TYPE badgeType = AdUtil.toBadgeType(adCommon.position);
					if (badgeType != null) {
						// An entry with a position but no red dot turns that position's badge off.
						RedPointManager.getInstance().updateAdBadge(false, badgeType);
					}
				}
			}
		}

		MJLogger.debug("sea", "sea----adCommons:" +
				(adCommonList != null ? adCommonList.size() : "0"));
		// This can pass null when no response with details has been handled by this instance.
		onSuccess(adCommonList);
	}

	/**
	 * Builds a model from the detail's description, copying each field only when present so absent
	 * fields keep AdCommon's defaults. A detail without a description yields an unavailable
	 * placeholder, the same shape onResponse builds for AD_UNAVAILABLE.
	 */
	private AdCommon buildCommonFromDetail(AdCommonInterface.AdUtilDetail adUtilDetail) {
		AdCommon adCommon = new AdCommon();
		adCommon.sessionId = requestKey;
		if (adUtilDetail.hasAdUtilDescription()) {
			AdCommonInterface.AdUtilDescription adUtilDescription =
					adUtilDetail.getAdUtilDescription();
			if (adUtilDescription.hasBlockHeight()) {
				adCommon.viewHeight = adUtilDescription.getBlockHeight();
			}
			if (adUtilDescription.hasIsShowAdSign()) {
				adCommon.showAdSign = adUtilDescription.getIsShowAdSign();
			}
			if (adUtilDescription.hasPosition()) {
				adCommon.position = convertPosition(adUtilDescription.getPosition());
			}
			if (adUtilDescription.hasAdId()) {
				adCommon.id = adUtilDescription.getAdId();
			}
			if (adUtilDescription.hasShowType()) {
				adCommon.showType = convertShowType(adUtilDescription.getShowType());
			}
			if (adUtilDescription.hasPositionName()) {
				adCommon.positionName = adUtilDescription.getPositionName();
			}
			if (adUtilDescription.hasSkipType()) {
				adCommon.skipType = convertSkipType(adUtilDescription.getSkipType());
			}
			if (adUtilDescription.hasAddCoordinate()) {
				adCommon.addCoordinate = adUtilDescription.getAddCoordinate();
			}
			if (adUtilDescription.hasAdvertiser()) {
				adCommon.advertiser = adUtilDescription.getAdvertiser();
			}
			if (adUtilDescription.hasConversionUrl()) {
				adCommon.conversionUrl = adUtilDescription.getConversionUrl();
			}
			if (adUtilDescription.hasDownloadMonitors()) {
				AdCommonInterface.DownloadMonitors monitors =
						adUtilDescription.getDownloadMonitors();
				// The monitors object is created only here, and each of its six URL and parameter
				// values is copied only when present.
				if (monitors != null) {
					adCommon.downloadMonitors = new DownloadMonitors();
					if (monitors.hasAdStatDownStartUrl()) {
						adCommon.downloadMonitors
								.setAdStatDownStartUrl(monitors.getAdStatDownStartUrl());
					}
					if (monitors.hasAdStatDownFinishUrl()) {
						adCommon.downloadMonitors
								.setAdStatDownFinishUrl(monitors.getAdStatDownFinishUrl());
					}
					if (monitors.hasAdStatInstallFinishUrl()) {
						adCommon.downloadMonitors
								.setAdStatInstallFinishUrl(monitors.getAdStatInstallFinishUrl());
					}
					if (monitors.hasAdStatDownStartParams()) {
						adCommon.downloadMonitors
								.setAdStatDownStartParams(monitors.getAdStatDownStartParams());
					}
					if (monitors.hasAdStatDownFinishParams()) {
						adCommon.downloadMonitors
								.setAdStatDownFinishParams(monitors.getAdStatDownFinishParams());
					}
					if (monitors.hasAdStatInstallFinishParams()) {
						adCommon.downloadMonitors
								.setAdStatInstallFinishParams(
										monitors.getAdStatInstallFinishParams());
					}
				}
			}
			// The click value may be a JSON object with open_type, sdk_type and url keys, or a
			// plain string. {"url":"p"} gives clickUrl "p", while a string that fails to parse is
			// kept whole. If getInt throws for one key, any type already set stays and clickUrl
			// falls back to the raw string.
			if (adUtilDescription.hasClickUrl()) {
				String clickUrl = adUtilDescription.getClickUrl();
				if (!TextUtils.isEmpty(clickUrl)) {
					try {
						JSONObject jsonObject = new JSONObject(clickUrl);
						if (jsonObject.has("open_type")) {
							adCommon.openType = convertOpenType(jsonObject.getInt("open_type"));
						}
						if (jsonObject.has("sdk_type")) {
							adCommon.sdkType = convertSdkType(jsonObject.getInt("sdk_type"));
						}
						if (jsonObject.has("url")) {
							adCommon.clickUrl = jsonObject.getString("url");
						} else {
							// The text parsed as JSON but had no url key, so the whole string is
							// used as the click URL.
							adCommon.clickUrl = clickUrl;
						}
					} catch (JSONException e) {
						MJLogger.e("MjAdCommonRequestCallba", e);
						adCommon.clickUrl = clickUrl;
					}
				}
			}
			// The mini-program path reuses clickUrl, so this must stay after the click-URL parsing
			// above.
			if (adUtilDescription.hasWeChatMiniApps()) {
				WeChatMiniProgram miniProgram = new WeChatMiniProgram();
				miniProgram.miniProgramPath = adCommon.clickUrl;
				miniProgram.miniProgramType = adUtilDescription.getWeChatMiniApps().getType();
				miniProgram.miniProgramUserName =
						adUtilDescription.getWeChatMiniApps().getMiniAppid();
				adCommon.weChatMiniProgram = miniProgram;
			}
			// Close types outside the three mapped values become null.
			if (adUtilDescription.hasCloseType()) {
				adCommon.closeType = convertCloseType(
						adUtilDescription.getCloseType());
			}
			if (adUtilDescription.hasTitle()) {
				adCommon.title = adUtilDescription.getTitle();
			}
			if (adUtilDescription.hasAdUtilDescription()) {
				adCommon.description = adUtilDescription.getAdUtilDescription();
			}
			if (adUtilDescription.hasImageInfo()) {
				adCommon.imageInfo = convertImage(adUtilDescription.getImageInfo());
			}
			if (adUtilDescription.hasIconInfo()) {
				adCommon.iconInfo = convertIcon(adUtilDescription.getIconInfo());
			}
			if (adUtilDescription.hasClickStaticsUrl()) {
				adCommon.clickStaticsUrl = adUtilDescription.getClickStaticsUrl();
			}
			if (adUtilDescription.hasShowStaticsUrl()) {
				adCommon.showStaticsUrl = adUtilDescription.getShowStaticsUrl();
			}
			if (adUtilDescription.hasClickStaticsUrl()) {
				adCommon.closeStaticsUrl = adUtilDescription.getCloseStaticsUrl();
			}
			if (adUtilDescription.hasIndex()) {
				adCommon.index = adUtilDescription.getIndex();
			}
			if (adUtilDescription.hasAdStyle()) {
				adCommon.adStyle = adUtilDescription.getAdStyle();
			}
			if (adUtilDescription.hasIndexType()) {
				adCommon.indexType = adUtilDescription.getIndexType();
			}
			if (adUtilDescription.hasAdStatShowParams()) {
				adCommon.adShowParams = adUtilDescription.getAdStatShowParams();
			}
			if (adUtilDescription.hasAdStatClickParams()) {
				adCommon.adClickParams = adUtilDescription.getAdStatClickParams();
			}

			if (adUtilDescription.hasAddress()) {
				adCommon.address = adUtilDescription.getAddress();
			}
			if (adUtilDescription.hasLat()) {
				adCommon.lat = adUtilDescription.getLat();
			}
			if (adUtilDescription.hasLon()) {
				adCommon.lon = adUtilDescription.getLon();
			}
			// The status is copied from the detail, so self and third-API priorities stay distinct
			// on the model.
			adCommon.adPositionStat = convertPositionStat(adUtilDetail.getPosStat());

			// Null interval entries are dropped; the list is assigned only when the server sent at
			// least one interval.
			if (adUtilDescription.getFeedIntervalCount() > 0) {
				ArrayList<FeedInterval> intervals = new ArrayList<FeedInterval>();
				for (AdCommonInterface.FeedInterval interval : adUtilDescription
						.getFeedIntervalList()) {
					if (interval != null) {
						FeedInterval feedInterval = new FeedInterval();
						feedInterval.advertId = interval.getAdvertId();
						feedInterval.feedSelfCount = interval.getFeedSelfCount();
						feedInterval.feedTab = interval.getFeedTab();
						intervals.add(feedInterval);
					}
				}
				adCommon.feedIntervals = intervals;
			}

			if (adUtilDescription.hasAdvertId()) {
				adCommon.advertId = adUtilDescription.getAdvertId();
			}
			// Null images are skipped, and imageInfos is left untouched when the feed image count
			// is zero.
			if (adUtilDescription.getFeedImagesCount() > 0) {
				ArrayList<AdImageInfo> imageInfos = new ArrayList<AdImageInfo>();
				for (AdCommonInterface.ImageInfo image : adUtilDescription.getFeedImagesList()) {
					if (image != null) {
						imageInfos.add(convertImage(image));
					}
				}
				adCommon.imageInfos = imageInfos;
			}
			if (adUtilDescription.hasVideoImageInfo()) {
				adCommon.videoInfo = convertImage(adUtilDescription.getVideoImageInfo());
			}
			if (adUtilDescription.hasPlayValidTime()) {
				adCommon.playValidTime = adUtilDescription.getPlayValidTime();
			}
			if (adUtilDescription.hasDuration()) {
				adCommon.videoLength = adUtilDescription.getDuration();
			}
			if (adUtilDescription.hasType()) {
				adCommon.videoType = adUtilDescription.getType();
			}
			if (adUtilDescription.hasIsAutoPlay()) {
				adCommon.isAutoPlay = adUtilDescription.getIsAutoPlay();
			}
			if (adUtilDescription.hasVideoTitle()) {
				adCommon.videoDetail = adUtilDescription.getVideoTitle();
			}
			if (adUtilDescription.hasStartTime()) {
				adCommon.startTime = adUtilDescription.getStartTime();
			}
			if (adUtilDescription.hasEndTime()) {
				adCommon.endtime = adUtilDescription.getEndTime();
			}
			if (adUtilDescription.hasAutoRotate()) {
				adCommon.isAutoRotate = adUtilDescription.getAutoRotate();
			}
			if (adUtilDescription.hasPropertyType()) {
				adCommon.property_type = adUtilDescription.getPropertyType();
			}
			// This reads property_type, so it must run after property_type is copied a few lines
			// above.
			if (adUtilDescription.hasVideoInfo()) {
				adCommon.adVideoExtendInfo =
						new AdVideoExtendInfo(adUtilDescription.getVideoInfo(),
								adCommon.property_type);
			}
			List<AdCommonInterface.AdPublish> publishList =
					adUtilDescription.getAdPublishList();
			// Each publish is wrapped in order; an empty list leaves adPublishList unchanged.
			if (publishList != null && publishList.size() > 0) {
				List<AdPublish> adPublishList = new ArrayList<>();
				for (int i = 0; i < publishList.size(); i++) {
					adPublishList.add(new AdPublish(publishList.get(i)));
				}
				adCommon.adPublishList = adPublishList;
			}
			if (adUtilDescription.hasIsShowLogo()) {
				adCommon.isShowLogo = adUtilDescription.getIsShowLogo();
			}
			if (adUtilDescription.hasLogo()) {
				adCommon.logo = convertImage(adUtilDescription.getLogo());
			}
			if (adUtilDescription.hasLogoStyle()) {
				adCommon.logoStyle = adUtilDescription.getLogoStyle();
			}
			if (adUtilDescription.hasRedDot()) {
				adCommon.adRedDot = convertRedDot(adUtilDescription.getRedDot());
			}
			if (adUtilDescription.hasCloseBtnWidth()) {
				adCommon.close_btn_width = adUtilDescription.getCloseBtnWidth();
			}
			if (adUtilDescription.hasCloseBtnHeight()) {
				adCommon.close_btn_height = adUtilDescription.getCloseBtnHeight();
			}
			// When the server omits the field, the close button is shown.
			if (adUtilDescription.hasCloseBtnShow()) {
				adCommon.close_btn_show = adUtilDescription.getCloseBtnShow();
			} else {
				adCommon.close_btn_show = true;
			}
			// When absent, module_index is -1 rather than 0, so callers can tell that no module
			// was given.
			if (adUtilDescription.hasModuleIndex()) {
				adCommon.module_index = adUtilDescription.getModuleIndex();
			} else {
				adCommon.module_index = -1;
			}
			if (adUtilDescription.hasFormat()) {
				adCommon.format = adUtilDescription.getFormat();
			}
			// onResponse uses this URL afterwards to decide whether to reuse or download the
			// colour-egg package.
			if (adUtilDescription.hasDynamicZipUrl()) {
				adCommon.dynamic_zip_url = adUtilDescription.getDynamicZipUrl();
			}
			if (adUtilDescription.hasIsCycle()) {
				adCommon.is_cycle = adUtilDescription.getIsCycle();
			}
			if (adUtilDescription.hasIsDisappear()) {
				adCommon.is_disappear = adUtilDescription.getIsDisappear();
			}

			MJLogger.debug("ygpEgg","format = " + adCommon.format +
					"\n  adCommon.dynamic_zip_url=" + adCommon.dynamic_zip_url +
					"\n  adCommon.is_cycle=" + adCommon.is_cycle +
					"\nadCommon.is_disappea=" + adCommon.is_disappear);

			// Each native card also takes property_type, so it too depends on the earlier
			// property_type copy.
			if (adUtilDescription.getNativeInfoCount() > 0) {
				List<AdCardNativeInfo> adCardNativeInfoList = new ArrayList<>();
				for (AdCommonInterface.CardNativeInfo item:
					 adUtilDescription.getNativeInfoList()) {
					adCardNativeInfoList.add(new AdCardNativeInfo(item, adCommon.property_type));
				}
				adCommon.adCardNativeInfoList = adCardNativeInfoList;
			}
		} else {
			// With no description there is nothing to show, so the slot is marked unavailable and
			// keeps only its position id.
			adCommon.adPositionStat =
					convertPositionStat(AdCommonInterface.AdPositionStat.AD_UNAVAILABLE);
			if (adUtilDetail.hasPositionId()) {
				adCommon.position = convertPosition(adUtilDetail.getPositionId());
			}
		}
		return adCommon;
	}

	/**
	 * Maps the server close type to the local enum; any value other than the three listed returns
	 * null.
	 */
	private AdCommonCloseType convertCloseType(AdCommonInterface.CloseType closeType) {
		switch (closeType) {
			case CLOSE_WHILE_AD:
				return AdCommonCloseType.CLOSE_WHILE_AD;
			case CLOSE_ONE_DAY:
				return AdCommonCloseType.CLOSE_ONE_DAY;
			case NO_CLOSE:
				return AdCommonCloseType.NO_CLOSE;
			default:
				return null;
		}
	}
    /**
     * Builds a model for an SDK-served slot from the detail's controller. Most controller values
     * are copied without a presence check, while optional ones fall back to the same defaults as
     * buildCommonFromDetail. The ad sign is always on here. A detail without a controller gives an
     * unavailable placeholder.
     */
    private AdCommon buildThirdSdkCommon(AdCommonInterface.AdUtilDetail adUtilDetail) {
		AdCommon adCommon = new AdCommon();
		adCommon.sessionId = requestKey;
		if(adUtilDetail.hasController()) {
			AdCommonInterface.ThirdAdControl thirdAdControl = adUtilDetail.getController();
			adCommon.position = convertPosition(thirdAdControl.getAdPosition());
			// The status is fixed to third-SDK priority because onResponse calls this builder only
			// for that status.
			adCommon.adPositionStat= convertPositionStat(AdCommonInterface.AdPositionStat.AD_THIRD_SDK_PRIORITY);
			adCommon.partener = ThirdAdPartener.getThirdPartener(thirdAdControl.getPartener());
			adCommon.showType = convertShowType(thirdAdControl.getShowType());
			adCommon.adRequeestId = thirdAdControl.getPartenerId();
			adCommon.appId = thirdAdControl.getAppId();
			adCommon.adStyle = thirdAdControl.getAdStyle();
			adCommon.adShowParams = thirdAdControl.getAdStatShowParams();
			adCommon.adClickParams = thirdAdControl.getAdStatClickParams();
			adCommon.id = thirdAdControl.getAdId();
			adCommon.index = thirdAdControl.getIndex();
			adCommon.indexType = thirdAdControl.getIndexType();
			adCommon.showAdSign = true;
			adCommon.addCoordinate = thirdAdControl.getAddCoordinate();
			if(thirdAdControl.hasMenuIcon()){
				// A menu icon is used only for the listed menu, comment-list, scene-icon and
				// thematic-banner positions; at any other position it is ignored and iconInfo
				// stays unset.
				if(adCommon.position == MojiAdPosition.POS_MY_PAGE_DYNAMIC_MENU
						|| adCommon.position == MojiAdPosition.POS_MY_PAGE_DYNAMIC_MENU_TWO
						|| adCommon.position == MojiAdPosition.POS_MY_PAGE_DYNAMIC_MENU_ENTERTAINMENT
						|| adCommon.position == MojiAdPosition.POS_MY_PAGE_DYNAMIC_MENU_RELAX
						|| adCommon.position == MojiAdPosition.POS_MY_PAGE_DYNAMIC_MENU_GAME
						|| adCommon.position == MojiAdPosition.POS_MY_PAGE_DYNAMIC_MENU_LOCAL
						|| adCommon.position == MojiAdPosition.POS_TIME_VIEW_COMMENTS_LIST
						|| adCommon.position == MojiAdPosition.POS_TIME_VIEW_COMMENTS_LIST_NEW
						|| adCommon.position == MojiAdPosition.POS_TIME_SCENE_ICON
						|| adCommon.position == MojiAdPosition.POS_THEMATIC_COMMENT_BANNER){
					AdCommonInterface.IconInfo iconInfo = thirdAdControl.getMenuIcon();
					// A fresh icon object is created, and each of its four values is copied only
					// when the server sent it.
					adCommon.iconInfo = new AdIconInfo();
					if(iconInfo.hasIconId()) {
						adCommon.iconInfo.iconId = iconInfo.getIconId();
					}
					if(iconInfo.hasIconUrl()) {
						adCommon.iconInfo.iconUrl = iconInfo.getIconUrl();
					}
					if(iconInfo.hasHeight()) {
						adCommon.iconInfo.height = iconInfo.getHeight();
					}
					if(iconInfo.hasWidth()) {
						adCommon.iconInfo.width = iconInfo.getWidth();
					}
				}
			}
			if(thirdAdControl.hasBlockHeight()) {
				adCommon.viewHeight = thirdAdControl.getBlockHeight();
			}
			if(thirdAdControl.hasShownum()){
				adCommon.showNum = thirdAdControl.getShownum();
			}
			// Feed intervals follow the same rule as the description path: nulls are skipped, and
			// nothing is assigned for an empty list.
			if(thirdAdControl.getFeedIntervalCount()>0){
				ArrayList<FeedInterval> intervals = new ArrayList<FeedInterval>();
				for(AdCommonInterface.FeedInterval interval:thirdAdControl.getFeedIntervalList()){
					if(interval!=null){
						FeedInterval feedInterval = new FeedInterval();
						feedInterval.advertId = interval.getAdvertId();
						feedInterval.feedSelfCount = interval.getFeedSelfCount();
						feedInterval.feedTab = interval.getFeedTab();
						intervals.add(feedInterval);
					}
				}
				adCommon.feedIntervals = intervals;
			}
			if (thirdAdControl.hasRedDot()) {
				adCommon.adRedDot = convertRedDot(thirdAdControl.getRedDot());
			}
			if (thirdAdControl.hasCloseBtnWidth()) {
				adCommon.close_btn_width = thirdAdControl.getCloseBtnWidth();
			}
			if (thirdAdControl.hasCloseBtnHeight()) {
				adCommon.close_btn_height = thirdAdControl.getCloseBtnHeight();
			}
			// The close button is shown by default, and module_index falls back to -1, matching
			// the description builder.
			if (thirdAdControl.hasCloseBtnShow()) {
				adCommon.close_btn_show = thirdAdControl.getCloseBtnShow();
			} else {
				adCommon.close_btn_show = true;
			}
			if (thirdAdControl.hasModuleIndex()) {
				adCommon.module_index = thirdAdControl.getModuleIndex();
			} else {
				adCommon.module_index = -1;
			}
			if (thirdAdControl.hasIsAutoPlay()) {
				adCommon.isAutoPlay = thirdAdControl.getIsAutoPlay();
			}

			if (thirdAdControl.hasIsShowLogo()) {
				adCommon.isShowLogo = thirdAdControl.getIsShowLogo();
			}

			if (thirdAdControl.hasLogo()) {
				adCommon.logo = convertImage(thirdAdControl.getLogo());
			}
			if (thirdAdControl.hasLogoStyle()) {
				adCommon.logoStyle = thirdAdControl.getLogoStyle();
			}
			if (thirdAdControl.hasAdPrice()) {
				adCommon.adPrice = thirdAdControl.getAdPrice();
			}

		}else{
			// Without a controller, the slot is treated as unavailable and keeps only its position
			// id, the same as a detail with no description.
			adCommon.adPositionStat= convertPositionStat(AdCommonInterface.AdPositionStat.AD_UNAVAILABLE);
			if (adUtilDetail.hasPositionId()) {
				adCommon.position = convertPosition(adUtilDetail.getPositionId());
			}
		}
		return adCommon;
	}

}
