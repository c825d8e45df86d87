/*
 * Turns an ad response for the three dress-assistant card positions into a list of AvatarCard
 * objects, and records request statistics for each position. onResponse first closes the request
 * timing for all three positions. It then builds one card per detail that carries a description,
 * using fillCard to copy the description fields and to parse the click URL as JSON where possible.
 * Positions that got a self-priority card are recorded as returned, the rest are marked hidden,
 * and the list goes to onSuccess. onError reports the error and tags all three positions with a
 * show type that depends on whether it timed out.
 */
package com.dradenix.mjad.avatar.network;

import android.text.TextUtils;

import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.avatar.data.AvatarCard;
import com.dradenix.mjad.base.data.WeChatMiniProgram;
import com.dradenix.mjad.base.network.AdRequestCallback;
import com.dradenix.mjad.enumdata.ERROR_CODE;
import com.dradenix.mjad.enumdata.MojiAdPosition;
import com.dradenix.mjad.enumdata.MojiAdPositionStat;
import com.dradenix.mjad.statistics.AdStatistics;
import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdAvatarCardRequestCallback extends AdRequestCallback<List<AvatarCard>> {

    @Override
    public void onResponse(AdCommonInterface.AdResponse resp) {
        // Starts with all three positions; each self-priority card removes its own, so whatever
        // remains after the loop had no usable result.
        List<MojiAdPosition> requestPositions = new ArrayList<>();
        requestPositions.add(MojiAdPosition.POS_DRESS_ASSISTANT_CARD_ONE);
        requestPositions.add(MojiAdPosition.POS_DRESS_ASSISTANT_CARD_TWO);
        requestPositions.add(MojiAdPosition.POS_DRESS_ASSISTANT_CARD_THREE);
        // Every requested position has its request closed up front, before the response is read;
        // 203, 204 and 205 are the same three card positions listed above.
        AdStatistics.getInstance().endAdRequest(requestKey, 203, System.currentTimeMillis());
        AdStatistics.getInstance().endAdRequest(requestKey, 204, System.currentTimeMillis());
        AdStatistics.getInstance().endAdRequest(requestKey, 205, System.currentTimeMillis());
        // Stays null rather than empty when resp is null or has no details, so onSuccess can
        // receive null; details that all lack a description give an empty list instead.
        List<AvatarCard> cardList = null;
        if (null != resp && resp.getAdAvatarCardDetailCount() > 0) {
            cardList = new ArrayList<AvatarCard>();
            for (AdCommonInterface.AdAvatarCardDetail detail : resp.getAdAvatarCardDetailList()) {
                // A detail without a description yields no card and removes nothing from
                // requestPositions, so its position ends up marked hidden.
                if (detail.hasAdAvatarCardDescription()) {
                    AdCommonInterface.AdAvatarCardDescription desc = detail.getAdAvatarCardDescription();
                    AvatarCard card = new AvatarCard();
                    card.sessionId = requestKey;
                    card.addCoordinate = desc.getAddCoordinate();
                    card.position = convertPosition(detail.getPositionId());
                    card.adPositionStat = convertPositionStat(detail.getPosStat());
                    card.property_type = desc.getPropertyType();
                    fillCard(card, desc);
                    cardList.add(card);
                    // Only AD_SELF_PRIORITY cards count as returned; a card with any other stat is
                    // still added to cardList, but its position stays in requestPositions and is
                    // marked hidden below.
                    if (null != card.adPositionStat && card.adPositionStat == MojiAdPositionStat.AD_SELF_PRIORITY) {
                        if (card.position != null) {
                            // A card whose position matches none of the three removes nothing, yet
                            // its request is still recorded under that position's value.
                            requestPositions.remove(card.position);
                            //标记广告数据返回成功
                            AdStatistics.getInstance().recordAdRequest(requestKey, card.position.value, System.currentTimeMillis(), card.id);
                        }
                    }
                }
            }
        }
        // Positions left here got no self-priority card and are marked hidden.
        if (!requestPositions.isEmpty()) {
            for (MojiAdPosition position : requestPositions) {
                if (position != null) {
                    AdStatistics.getInstance().markHiddenAndSent(requestKey, position.value);
                }
            }
        }
        onSuccess(cardList);
    }

    private void fillCard(AvatarCard card, AdCommonInterface.AdAvatarCardDescription desc) {
        card.id = desc.getAdId();
        card.adStyle = desc.getShowType();
        card.wordsContent = desc.getWordsContent();
        card.wordsColor = desc.getWordsCol();
        // clickUrl may be a JSON object with open_type, sdk_type and url keys:
        // {"open_type":1,"url":"x"} sets openType from 1 and clickUrl to "x". Text that fails to
        // parse is kept whole as clickUrl, and an empty string leaves clickUrl unset here.
        if (desc.hasClickUrl()) {
            String clickUrl = desc.getClickUrl();
            if (!TextUtils.isEmpty(clickUrl)) {
                try {
                    JSONObject jsonObject = new JSONObject(clickUrl);
                    if (jsonObject.has("open_type")) {
                        card.openType = convertOpenType(jsonObject.getInt("open_type"));
                    }
                    if (jsonObject.has("sdk_type")) {
                        card.sdkType = convertSdkType(jsonObject.getInt("sdk_type"));
                    }
                    if (jsonObject.has("url")) {
                        card.clickUrl = jsonObject.getString("url");
                    } else {
                        // Valid JSON without a url key keeps the raw JSON text as the click URL.
                        card.clickUrl = clickUrl;
                    }
                } catch (JSONException e) {
                    MJLogger.e("AdAvatarCardRequestCall", e);
                    card.clickUrl = clickUrl;
                }
            }
        }
        // 微信小程序
        if (desc.hasWeChatMiniApps()) {
            WeChatMiniProgram weChatMiniProgram = new WeChatMiniProgram();
            // Reuses card.clickUrl as the mini program path, so this must run after the click URL
            // handling above.
            weChatMiniProgram.miniProgramPath = card.clickUrl;
            weChatMiniProgram.miniProgramType = desc.getWeChatMiniApps().getType();
            weChatMiniProgram.miniProgramUserName = desc.getWeChatMiniApps().getMiniAppid();
            card.weChatMiniProgram = weChatMiniProgram;
        }
        card.skipType = convertSkipType(desc.getSkipType());
        card.wordsImg = convertImage(desc.getWordsImg());
        card.buttonContent = desc.getButtonContent();
        card.iconInfo = convertIcon(desc.getIconInfo());
        card.buttonImg = convertImage(desc.getButtonImg());
        card.buttonColor = desc.getButtonCol();
        card.isEject = desc.getIsEject();
        card.clickStaticsUrl = desc.getClickStaticsUrl();
        card.showStaticsUrl = desc.getShowStaticsUrl();
        card.adShowParams = desc.getAdStatShowParams();
        card.adClickParams = desc.getAdStatClickParams();
        card.intervalTime = desc.getIntervalTime();
        card.isCarousel = desc.getIsCarousel();
        card.cardShowTime = desc.getCardShowTime();
        card.popQueueStart = desc.getPopQueueStart();
        card.popQueueLimit = desc.getPopQueueLimit();
        card.manualQueueStart = desc.getManualQueueStart();
        card.manualQueueLimit = desc.getManualQueueLimit();
        // The end time is scaled by 1000 in long arithmetic, so 1700000000 becomes 1700000000000
        // without overflowing an int.
        card.endTime = desc.getEndTime() * 1000L;
        card.property_type = desc.getPropertyType();
    }

    @Override
    public void onError(ERROR_CODE errorCode) {
        // The caller is told of the error first; then all three positions get show type six on a
        // timeout and show type three for any other error code.
        onRequestError(errorCode);
        if (errorCode == ERROR_CODE.TIMEOUT) {
            AdStatistics.getInstance().setShowTypeSix(requestKey, 203);
            AdStatistics.getInstance().setShowTypeSix(requestKey, 204);
            AdStatistics.getInstance().setShowTypeSix(requestKey, 205);
        } else {
            AdStatistics.getInstance().setShowTypeThree(requestKey, 203);
            AdStatistics.getInstance().setShowTypeThree(requestKey, 204);
            AdStatistics.getInstance().setShowTypeThree(requestKey, 205);
        }
    }

}
