/*
 * Turns an ad server response into an AdTabAndBlocking that holds up to two blocking ads and a tab
 * skin, then saves the tab and reconciles the red dot before passing the result on. onResponse
 * calls parseResponse, which sends each blocking detail, by position, to fillBlocking.
 * fillBlocking either builds a third-party AdCommon through buildThirdAdCommon, or unpacks the
 * blocking description into an AdCommon and two MojiClickData records, each wrapped in its own
 * control object. buildImageInfo converts image messages and can cap their size. Call setContext
 * first, because every control object is built with the stored context.
 */
package com.dradenix.mjad.tab.network;

import android.content.Context;
import android.text.TextUtils;

import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.base.data.AdIconInfo;
import com.dradenix.mjad.base.data.AdImageInfo;
import com.dradenix.mjad.base.data.MojiClickData;
import com.dradenix.mjad.base.data.MojiRecordData;
import com.dradenix.mjad.base.data.WeChatMiniProgram;
import com.dradenix.mjad.base.network.AdRequestCallback;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.common.data.FeedInterval;
import com.dradenix.mjad.enumdata.ERROR_CODE;
import com.dradenix.mjad.enumdata.MojiAdOpenType;
import com.dradenix.mjad.enumdata.MojiAdPosition;
import com.dradenix.mjad.enumdata.MojiAdPositionStat;
import com.dradenix.mjad.enumdata.MojiAdSdkType;
import com.dradenix.mjad.enumdata.ThirdAdPartener;
import com.dradenix.mjad.gdt.data.DownloadMonitors;
import com.dradenix.mjad.reddot.data.AdRedDot;
import com.dradenix.mjad.reddot.db.RedDotDbManager;
import com.dradenix.mjad.tab.control.BlockingControl;
import com.dradenix.mjad.tab.control.BlockingIconControl;
import com.dradenix.mjad.tab.control.BlockingTabControl;
import com.dradenix.mjad.tab.data.AdBlocking;
import com.dradenix.mjad.tab.data.AdTab;
import com.dradenix.mjad.tab.data.AdTabAndBlocking;
import com.dradenix.mjad.tab.db.TabDbManager;
import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdTabRequestCallback extends AdRequestCallback<AdTabAndBlocking> {
	/**
	 * Passed to every BlockingControl, BlockingIconControl and BlockingTabControl built here, so
	 * it must be set through setContext before a response arrives.
	 */
	private Context context;
	/**
	 * Result of the latest parseResponse call; each parse replaces it with a new object, and
	 * onResponse reads it after parsing.
	 */
	AdTabAndBlocking tabAndBlocking = null; 

	/**
	 * Copies one blocking detail into the given AdBlocking. Shared fields are copied first and are
	 * gated by their presence checks. The position stat then picks the branch: a third-party ad
	 * gets only an AdCommon and a BlockingControl, while any other stat gets its display data and
	 * three controls from the blocking description.
	 */
	private void fillBlocking(AdBlocking blocking,
			AdCommonInterface.AdBlockingDetail advertContainerDetail) {
		blocking.adPositionStat = convertPositionStat(advertContainerDetail
				.getPosStat());
		blocking.position = convertPosition(advertContainerDetail
				.getPositionId());
		blocking.adId = advertContainerDetail.getAdId();
		if (advertContainerDetail.hasPositionName()) {
			blocking.positionName = advertContainerDetail.getPositionName();
		}
		if (advertContainerDetail.hasTitle()) {
			blocking.title = advertContainerDetail.getTitle();
		}
		if (advertContainerDetail.hasAdUtilDescription()) {
			blocking.adUtilDescription = advertContainerDetail
					.getAdUtilDescription();
		}

		if (advertContainerDetail.hasBlockingFrequency()) {
			blocking.adBlockingFrequencyInfo = convertBlockingFrequency(advertContainerDetail
					.getBlockingFrequency());
		}

		if (advertContainerDetail.hasIsPopup()) {
			blocking.is_popup = advertContainerDetail.getIsPopup();
		}

		// The third-party branch skips the blocking description entirely, so tabType, images,
		// monitors and the icon and tab controls stay unset on this blocking.
		if (blocking.adPositionStat == MojiAdPositionStat.AD_THIRD_SDK_PRIORITY) {
			blocking.adCommon = buildThirdAdCommon(advertContainerDetail);
			blocking.mBlockingControl = new BlockingControl(context);
			blocking.mBlockingControl.setAdInfo(blocking.adCommon);

		} else {
			AdCommonInterface.AdBlockingDescription adBlockingDescription = null;
			// Checks presence and captures the description in one condition; if the description is
			// absent, no control is created and the blocking keeps only the shared fields set
			// above.
			if (advertContainerDetail.hasAdBlockingDescription()
					&& (adBlockingDescription = advertContainerDetail
							.getAdBlockingDescription()) != null) {
				blocking.showType = convertShowType(adBlockingDescription
						.getShowType());
				if (adBlockingDescription.hasTabType()) {
					blocking.tabType = adBlockingDescription.getTabType();
				}
				// Selected and unselected tab images are capped at 120 by buildImageInfo, while
				// blocking, animation, close-button and logo images go through the inherited
				// convertImage unchanged.
				if (adBlockingDescription.hasSelectImageInfo()) {
					blocking.selectImageInfo = buildImageInfo(true,
							adBlockingDescription.getSelectImageInfo());
				}
				if (adBlockingDescription.hasDownloadMonitors()) {
					AdCommonInterface.DownloadMonitors downloadMonitors = adBlockingDescription
							.getDownloadMonitors();
					if (downloadMonitors != null) {
						// A monitors object is created whenever the message is present, even if
						// none of its URLs or params are set; it is then shared by the blocking,
						// its AdCommon and its icon click data.
						blocking.downloadMonitors = new DownloadMonitors();
						if (downloadMonitors.hasAdStatDownStartUrl()) {
							blocking.downloadMonitors
									.setAdStatDownStartUrl(downloadMonitors
											.getAdStatDownStartUrl());
						}
						if (downloadMonitors.hasAdStatDownFinishUrl()) {
							blocking.downloadMonitors
									.setAdStatDownFinishUrl(downloadMonitors
											.getAdStatDownFinishUrl());
						}
						if (downloadMonitors.hasAdStatInstallFinishUrl()) {
							blocking.downloadMonitors
									.setAdStatInstallFinishUrl(downloadMonitors
											.getAdStatInstallFinishUrl());
						}

						if (downloadMonitors.hasAdStatDownStartParams()) {
							blocking.downloadMonitors
									.setAdStatDownStartParams(downloadMonitors
											.getAdStatDownStartParams());
						}
						if (downloadMonitors.hasAdStatDownFinishParams()) {
							blocking.downloadMonitors
									.setAdStatDownFinishParams(downloadMonitors
											.getAdStatDownFinishParams());
						}
						if (downloadMonitors.hasAdStatInstallFinishParams()) {
							blocking.downloadMonitors
									.setAdStatInstallFinishParams(downloadMonitors
											.getAdStatInstallFinishParams());
						}
					}
				}
				if (adBlockingDescription.hasUnselectImageInfo()) {
					blocking.unselectImageInfo = buildImageInfo(true,
							adBlockingDescription.getUnselectImageInfo());
				}

				if (adBlockingDescription.hasBlockingImageInfo()) {
					blocking.blockingImageInfo = convertImage(adBlockingDescription
							.getBlockingImageInfo());
				}

				if (adBlockingDescription.hasIconInfo()) {
					blocking.iconInfo = convertIcon(adBlockingDescription
							.getIconInfo());
				}

				if (adBlockingDescription.hasIconTitle()) {
					blocking.iconTitle = adBlockingDescription.getIconTitle();
				}

				if (adBlockingDescription.hasAnimation()) {
					blocking.animation = convertImage(adBlockingDescription
							.getAnimation());
				}

				if (adBlockingDescription.hasCloseButton()) {
					blocking.closeButton = convertImage(adBlockingDescription
							.getCloseButton());
				}
				if (adBlockingDescription.hasCloseButtonPosition()) {
					blocking.close_button_position = adBlockingDescription
							.getCloseButtonPosition();
				}

				if (adBlockingDescription.hasAddCoordinate()) {
					blocking.addCoordinate = adBlockingDescription
							.getAddCoordinate();
				}

				if (adBlockingDescription.hasAdLogo()) {
					blocking.logo = convertImage(adBlockingDescription
							.getAdLogo());
				}
				if (adBlockingDescription.hasIsShowLogo()) {
					blocking.isShowLogo = adBlockingDescription
							.getIsShowLogo();
				}
				// Read without a presence check, so an absent field yields the message default
				// instead of leaving the blocking's current value.
				blocking.isShowAdSign = adBlockingDescription.getIsShowAdSign();

				blocking.logoStyle = adBlockingDescription.getLogoStyle();

				String url = null;
				MojiAdOpenType openType = null;

				MojiAdSdkType sdkType = null;
				// The click URL may be a JSON object carrying open_type, sdk_type and url, or a
				// plain string. For {"open_type":1,"url":"abc"}, openType comes from
				// convertOpenType(1) and url is abc. A JSON object with no url key keeps the whole
				// string as url. A plain string such as abc fails to parse, is logged, and is used
				// as url as is.
				if (adBlockingDescription.hasClickUrl()) {
					String clickUrl = adBlockingDescription.getClickUrl();
					if (!TextUtils.isEmpty(clickUrl)) {
						try {

							JSONObject jo = new JSONObject(clickUrl);
							if (jo.has("open_type")) {
								openType = convertOpenType(jo
										.getInt("open_type"));
							}
							if (jo.has("sdk_type")) {
								sdkType = convertSdkType(jo.getInt("sdk_type"));
							}
							if (jo.has("url")) {
								url = jo.getString("url");
							} else {
								url = clickUrl;
							}
						} catch (JSONException e) {
							url = clickUrl;
							MJLogger.e("AdTabRequestCallback", e);
						}

					}

				}
				// The mini program path reuses the url parsed from the click URL, so it is null
				// when no click URL was sent.
				if (adBlockingDescription.hasWeChatMiniApps()) {
					WeChatMiniProgram weChatMiniProgram = new WeChatMiniProgram();
					weChatMiniProgram.miniProgramPath = url;
					weChatMiniProgram.miniProgramType = adBlockingDescription
							.getWeChatMiniApps().getType();
					weChatMiniProgram.miniProgramUserName = adBlockingDescription
							.getWeChatMiniApps().getMiniAppid();
					blocking.weChatMiniProgram = weChatMiniProgram;
				}
				// Click data for the blocking body: it uses the block show and click monitors and
				// carries the logo and ad-sign settings that the icon and tab records below do
				// not.
				AdCommon adCommon = new AdCommon();
				adCommon.id = blocking.adId;
				adCommon.position = blocking.position;
				adCommon.clickUrl = url;
				adCommon.openType = openType;

				adCommon.sdkType = sdkType;
				adCommon.downloadMonitors = blocking.downloadMonitors;
				adCommon.weChatMiniProgram = blocking.weChatMiniProgram;
				adCommon.skipType = convertSkipType(adBlockingDescription
						.getSkipType());
				adCommon.adPositionStat = blocking.adPositionStat;
				adCommon.title = blocking.title;
				adCommon.isShowLogo = blocking.isShowLogo;
				adCommon.logo = blocking.logo;
				adCommon.logoStyle = blocking.logoStyle;
				adCommon.showAdSign = blocking.isShowAdSign;
				if (adBlockingDescription.hasBlockClickMonitor()) {
					adCommon.clickStaticsUrl = adBlockingDescription
							.getBlockClickMonitor();
				}
				if (adBlockingDescription.hasAdStatBlockClickParams()) {
					adCommon.adClickParams = adBlockingDescription
							.getAdStatBlockClickParams();
				}
				if (adBlockingDescription.hasBlockShowMonitor()) {
					adCommon.showStaticsUrl = adBlockingDescription
							.getBlockShowMonitor();
				}
				if (adBlockingDescription.hasAdStatBlockShowParams()) {
					adCommon.adShowParams = adBlockingDescription
							.getAdStatBlockShowParams();
				}
				if (adBlockingDescription.hasCloseStaticsUrl()) {
					adCommon.closeStaticsUrl = adBlockingDescription
							.getCloseStaticsUrl();
				}

				if (adBlockingDescription.hasPropertyType()) {
					adCommon.property_type = adBlockingDescription
							.getPropertyType();
				}
				blocking.mBlockingControl = new BlockingControl(context);
				blocking.mBlockingControl.setAdInfo(adCommon);

				// Click data for the blocking icon; it shares the URL, open type, SDK type,
				// monitors and skip type with the body record but uses the icon monitors and
				// params.
				MojiClickData mAdIconInfo = new MojiClickData();

				mAdIconInfo.id = blocking.adId;
				mAdIconInfo.position = blocking.position;

				mAdIconInfo.clickUrl = url;
				mAdIconInfo.openType = openType;

				mAdIconInfo.sdkType = sdkType;
				mAdIconInfo.downloadMonitors = blocking.downloadMonitors;
				mAdIconInfo.weChatMiniProgram = blocking.weChatMiniProgram;
				mAdIconInfo.skipType = convertSkipType(adBlockingDescription
						.getSkipType());
				mAdIconInfo.adPositionStat = blocking.adPositionStat;
				mAdIconInfo.title = blocking.title;
				if (adBlockingDescription.hasIconClickMonitor()) {
					mAdIconInfo.clickStaticsUrl = adBlockingDescription
							.getIconClickMonitor();
				}
				if (adBlockingDescription.hasAdStatIconClickParams()) {
					mAdIconInfo.adClickParams = adBlockingDescription
							.getAdStatIconClickParams();
				}
				if (adBlockingDescription.hasIconShowMonitor()) {
					mAdIconInfo.showStaticsUrl = adBlockingDescription
							.getIconShowMonitor();
				}
				if (adBlockingDescription.hasAdStatIconShowParams()) {
					mAdIconInfo.adShowParams = adBlockingDescription
							.getAdStatIconShowParams();
				}

				if (adBlockingDescription.hasPropertyType()) {
					mAdIconInfo.property_type = adBlockingDescription
							.getPropertyType();
				}
				blocking.mBlockingIconControl = new BlockingIconControl(context);
				blocking.mBlockingIconControl.setAdInfo(mAdIconInfo);
				
				// Click data for the tab only carries position, id, tab monitors and property
				// type, with no click URL or open type.
				MojiClickData adBlockingTabInfo = new MojiClickData();
				adBlockingTabInfo.position =blocking.position;
				adBlockingTabInfo.id = blocking.adId;
				if (adBlockingDescription.hasTabClickMonitor()) {
					adBlockingTabInfo.clickStaticsUrl = adBlockingDescription
							.getTabClickMonitor();
				}
				if (adBlockingDescription.hasAdStatTabClickParams()) {
					adBlockingTabInfo.adClickParams = adBlockingDescription
							.getAdStatTabClickParams();
				}
				if (adBlockingDescription.hasTabShowMonitor()) {
					adBlockingTabInfo.showStaticsUrl = adBlockingDescription
							.getTabShowMonitor();
				}
				if (adBlockingDescription.hasAdStatTabShowParams()) {
					adBlockingTabInfo.adShowParams = adBlockingDescription
							.getAdStatTabShowParams();
				}

				if (adBlockingDescription.hasPropertyType()) {
					adBlockingTabInfo.property_type = adBlockingDescription
							.getPropertyType();
				}
				blocking.mBlockingTabControl = new BlockingTabControl(context);
				blocking.mBlockingTabControl.setAdInfo(adBlockingTabInfo);

			}
		}

	}

	/**
	 * Builds the AdCommon for a third-party SDK blocking from its controller message. Without a
	 * controller, the result is marked unavailable and keeps only the position, when one is given.
	 */
	private AdCommon buildThirdAdCommon(
			AdCommonInterface.AdBlockingDetail advertContainerDetail) {
		AdCommon adCommon = new AdCommon();
		// requestKey is inherited, so every third-party ad from one request shares the same
		// session id.
		adCommon.sessionId = requestKey;
		if (advertContainerDetail.hasController()) {
			AdCommonInterface.ThirdAdControl thirdAdController = advertContainerDetail
					.getController();
			// 位置ID
			adCommon.position = convertPosition(thirdAdController
					.getAdPosition());
			// 三方广告
			adCommon.adPositionStat = convertPositionStat(AdCommonInterface.AdPositionStat.AD_THIRD_SDK_PRIORITY);
			// 广告运营商
			adCommon.partener = ThirdAdPartener.getThirdPartener(thirdAdController.getPartener());
			adCommon.showType = convertShowType(thirdAdController
					.getShowType());
			// 广告id
			adCommon.adRequeestId = thirdAdController.getPartenerId();
			adCommon.appId = thirdAdController.getAppId();
			// 图片or视频
			adCommon.adStyle = thirdAdController.getAdStyle();
			adCommon.adShowParams = thirdAdController.getAdStatShowParams();
			adCommon.adClickParams = thirdAdController.getAdStatClickParams();

			adCommon.id = thirdAdController.getAdId();
			adCommon.index = thirdAdController.getIndex();
			adCommon.indexType = thirdAdController.getIndexType();
			// 三方广告显示 “广告”标签
			adCommon.showAdSign = true;
			adCommon.addCoordinate = thirdAdController.getAddCoordinate();
			// 有FEED流小图标时再赋值icon
			if (thirdAdController.hasMenuIcon()) {
				// The menu icon is copied only for these five positions; for any other position it
				// is ignored and iconInfo stays unset.
				if (adCommon.position == MojiAdPosition.POS_MY_PAGE_DYNAMIC_MENU
						|| adCommon.position == MojiAdPosition.POS_MY_PAGE_DYNAMIC_MENU_TWO
						|| adCommon.position == MojiAdPosition.POS_MY_PAGE_DYNAMIC_MENU_LOCAL
						|| adCommon.position == MojiAdPosition.POS_TIME_VIEW_COMMENTS_LIST
						|| adCommon.position == MojiAdPosition.POS_TIME_VIEW_COMMENTS_LIST_NEW) {
					AdCommonInterface.IconInfo thirdMenuIcon = thirdAdController.getMenuIcon();
					adCommon.iconInfo = new AdIconInfo();
					if (thirdMenuIcon.hasIconId()) {
						adCommon.iconInfo.iconId = thirdMenuIcon.getIconId();
					}
					if (thirdMenuIcon.hasIconUrl()) {
						adCommon.iconInfo.iconUrl = thirdMenuIcon.getIconUrl();
					}
					if (thirdMenuIcon.hasHeight()) {
						adCommon.iconInfo.height = thirdMenuIcon.getHeight();
					}
					if (thirdMenuIcon.hasWidth()) {
						adCommon.iconInfo.width = thirdMenuIcon.getWidth();
					}
				}
			}

			if (thirdAdController.hasBlockHeight()) {
				adCommon.viewHeight = thirdAdController.getBlockHeight();
			}
			if (thirdAdController.hasShownum()) {
				adCommon.showNum = thirdAdController.getShownum();
			}
			// Null entries are skipped; with no intervals, feedIntervals is left untouched rather
			// than set to an empty list.
			if (thirdAdController.getFeedIntervalCount() > 0) {
				ArrayList<FeedInterval> feedIntervalList = new ArrayList<>();
				for (AdCommonInterface.FeedInterval feedInterval : thirdAdController
						.getFeedIntervalList()) {
					if (feedInterval != null) {
						FeedInterval item = new FeedInterval();
						item.advertId = feedInterval.getAdvertId();
						item.feedSelfCount = feedInterval.getFeedSelfCount();
						item.feedTab = feedInterval.getFeedTab();
						feedIntervalList.add(item);
					}
				}
				adCommon.feedIntervals = feedIntervalList;
			}
			if (thirdAdController.hasRedDot()) {
				adCommon.adRedDot = convertRedDot(thirdAdController.getRedDot());
			}

			if(thirdAdController.hasCloseBtnWidth()){
				adCommon.close_btn_width = thirdAdController.getCloseBtnWidth();
			}

			if(thirdAdController.hasCloseBtnHeight()){
				adCommon.close_btn_height = thirdAdController.getCloseBtnHeight();
			}

			// An absent flag means the close button is shown.
			if(thirdAdController.hasCloseBtnShow()){
				adCommon.close_btn_show = thirdAdController.getCloseBtnShow();
			}else{
				adCommon.close_btn_show = true;
			}

			// An absent module index becomes -1.
			if(thirdAdController.hasModuleIndex()){
				adCommon.module_index = thirdAdController.getModuleIndex();
			}else{
				adCommon.module_index = -1;
			}

			if(thirdAdController.hasIsAutoPlay()){
				adCommon.isAutoPlay = thirdAdController.getIsAutoPlay();
			}

			if(thirdAdController.hasIsShowLogo()){
				adCommon.isShowLogo = thirdAdController.getIsShowLogo();
			}

			if(thirdAdController.hasLogo()){
				adCommon.logo = convertImage(thirdAdController.getLogo());
			}

			if(thirdAdController.hasLogoStyle()){
				adCommon.logoStyle = thirdAdController.getLogoStyle();
			}
		} else {
			// The stat is forced to unavailable whatever posStat the detail carries, while
			// fillBlocking has already stored the detail's own stat on the blocking.
			adCommon.adPositionStat = convertPositionStat(AdCommonInterface.AdPositionStat.AD_UNAVAILABLE);
			// 位置ID
			if (advertContainerDetail.hasPositionId()) {
				adCommon.position = convertPosition(advertContainerDetail
						.getPositionId());
			}
		}
		return adCommon;
	}

	/**
	 * Copies an image message. When useMaxSize is true, each side is capped at MAX_SIZE and a
	 * missing side becomes MAX_SIZE: height 200 with no width gives 120 by 120, and height 80 with
	 * width 300 gives 80 by 120. When false, sides are copied as sent and missing ones keep
	 * AdImageInfo's defaults.
	 */
	private AdImageInfo buildImageInfo(boolean useMaxSize,
			AdCommonInterface.ImageInfo imageInfo) {
		AdImageInfo adImageInfo = new AdImageInfo();
		final int MAX_SIZE = 120;

		if (imageInfo.hasHeight()) {
			if (useMaxSize && imageInfo.getHeight() > MAX_SIZE) {
				adImageInfo.height = MAX_SIZE;
			} else {
				adImageInfo.height = imageInfo.getHeight();
			}
		} else {
			if (useMaxSize) {
				adImageInfo.height = MAX_SIZE;
			}
		}
		if (imageInfo.hasImageId()) {
			adImageInfo.imageId = imageInfo.getImageId();
		}
		if (imageInfo.hasWidth()) {
			if (useMaxSize && imageInfo.getWidth() > MAX_SIZE) {
				adImageInfo.width = MAX_SIZE;
			} else {
				adImageInfo.width = imageInfo.getWidth();
			}
		} else {
			if (useMaxSize) {
				adImageInfo.width = MAX_SIZE;
			}
		}
		if (imageInfo.hasImageUrl()) {
			adImageInfo.imageUrl = imageInfo.getImageUrl();
		}
		return adImageInfo;
	}

	/**
	 * Fills a new AdTabAndBlocking from the response: blocking details first, then the tab detail
	 * and its red dot.
	 */
	private void parseResponse(AdCommonInterface.AdResponse response) {
		tabAndBlocking = new AdTabAndBlocking();
		if (response.getAdBlockingDetailCount() > 0) {
			List<AdCommonInterface.AdBlockingDetail> advertContainerDetails = response
					.getAdBlockingDetailList();
			for (AdCommonInterface.AdBlockingDetail advertContainerDetail : advertContainerDetails) {
				// The my-page blocking goes to blockingSecond and the time-page one to blocking;
				// details for other positions are dropped, and a later detail for the same
				// position replaces an earlier one.
				if (advertContainerDetail.getPositionId() == AdCommonInterface.AdPosition.POS_BLOCKING_TAB_MY_PAGE) {
					tabAndBlocking.blockingSecond = new AdBlocking();
					fillBlocking(tabAndBlocking.blockingSecond,
							advertContainerDetail);
				} else if (advertContainerDetail.getPositionId() == AdCommonInterface.AdPosition.POS_BLOCKING_TAB_TIME_PAGE) {
					tabAndBlocking.blocking = new AdBlocking();
					fillBlocking(tabAndBlocking.blocking,
							advertContainerDetail);
				}
			}
		}
		if (response.hasAdTabDetail()) {
			// A null tab detail ends parsing with no tab and no red dot, but blockings parsed
			// above are kept.
			if (response.getAdTabDetail() == null) {
				return;
			}
			if (response.getAdTabDetail().hasRedDot()) {
				tabAndBlocking.redDot = convertRedDot(response.getAdTabDetail()
						.getRedDot());
			}

			if (response.getAdTabDetail().hasAdTabDescription()) {
				AdCommonInterface.ADTabDescription tabDescription = response
						.getAdTabDetail().getAdTabDescription();
				// The tab object is created only when a description exists, so a tab detail with
				// just a red dot leaves tab null.
				tabAndBlocking.tab = new AdTab();
				AdTab tab = tabAndBlocking.tab;
				tab.adPositionStat = convertPositionStat(response.getAdTabDetail().getPosStat());
				tab.position = convertPosition(response.getAdTabDetail().getPositionId());

				// Navigation top and bottom images keep their sent size; the home, live and me
				// icons below are capped at 120 per side.
				if (tabDescription.hasNavTopImg()) {
					tab.tabTop = buildImageInfo(false, tabDescription.getNavTopImg());
				}
				if (tabDescription.hasNavBottomImg()) {
					tab.tabBottom = buildImageInfo(false, tabDescription.getNavBottomImg());
				}
				if (tabDescription.hasHomeUnselect()) {
					tab.tabHome = buildImageInfo(true, tabDescription.getHomeUnselect());
				}
				if (tabDescription.hasHomeSelect()) {
					tab.tabHomeSelect = buildImageInfo(true, tabDescription.getHomeSelect());
				}
				if (tabDescription.hasLiveSelect()) {
					tab.tabLiveSelect = buildImageInfo(true, tabDescription.getLiveSelect());
				}
				if (tabDescription.hasLiveUnselect()) {
					tab.tabLive = buildImageInfo(true, tabDescription.getLiveUnselect());
				}
				if (tabDescription.hasMeSelect()) {
					tab.tabMySelect = buildImageInfo(true, tabDescription.getMeSelect());
				}
				if (tabDescription.hasMeUnselect()) {
					tab.tabMy = buildImageInfo(true, tabDescription.getMeUnselect());
				}
				if (tabDescription.hasId()) {
					tab.id = tabDescription.getId();
				}
				if (tabDescription.hasAdStatShowParams()) {
					tab.adShowParams = tabDescription.getAdStatShowParams();
				}
				if (tabDescription.hasAdStatClickParams()) {
					tab.adClickParams = tabDescription.getAdStatClickParams();
				}
				if (tabDescription.hasShowStaticsUrl()) {
					tab.showStaticsUrl = tabDescription.getShowStaticsUrl();
				}
				if (tabDescription.hasClickStaticsUrl()) {
					tab.clickStaticsUrl = tabDescription.getClickStaticsUrl();
				}
				if (tabDescription.hasAddCoordinate()) {
					tab.addCoordinate = tabDescription.getAddCoordinate();
				}

				if (tabDescription.hasPropertyType()) {
					tab.property_type = tabDescription.getPropertyType();
				}

			}
		}

	}

	/**
	 * Must be called before onResponse, because fillBlocking passes this context to each control
	 * it creates.
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Forwards the error code unchanged to the inherited onRequestError.
	 */
	@Override
	public void onError(ERROR_CODE code) {
		onRequestError(code);
	}

	/**
	 * Parses the response, replaces the stored tab, reconciles the red dot with the one stored
	 * under position 5001, then reports success. With a null response nothing is parsed, and
	 * tabAndBlocking keeps whatever an earlier call left, which is null on first use.
	 */
	@Override
	public void onResponse(AdCommonInterface.AdResponse response) {
		if (response != null) {
			parseResponse(response);
		}
		// Clearing before saving means the stored tab always matches this response, and saveTab
		// receives null when no tab was parsed.
		new TabDbManager().clearTab();
		new TabDbManager().saveTab(tabAndBlocking == null ? null : tabAndBlocking.tab);
		if (tabAndBlocking != null && tabAndBlocking.redDot != null) {
			// The stored red dot is looked up by the same position used when saving below.
			AdRedDot oldRedDot = new RedDotDbManager().queryByPosition(5001);
			if (oldRedDot != null) {
				Date oldDate = new Date(oldRedDot.endTime);
				Date newDate = new Date(tabAndBlocking.redDot.endTime);

				// Saves when the id differs or the new end time is later. For example, old end
				// 1000 and new end 2000 saves; equal ends with the same id fall through to the
				// else branch.
				if (oldRedDot.redDotId != tabAndBlocking.redDot.redDotId || oldDate.before(newDate)) {
					// 如果返回的_id不一样或者结束时间晚于数据库中的值
					// 更新数据库
					new RedDotDbManager().saveDot(tabAndBlocking.redDot, 5001);
				} else {
					// A reserved dot whose stored copy was already clicked is cleared only on the
					// object passed on, not in the database.
					if (tabAndBlocking.redDot.reserved && oldRedDot.clicked) {
						// 如果续投，并且旧数据已经点击过了，应该不显示了
						tabAndBlocking.redDot.reserved = false;
					}
				}

			} else {
				// 第一次，数据库没有保存过数据。设置一下。
				new RedDotDbManager().saveDot(tabAndBlocking.redDot, 5001);
			}
		}

		// Called even when nothing was parsed, so the argument may be null, or may have null
		// blocking, tab and redDot fields.
		onSuccess(tabAndBlocking);
	}
}
