/*
 * Turns the ad server's suit-clothes response into one AvatarAdInfo with up to three parts:
 * clothes, props and a card. It then hands that model to the subclass through onSuccess.
 * onResponse checks each nested part of the response and copies the top-level id and property
 * type. Each part is filled by its own private helper. Zip and video assets are either looked up
 * locally or queued for download through HandleAdMona and HandleAdVideoCard. The AdStatistics
 * entry keyed by requestKey is timed, tagged with ad ids, and marked hidden when the response
 * carries no suit data. onError instead records a timeout or a general failure.
 */
package com.dradenix.mjad.avatar.network;

import android.text.TextUtils;

import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.avatar.data.AvatarAdInfo;
import com.dradenix.mjad.avatar.data.AvatarCard;
import com.dradenix.mjad.avatar.data.AvatarClothes;
import com.dradenix.mjad.avatar.data.AvatarDynamicMona;
import com.dradenix.mjad.avatar.data.AvatarImageLayer;
import com.dradenix.mjad.avatar.data.AvatarProperty;
import com.dradenix.mjad.base.data.AdCardNativeInfo;
import com.dradenix.mjad.base.data.AdPublish;
import com.dradenix.mjad.base.data.WeChatMiniProgram;
import com.dradenix.mjad.base.network.AdRequestCallback;
import com.dradenix.mjad.common.preload.HandleAdMona;
import com.dradenix.mjad.common.preload.HandleAdVideoCard;
import com.dradenix.mjad.common.preload.IAbsDownloadAd;
import com.dradenix.mjad.enumdata.ERROR_CODE;
import com.dradenix.mjad.enumdata.MojiAdPosition;
import com.dradenix.mjad.enumdata.MojiAdPositionStat;
import com.dradenix.mjad.preferences.MojiAdPreference;
import com.dradenix.mjad.statistics.AdStatistics;
import com.dradenix.mjad.util.AdUtil;
import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdAvatarRequestCallback extends AdRequestCallback<AvatarAdInfo> {

	/**
	 * 获取装扮广告
	 */
	@Override
	public void onResponse(AdCommonInterface.AdResponse response) {
		MJLogger.d("zdxmona33", "  删除来源 success ");
		// The request timing entry is closed before any parsing, so the recorded time covers only
		// the network round trip and not the conversion work below.
		AdStatistics.getInstance().endAdRequest(this.requestKey, 211, System.currentTimeMillis());
		// The model is created up front so that onSuccess always receives a non-null object, even
		// when every branch below finds nothing and the model stays empty.
		AvatarAdInfo model = new AvatarAdInfo();
		if (response != null && response.hasAdSuitClothesDetail()) {
			if(response.getAdSuitClothesDetail().hasAdSuitClothes()) {
			    AdCommonInterface.AdSuitClothes adSuitClothes = response.getAdSuitClothesDetail().getAdSuitClothes();
			    if (adSuitClothes != null) {
			        MojiAdPreference avatarAdPreference = new MojiAdPreference();
			        // The reset runs before the showAdIndex check on purpose. When the server both
			        // requests a clear and sends a new index, the index is set to 0 here and then
			        // overwritten with the server value, rather than the other way round.
			        if (adSuitClothes.hasIsNeedClear() && adSuitClothes.getIsNeedClear()) {
			            avatarAdPreference.setCombinedAvatarCount(0);
			            avatarAdPreference.setShowAdIndex(0);
			            avatarAdPreference.setSuitClothesIds(null);
			            avatarAdPreference.setSuitClothesIdWithCity(null);
			        }
			        if (adSuitClothes.hasShowAdIndex()) {
			            avatarAdPreference.setShowAdIndex(adSuitClothes.getShowAdIndex());
			        }
			
			        if (adSuitClothes.hasAdId()) {
			            model.id = adSuitClothes.getAdId();
			        }
			
			        if (adSuitClothes.hasPropertyType()) {
			            model.property_type = adSuitClothes.getPropertyType();
			        }
			
			        if (adSuitClothes.hasAdSuitAvatarClothes()) {
			            AdCommonInterface.AdSuitAvatarClothesDescription adSuitAvatarClothes = adSuitClothes.getAdSuitAvatarClothes();
			            model.avatarClothes = new AvatarClothes();
			            model.avatarClothes.sessionId = this.requestKey;
			            model.avatarClothes.position = MojiAdPosition.POS_AVATAR_SUIT_CLOTHES_ATTIRE;
			            model.avatarClothes.id = adSuitAvatarClothes.getAdId();
			            // The clothes, props and card parts all take their position stat from the
			            // same getPosStat of the detail, so the three share one availability state
			            // per response.
			            model.avatarClothes.adPositionStat = this.convertPositionStat(response.getAdSuitClothesDetail().getPosStat());
			            if (adSuitAvatarClothes.hasImageInfo()) {
			                model.avatarClothes.imageInfo = this.convertImage(adSuitAvatarClothes.getImageInfo());
			            }
			
			            model.avatarClothes.showStaticsUrl = adSuitAvatarClothes.getShowMonitorUrl();
			            model.avatarClothes.adShowParams = adSuitAvatarClothes.getAdStatShowParams();
			            // The clothes ad id is recorded against the request; when props are also
			            // present, setAdId is called again below with the props id for the same
			            // key.
			            AdStatistics.getInstance().setAdId(this.requestKey, 211, model.avatarClothes.id);
			            if (model.avatarClothes.adPositionStat != null && model.avatarClothes.adPositionStat != MojiAdPositionStat.AD_UNAVAILABLE) {
			            }
			
			        	// This must run after avatarClothes is created above, because
			        	// fillAvatarClothes attaches the mona data only when avatarClothes is
			        	// non-null. The mona is also left null when the description has no zip
			        	// url, which the null check on the next line relies on.
			        	fillAvatarClothes(model, adSuitAvatarClothes);
			        	if (model.avatarClothes.avatarDynamicMona != null && !TextUtils.isEmpty(model.avatarClothes.avatarDynamicMona.dynamic_zip_url)) {
			            	IAbsDownloadAd zipPublish = new HandleAdMona();
				            // The local file is looked up by the zip url plus the clothes ad id
				            // (model.avatarClothes.id), the same key the download below stores
				            // it under.
				            String currentPath = zipPublish.getLocalFilePath(model.avatarClothes.avatarDynamicMona.dynamic_zip_url, String.valueOf(model.avatarClothes.id));
			            	// A non-empty path means the zip is already stored, so the clothes are
			            	// marked dynamic and point at that file. Otherwise nothing is marked
			            	// in this call, and the download queued below serves a later request.
			            	if (!TextUtils.isEmpty(currentPath)) {
				                model.avatarClothes.isDynamicMona = true;
				                model.avatarClothes.avatarDynamicMona.localPath = currentPath;
				            } else {
			            		AdPublish adPublic = new AdPublish();
			            		adPublic.adId = model.avatarClothes.id;
			            		adPublic.startTime = model.avatarClothes.avatarDynamicMona.startTime;
			            		adPublic.endTime = model.avatarClothes.avatarDynamicMona.endTime;
			            		adPublic.url = model.avatarClothes.avatarDynamicMona.dynamic_zip_url;
			            		// Type 1 is the value that the publish-list loop further down also
			            		// routes to HandleAdMona, so this hand-built publish follows the
			            		// same zip path.
			            		adPublic.type = 1;
			            		zipPublish = new HandleAdMona();
			            		List<AdPublish> li = new ArrayList<AdPublish>();
			            		li.add(adPublic);
			            		zipPublish.downloadPublishes(li);
		            		}
			            }
			        }

			
			        if (adSuitClothes.hasAdSuitAvatarProps()) {
			            AdCommonInterface.AdSuitAvatarPropsDescription adSuitAvatarProps = adSuitClothes.getAdSuitAvatarProps();
			            model.avatarProperty = new AvatarProperty();
			            // addCoordinate is set from the props part here, but the card branch below
			            // assigns it again. When both parts are present, the card's value is the
			            // one that remains.
			            model.addCoordinate = adSuitAvatarProps.getAddCoordinate();
			            model.avatarProperty.sessionId = this.requestKey;
			            model.avatarProperty.adPositionStat = this.convertPositionStat(response.getAdSuitClothesDetail().getPosStat());
			            model.avatarProperty.property_type = adSuitClothes.getPropertyType();
			            // The props fill sets the id, so the setAdId call on the next line must
			            // come after it or it would record the default id.
			            this.fillAvatarProperty(model.avatarProperty, adSuitAvatarProps);
			            AdStatistics.getInstance().setAdId(this.requestKey, 211, model.avatarProperty.id);
			            if (model.avatarProperty.adPositionStat != null && model.avatarProperty.adPositionStat != MojiAdPositionStat.AD_UNAVAILABLE) {
			            }
			
			        }
			
			        if (adSuitClothes.hasAdSuitAvatarCard()) {
			            AdCommonInterface.AdSuitAvatarCardDescription avatarCard = adSuitClothes.getAdSuitAvatarCard();
			            if (avatarCard != null) {
			                AvatarCard card = new AvatarCard();
			                card.sessionId = this.requestKey;
			                card.position = MojiAdPosition.POS_AVATAR_SUIT_CLOTHES_CARD;
			                card.adPositionStat = this.convertPositionStat(response.getAdSuitClothesDetail().getPosStat());
			                card.property_type = adSuitClothes.getPropertyType();
			                // property_type is set on the card before filling, because
			                // fillAvatarCard passes card.property_type into each AdCardNativeInfo
			                // it builds.
			                fillAvatarCard(card, avatarCard);
			                model.avatarCard = card;
			                // 视频卡片：已下载时改用本地路径
			                if (model.avatarCard.adStyle == 6) {
			                    if (model.avatarCard.videoUrl != null && !TextUtils.isEmpty(model.avatarCard.videoUrl.imageUrl)) {
			                        IAbsDownloadAd videoPublish = new HandleAdVideoCard();
			                        // The video file is looked up by the remote video url plus the
			                        // card id. On a hit, the next step overwrites
			                        // videoUrl.imageUrl in place, so later code reads a local path
			                        // from the same field that held the remote url.
			                        String videoPath = videoPublish.getLocalFilePath(model.avatarCard.videoUrl.imageUrl, String.valueOf(model.avatarCard.id));
			                        if (!TextUtils.isEmpty(videoPath)) {
			                            model.avatarCard.videoUrl.imageUrl = videoPath;
			                        }
			                    }
			                }
			
			                model.addCoordinate = avatarCard.getAddCoordinate();
			            }

			            if (!(adSuitClothes.hasAdSuitAvatarClothes() || adSuitClothes.hasAdSuitAvatarProps() || adSuitClothes.hasAdSuitAvatarCard())) {
			                AdStatistics.getInstance().markHiddenAndSent(this.requestKey, 211);
			            }
			        }

			        // Publishes are listed alongside the ad parts and are processed even when no
			        // clothes, props or card were sent, so assets can be fetched ahead of use.
			        List publishList = adSuitClothes.getAdPublishList();
			        if (publishList != null && publishList.size() > 0) {
			            List videoList = new ArrayList();
			            List zipList = new ArrayList();
			            // Each protocol publish is wrapped in an AdPublish and routed by type: 0
			            // goes to the video handler and 1 to the zip handler. Any other type is
			            // dropped. For example, types [0, 1, 1, 2] give one video entry, two zip
			            // entries and one ignored entry.
			            for (int i = 0; i < publishList.size(); i++) {
			                AdPublish publish = new AdPublish((AdCommonInterface.AdPublish)publishList.get(i));
			                if (publish.type == 0) {
			                    videoList.add(publish);
			                } else if (publish.type == 1) {
			                    zipList.add(publish);
			                }
			            }
			            // A handler is created only when its list has entries, so an empty group
			            // triggers no download call.
			            if (videoList.size() > 0) {
			                IAbsDownloadAd videoPublish = new HandleAdVideoCard();
			                videoPublish.downloadPublishes(videoList);
			            }
			            if (zipList.size() > 0) {
			                IAbsDownloadAd zipPublish = new HandleAdMona();
			                zipPublish.downloadPublishes(zipList);
			            }
			        }

				} else {
					// When the suit is null, the suit-clothes part is missing, or the detail
					// itself is absent, the request is marked hidden and sent. The empty model
					// still reaches onSuccess afterwards.
					AdStatistics.getInstance().markHiddenAndSent(this.requestKey,211);
				}
			} else {
				AdStatistics.getInstance().markHiddenAndSent(this.requestKey,211);
			}
		} else {
			AdStatistics.getInstance().markHiddenAndSent(this.requestKey,211);
		}

		// onSuccess is called before the cleanup check, so cleanup of old zips never delays
		// delivery of the model.
		this.onSuccess(model);
		long time = System.currentTimeMillis();
		long clearTime = new MojiAdPreference().getClearDynamicMonaTime();
		// 24 * 60 * 60 * 1000 is 86,400,000 ms. Expired zips are cleared only when more than one
		// day has passed since the stored clear time. For example, a gap of 90,000,000 ms clears
		// them, while 80,000,000 ms does not.
		if (time - clearTime > 24 * 60 * 60 * 1000) {
			HandleAdMona mona = new HandleAdMona();
			mona.clearExpiredZips();
		}
	}

	/**
	 * 填充装扮
	 */
	private AvatarAdInfo fillAvatarClothes(AvatarAdInfo suitClothes, AdCommonInterface.AdSuitAvatarClothesDescription adSuitAvatarClothesDescription) {
		// The mona object is built unconditionally, but it is attached to the clothes only inside
		// the dynamic-zip-url branch. Without a zip url, avatarDynamicMona is left untouched.
		AvatarDynamicMona mona = new AvatarDynamicMona();
		if (adSuitAvatarClothesDescription.hasDynamicZipUrl()) {
			mona.dynamic_zip_url = adSuitAvatarClothesDescription.getDynamicZipUrl();
			if (adSuitAvatarClothesDescription.hasStartTime()) {
				mona.startTime = adSuitAvatarClothesDescription.getStartTime();
			}

			if (adSuitAvatarClothesDescription.hasEndTime()) {
				mona.endTime = adSuitAvatarClothesDescription.getEndTime();
			}

			if (adSuitAvatarClothesDescription.hasDynamic()) {
				AvatarDynamicMona.SuitClothesDynamic dynamic = new AvatarDynamicMona.SuitClothesDynamic();
				if (adSuitAvatarClothesDescription.getDynamic().hasSkinname()) {
					dynamic.skinName = adSuitAvatarClothesDescription.getDynamic().getSkinname();
				}

				if (adSuitAvatarClothesDescription.getDynamic().hasIsGroupAnimationsRepeat()) {
					// The server sends these flags as ints, and only the value 1 maps to true. For
					// example, 0 or 2 both give false.
					dynamic.isGroupAnimationsRepeat = adSuitAvatarClothesDescription.getDynamic().getIsGroupAnimationsRepeat() == 1;
				}

				if (adSuitAvatarClothesDescription.getDynamic().hasGroupDelayTime()) {
					dynamic.playInterval = adSuitAvatarClothesDescription.getDynamic().getGroupDelayTime();
				}

				if (adSuitAvatarClothesDescription.getDynamic().hasIsMask()) {
					dynamic.replaceSlots = adSuitAvatarClothesDescription.getDynamic().getIsMask() == 1;
				}

				// The actions list is assigned only when the server list is non-empty, so an empty
				// list leaves dynamic.actions unassigned instead of setting it to an empty list.
				if (adSuitAvatarClothesDescription.getDynamic().getActionList() != null && !adSuitAvatarClothesDescription.getDynamic().getActionList().isEmpty()) {
					List<AvatarDynamicMona.DynamicAction> actions = new ArrayList();
					for (AdCommonInterface.DynamicAction dynamicAction : adSuitAvatarClothesDescription.getDynamic().getActionList()) {
						AvatarDynamicMona.DynamicAction action = new AvatarDynamicMona.DynamicAction();
						if (dynamicAction.hasName()) {
							action.animationName = dynamicAction.getName();
						}

						if (dynamicAction.hasRepeat()) {
							action.isRepeat = dynamicAction.getRepeat() == 1;
						}

						if (dynamicAction.hasRandom()) {
							action.isRandom = dynamicAction.getRandom() == 1;
						}

						if (dynamicAction.hasIssurprise()) {
							action.isSurprise = dynamicAction.getIssurprise() == 1;
						}

						if (dynamicAction.hasDelaytime()) {
							action.loopDelay = dynamicAction.getDelaytime();
						}

						actions.add(action);
					}

					dynamic.actions = actions;
				}

				// Slots follow the same rule as actions: each server slot copies only the fields
				// it has, and an empty slot list leaves dynamic.slots unassigned.
				if (adSuitAvatarClothesDescription.getDynamic().getSlotsList() != null && !adSuitAvatarClothesDescription.getDynamic().getSlotsList().isEmpty()) {
					List<AvatarDynamicMona.DynamicSlots> slots = new ArrayList();
					for (AdCommonInterface.DynamicSlots dynamicSlots : adSuitAvatarClothesDescription.getDynamic().getSlotsList()) {
						AvatarDynamicMona.DynamicSlots slot = new AvatarDynamicMona.DynamicSlots();
						if (dynamicSlots.hasSkin()) {
							slot.skin = dynamicSlots.getSkin();
						}

						if (dynamicSlots.hasSlot()) {
							slot.slot = dynamicSlots.getSlot();
						}

						if (dynamicSlots.hasName()) {
							slot.name = dynamicSlots.getName();
						}
						slots.add(slot);
					}
					dynamic.slots = slots;
				}
				mona.dynamic = dynamic;
			}

			if (suitClothes.avatarClothes != null) {
				suitClothes.avatarClothes.avatarDynamicMona = mona;
			}
		}
		return suitClothes;
	}

	/**
	 * 填充装扮卡片
	 */
	private void fillAvatarCard(AvatarCard card, AdCommonInterface.AdSuitAvatarCardDescription adSuitAvatarCardDescription) {
		card.id = adSuitAvatarCardDescription.getAdId();
		card.adStyle = adSuitAvatarCardDescription.getShowType();
		card.wordsContent = adSuitAvatarCardDescription.getWordsContent();
		card.wordsColor = adSuitAvatarCardDescription.getWordsCol();
		if (adSuitAvatarCardDescription.hasClickUrl()) {
			String url = adSuitAvatarCardDescription.getClickUrl();
			if (!TextUtils.isEmpty(url)) {
				try {
					// The click url may be either a JSON object or a plain string. A plain string
					// makes the JSONObject constructor throw, and the catch then keeps the raw
					// string as clickUrl. A JSON object without a url key also falls back to the
					// raw string.
					JSONObject jsonObject = new JSONObject(url);
					if (jsonObject.has("open_type")) {
						card.openType = AdUtil.toOpenType(jsonObject.getInt("open_type"));
					}
					if (jsonObject.has("sdk_type")) {
						card.sdkType = convertSdkType(jsonObject.getInt("sdk_type"));
					}

					if (jsonObject.has("url")) {
						card.clickUrl = jsonObject.getString("url");
					} else {
						card.clickUrl = url;
					}
				} catch (JSONException e) {
					MJLogger.e("AdAvatarRequestCallback", e);
					card.clickUrl = url;
				}
			}
		}

		if (adSuitAvatarCardDescription.hasWeChatMiniApps()) {
			WeChatMiniProgram miniProgram = new WeChatMiniProgram();
			// The mini-program path copies card.clickUrl, so this must come after the click url
			// parsing above, or the path would be empty.
			miniProgram.miniProgramPath = card.clickUrl;
			miniProgram.miniProgramType = adSuitAvatarCardDescription.getWeChatMiniApps().getType();
			miniProgram.miniProgramUserName = adSuitAvatarCardDescription.getWeChatMiniApps().getMiniAppid();
			card.weChatMiniProgram = miniProgram;
		}

		card.skipType = convertSkipType(adSuitAvatarCardDescription.getSkipType());
		card.wordsImg = convertImage(adSuitAvatarCardDescription.getWordsImg());
		card.buttonContent = adSuitAvatarCardDescription.getButtonContent();
		card.iconInfo = convertIcon(adSuitAvatarCardDescription.getIconInfo());
		card.buttonImg = convertImage(adSuitAvatarCardDescription.getButtonImg());
		card.buttonColor = adSuitAvatarCardDescription.getButtonCol();
		card.isEject = adSuitAvatarCardDescription.getIsEject();
		card.clickStaticsUrl = adSuitAvatarCardDescription.getClickStaticsUrl();
		card.showStaticsUrl = adSuitAvatarCardDescription.getShowStaticsUrl();
		card.adShowParams = adSuitAvatarCardDescription.getAdStatShowParams();
		card.adClickParams = adSuitAvatarCardDescription.getAdStatClickParams();
		card.intervalTime = adSuitAvatarCardDescription.getIntervalTime();
		card.isCarousel = adSuitAvatarCardDescription.getIsCarousel();
		card.cardShowTime = adSuitAvatarCardDescription.getCardShowTime();
		card.popQueueStart = adSuitAvatarCardDescription.getPopQueueStart();
		card.popQueueLimit = adSuitAvatarCardDescription.getPopQueueLimit();
		card.manualQueueStart = adSuitAvatarCardDescription.getManualQueueStart();
		card.manualQueueLimit = adSuitAvatarCardDescription.getManualQueueLimit();
		// The multiplier is a long, so the product is computed in long and cannot overflow int.
		// For example, 2,500,000 * 1000L gives 2,500,000,000, which is above the int maximum.
		card.endTime = adSuitAvatarCardDescription.getEndTime() * 1000L;
		card.videoUrl = convertImage(adSuitAvatarCardDescription.getVedio());
		card.videoCover = convertImage(adSuitAvatarCardDescription.getVedioCover());
		card.isAutoPlay = adSuitAvatarCardDescription.getIsAutoPlay();
		card.playValidTime = adSuitAvatarCardDescription.getPlayValidTime();
		card.duration = adSuitAvatarCardDescription.getDuration();
		List<AdCommonInterface.CardNativeInfo> cardNativeInfoList = adSuitAvatarCardDescription.getNativeInfoList();
		if (cardNativeInfoList != null && cardNativeInfoList.size() > 0) {
			// The card's native info list is cleared and rebuilt only when the server sends
			// entries, so an empty server list leaves any existing entries in place.
			card.adCardNativeInfoList.clear();
			for (int i = 0; i < cardNativeInfoList.size(); i++) {
				AdCardNativeInfo nativeInfo = new AdCardNativeInfo(cardNativeInfoList.get(i), card.property_type);
				card.adCardNativeInfoList.add(nativeInfo);
			}
		}

	}


	/**
	 * 填充装扮道具
	 */
	private void fillAvatarProperty(AvatarProperty prop, AdCommonInterface.AdSuitAvatarPropsDescription propsDesc) {
		prop.position = MojiAdPosition.POS_AVATAR_SUIT_CLOTHES_PROPS;
		prop.id = propsDesc.getAdId();
		prop.clickX = propsDesc.getClickX();
		prop.clickY = propsDesc.getClickY();
		prop.clickW = propsDesc.getClickWidth();
		prop.clickH = propsDesc.getClickHeight();
		if (propsDesc.hasClickUrl()) {
			String url = propsDesc.getClickUrl();
			if (!TextUtils.isEmpty(url)) {
				try {
					// Unlike the card path, all three keys are read with getInt and getString,
					// which throw when a key is missing. A missing key therefore jumps to the
					// catch, and clickUrl becomes the raw string. Any openType or sdkType already
					// assigned before the throw stays set.
					JSONObject jsonObject = new JSONObject(url);
					prop.openType = convertOpenType(jsonObject.getInt("open_type"));
					prop.sdkType = convertSdkType(jsonObject.getInt("sdk_type"));
					prop.clickUrl = jsonObject.getString("url");
				} catch (JSONException e) {
					MJLogger.e("AdAvatarRequestCallback", e);
					prop.clickUrl = url;
				}
			}
		}

		if (propsDesc.hasWeChatMiniApps()) {
			WeChatMiniProgram miniProgram = new WeChatMiniProgram();
			// This depends on prop.clickUrl, which is set just above, so the click url handling
			// has to run first.
			miniProgram.miniProgramPath = prop.clickUrl;
			miniProgram.miniProgramType = propsDesc.getWeChatMiniApps().getType();
			miniProgram.miniProgramUserName = propsDesc.getWeChatMiniApps().getMiniAppid();
			prop.weChatMiniProgram = miniProgram;
		}

		prop.skipType = convertSkipType(propsDesc.getSkipType());
		prop.imageInfo = convertImage(propsDesc.getImageInfo());

		prop.layerX = propsDesc.getLayerX();
		prop.layerY = propsDesc.getLayerY();
		prop.imageLayer = toImageLayer(propsDesc.getLayerType());
		prop.clickStaticsUrl = propsDesc.getClickStaticsUrl();
		prop.showStaticsUrl = propsDesc.getShowStaticsUrl();
		prop.adShowParams = propsDesc.getAdStatShowParams();
		prop.adClickParams = propsDesc.getAdStatClickParams();
	}

	public AvatarImageLayer toImageLayer(int type) {
		// Layer type 2 maps to LEVEL_BOTTOM, and every other value maps to LEVEL_TOP, including 1,
		// 0 and unknown codes. For example, 3 gives LEVEL_TOP.
		if (type != 1) {
			if (type != 2) {
				return AvatarImageLayer.LEVEL_TOP;
			}
			return AvatarImageLayer.LEVEL_BOTTOM;
		}
		return AvatarImageLayer.LEVEL_TOP;
	}

	@Override
	public void onError(ERROR_CODE errorCode) {
		MJLogger.d("zdxmona33", "  删除来源 failed ");
		// The subclass is notified before the statistics call. A timeout sets show type six for
		// this request key, and every other error code sets show type three.
		this.onRequestError(errorCode);
		if (errorCode == ERROR_CODE.TIMEOUT) {
			AdStatistics.getInstance().setShowTypeSix(this.requestKey, 211);
		} else {
			AdStatistics.getInstance().setShowTypeThree(this.requestKey, 211);
		}
	}
}
