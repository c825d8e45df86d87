/*
 * Turns the ad server's answer for the avatar-replacement position into an AvatarSuitAdInfo and
 * tells an AvatarADStateListener whether an ad is available. onResponse first checks the position
 * status and sets adAvailable, then calls runCardListener, which runs or posts the listener
 * notification on the main thread. When an ad is available, onResponse copies the detail fields
 * and calls fillProperty, fillAvatarInfo, fillClothes and fillCards, in that order, before passing
 * the result to onSuccess. The adAvailable field is shared with the posted Runnable and is read
 * when the Runnable runs, not when it is posted.
 */
package com.dradenix.mjad.avatar.network;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dradenix.common.area.AreaInfo;
import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.avatar.AvatarADStateListener;
import com.dradenix.mjad.avatar.data.AvatarCard;
import com.dradenix.mjad.avatar.data.AvatarClothInfo;
import com.dradenix.mjad.avatar.data.AvatarImageLayer;
import com.dradenix.mjad.avatar.data.AvatarInfo;
import com.dradenix.mjad.avatar.data.AvatarProperty;
import com.dradenix.mjad.avatar.data.AvatarSuitAdInfo;
import com.dradenix.mjad.base.data.WeChatMiniProgram;
import com.dradenix.mjad.base.network.AdRequestCallback;
import com.dradenix.mjad.enumdata.ERROR_CODE;
import com.dradenix.mjad.enumdata.MojiAdPosition;
import com.dradenix.mjad.util.AdUtil;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.weatherprovider.data.Avatar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdAvatarSuitRequestCallback extends AdRequestCallback<AvatarSuitAdInfo> {

    private AvatarADStateListener stateListener;
    /**
     * Written by onResponse just before each runCardListener call and read by
     * CallMainPageCardListener. A notification posted from a background thread reports whatever
     * value the field holds when it finally runs, so a later response can change what an earlier
     * post reports.
     */
    private boolean adAvailable = false;
    private AreaInfo areaInfo;
    /**
     * A single Runnable is created in the constructor and reused for every notification. Posting
     * it twice queues two runs, and both read the same shared fields.
     */
    private CallMainPageCardListener cardListener; // 回调AVATAR的listener
    /**
     * Bound to the main looper, so posted notifications always reach the listener on the UI
     * thread.
     */
    private Handler mainThreadHandler;

    public AdAvatarSuitRequestCallback(AreaInfo areaInfo, AvatarADStateListener stateListener) {
        super();
        this.stateListener = stateListener;
        this.areaInfo = areaInfo;
        cardListener = new CallMainPageCardListener();
        mainThreadHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Reads stateListener, areaInfo and adAvailable at run time and does nothing when no listener
     * was given.
     */
    private class CallMainPageCardListener implements Runnable {
        @Override
        public void run() {
            if (stateListener != null) {
                stateListener.onADStateChanged(areaInfo, adAvailable);
            }
        }
    }

    /**
     * On the main thread the listener is called at once, so it sees the state that was just set.
     * On any other thread the Runnable is posted to the main looper instead, so the listener is
     * never called from a network thread.
     */
    private void runCardListener() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            if (null != cardListener) {
                cardListener.run();
            }
        } else {
            if (null != cardListener) {
                mainThreadHandler.post(cardListener);
            }
        }
    }


    @Override
    public void onError(ERROR_CODE error) {

    }

    @Override
    public void onFailure(ERROR_CODE errorCode, String errorString) {

    }

    @Override
    public void onResult(AvatarSuitAdInfo data, String originalJson) {

    }

    /**
     * Appends one AvatarCard per sentence advert to info.mAvatarCardList and creates the list
     * first if it is absent. Each card shares the detail's ad id, the requestKey session, the
     * converted position and the converted position status. fillCard then adds the fields that
     * belong to that sentence. For example, a detail with two sentences gives two cards with the
     * same id but their own index and text. Calling this twice on the same info adds the cards
     * twice.
     */
    private void fillCards(AvatarSuitAdInfo info, AdCommonInterface.AdResponse response, int property_type) {
        if (info.mAvatarCardList == null) {
            info.mAvatarCardList = new ArrayList<>();
        }
        if (response != null && response.hasAdAssistReplaceDetail()) {
            AdCommonInterface.AdAssistReplaceDetail adAssistReplaceDetail = response.getAdAssistReplaceDetail();
            if (adAssistReplaceDetail != null) {
                List<AdCommonInterface.AssistSentenseAdvert> sentenseList = adAssistReplaceDetail.getSentenseList();
                for (AdCommonInterface.AssistSentenseAdvert assistSentenseAdvert : sentenseList) {
                    AvatarCard card = new AvatarCard();
                    card.id = adAssistReplaceDetail.getAdId();
                    card.sessionId = requestKey;
                    // fillCard sets addCoordinate again from the same sentence, so this value is
                    // overwritten with an equal one.
                    card.addCoordinate = assistSentenseAdvert.getAddCoordinate();
                    card.position = convertPosition(adAssistReplaceDetail.getPosition());
                    card.adPositionStat = convertPositionStat(adAssistReplaceDetail.getPosStat());
                    card.property_type = property_type;
                    fillCard(card, assistSentenseAdvert);
                    info.mAvatarCardList.add(card);

                }
            }
        }
    }

    /**
     * Copies a props advert into avatarProperty. Nothing happens if either argument is null. The
     * position is always set to POS_ASSIST_REPLACE, whatever the server sent.
     */
    private void fillProperty(AvatarProperty avatarProperty, AdCommonInterface.AssistPropsAdvert assistPropsAdvert, int property_type) {
        if (avatarProperty == null || assistPropsAdvert == null) {
            return;
        }
        avatarProperty.position = MojiAdPosition.POS_ASSIST_REPLACE;
        avatarProperty.id = assistPropsAdvert.getAdId();

        avatarProperty.clickX = assistPropsAdvert.getClickX();
        avatarProperty.clickY = assistPropsAdvert.getClickY();
        avatarProperty.clickW = assistPropsAdvert.getClickWidth();
        avatarProperty.clickH = assistPropsAdvert.getClickHeight();

        if (assistPropsAdvert.hasClickUrl()) {
            String json = assistPropsAdvert.getClickUrl();
            if (!TextUtils.isEmpty(json)) {
                JSONObject jsonObject;
                try {
                    // The click URL is parsed as a JSON object with open_type, sdk_type and url.
                    // getInt and getString throw when a key is missing, and the catch then stores
                    // the raw string as clickUrl. Fields assigned before the throw keep their
                    // values. For example, with only open_type and url present, openType is set,
                    // sdk_type throws, and clickUrl becomes the whole JSON text.
                    jsonObject = new JSONObject(json);
                    avatarProperty.openType = AdUtil.toOpenType(jsonObject.getInt("open_type"));
                    avatarProperty.sdkType = convertSdkType(jsonObject.getInt("sdk_type"));
                    avatarProperty.clickUrl = jsonObject.getString("url");
                } catch (JSONException e) {
                    MJLogger.e("AdAvatarSuitRequestCall", e);
                    avatarProperty.clickUrl = json;
                }


            }
        }
        if (assistPropsAdvert.hasWeChatMiniApps()) {
            WeChatMiniProgram weChatMiniProgram = new WeChatMiniProgram();
            // The mini program path is whatever clickUrl holds at this point, so this block must
            // stay after the click URL parsing.
            weChatMiniProgram.miniProgramPath = avatarProperty.clickUrl;
            weChatMiniProgram.miniProgramType = assistPropsAdvert.getWeChatMiniApps().getType();
            weChatMiniProgram.miniProgramUserName = assistPropsAdvert.getWeChatMiniApps().getMiniAppid();
            avatarProperty.weChatMiniProgram = weChatMiniProgram;
        }
        avatarProperty.skipType = convertSkipType(assistPropsAdvert.getSkipType());

        avatarProperty.imageInfo = convertImage(assistPropsAdvert.getImageInfo());

        avatarProperty.layerX = assistPropsAdvert.getLayerX();
        avatarProperty.layerY = assistPropsAdvert.getLayerY();
        // toImageLayer maps 2 to the bottom layer and every other value to the top layer.
        avatarProperty.imageLayer = toImageLayer(assistPropsAdvert.getLayerType());

        avatarProperty.clickStaticsUrl = assistPropsAdvert.getClickStaticsUrl();
        avatarProperty.showStaticsUrl = assistPropsAdvert.getShowStaticsUrl();

        avatarProperty.adShowParams = assistPropsAdvert.getAdStatShowParams();

        avatarProperty.adClickParams = assistPropsAdvert.getAdStatClickParams();


        avatarProperty.property_type = property_type;
    }

    /**
     * Builds an AvatarInfo from info.assist_detail and stores it in info.avatarInfo. When
     * assist_detail is null it returns early and leaves info.avatarInfo unset.
     */
    private void fillAvatarInfo(AvatarSuitAdInfo info) {
        AvatarInfo avatarInfo = new AvatarInfo();

        AdCommonInterface.AssistDetail assist_detail = info.assist_detail;
        if (assist_detail == null) {
            return;
        }
        // ad_id is a long narrowed to int, so ids outside the int range wrap. voiceId and prefix
        // below reuse this narrowed value.
        avatarInfo.id = (int) info.ad_id;
        avatarInfo.type = info.assist_detail.getType();
        avatarInfo.name = info.assist_detail.getName();
        avatarInfo.key = info.assist_detail.getBrief();
        avatarInfo.details = info.assist_detail.getDesc();
        avatarInfo.faceurl = info.assist_detail.getIcon().getImageUrl();
        avatarInfo.bkurl = info.assist_detail.getCardBg().getImageUrl();
        List<AdCommonInterface.AssistCardAdvert> assistCardList = info.assist_detail.getAssistCardList();
        StringBuilder sb = new StringBuilder();
        // Joins the card image URLs with commas and adds no trailing comma. For example, three
        // cards a, b and c give "a,b,c", and an empty list gives "".
        for (int i = 0; i < assistCardList.size(); i++) {
            AdCommonInterface.ImageInfo cardImage = assistCardList.get(i).getCardImage();
            if (i == assistCardList.size() - 1) {
                sb.append(cardImage.getImageUrl());
            } else {
                sb.append(cardImage.getImageUrl() + ",");
            }
        }
        avatarInfo.cardurl = sb.toString();
        avatarInfo.durl = info.assist_detail.getDefaultImg().getImageUrl();
        avatarInfo.avatarDownUrl = info.assist_detail.getDefaultImg().getImageUrl();

        avatarInfo.useNum = info.assist_detail.getNum();

        // Any nonzero server value counts as new.
        avatarInfo.isNew = info.assist_detail.getIsNew() == 0 ? false : true;

        // strartDate gets the fixed text ad_suit_avatar rather than a date, and prefix is the
        // narrowed id as text, so id 42 gives "42".
        avatarInfo.strartDate = "ad_suit_avatar";
        avatarInfo.prefix = "" + avatarInfo.id;
        avatarInfo.endDate = "";


        avatarInfo.cardValidTimeDetails = "";

        avatarInfo.sex = info.assist_detail.getSex();

        avatarInfo.voiceId = avatarInfo.id;

        avatarInfo.trialUrl = info.assist_detail.getVoiceAudition();
        avatarInfo.voiceUrl = info.assist_detail.getVoiceZip();
        avatarInfo.avatarName = info.assist_detail.getName();
        avatarInfo.isShowAdSign = info.assist_detail.getIsShowAdSign();
        info.avatarInfo = avatarInfo;
    }

    /**
     * Fills the per-sentence fields of a card. Unlike fillProperty, each JSON key is checked
     * before it is read, so a missing open_type or sdk_type leaves that field unset instead of
     * throwing. A missing url makes the whole string the clickUrl. The catch is reached only for
     * malformed JSON or values of the wrong type.
     */
    private void fillCard(AvatarCard card, AdCommonInterface.AssistSentenseAdvert assistSentenseAdvert) {
        card.adStyle = assistSentenseAdvert.getShowType();
        // 填充avatarcard逻辑
        card.addCoordinate = assistSentenseAdvert.getAddCoordinate();
        card.wordsContent = assistSentenseAdvert.getWordsContent();
        card.wordsColor = assistSentenseAdvert.getWordsCol();

        if (assistSentenseAdvert.hasClickUrl()) {
            String json = assistSentenseAdvert.getClickUrl();
            if (!TextUtils.isEmpty(json)) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(json);
                    if (jsonObject.has("open_type")) {
                        card.openType = convertOpenType(jsonObject.getInt("open_type"));
                    }
                    if (jsonObject.has("sdk_type")) {
                        card.sdkType = convertSdkType(jsonObject.getInt("sdk_type"));
                    }
                    if (jsonObject.has("url")) {
                        card.clickUrl = jsonObject.getString("url");
                    } else {
                        card.clickUrl = json;
                    }
                } catch (JSONException e) {
                    MJLogger.e("AdAvatarSuitRequestCall", e);
                    card.clickUrl = json;
                }


            }
        }
        if (assistSentenseAdvert.hasWeChatMiniApps()) {
            WeChatMiniProgram weChatMiniProgram = new WeChatMiniProgram();
            // Reuses clickUrl from the parsing above, so this block must come after it.
            weChatMiniProgram.miniProgramPath = card.clickUrl;
            weChatMiniProgram.miniProgramType = assistSentenseAdvert.getWeChatMiniApps().getType();
            weChatMiniProgram.miniProgramUserName = assistSentenseAdvert.getWeChatMiniApps().getMiniAppid();
            card.weChatMiniProgram = weChatMiniProgram;
        }
        card.skipType = convertSkipType(assistSentenseAdvert.getSkipType());

        card.wordsImg = convertImage(assistSentenseAdvert.getWordsImg());
        card.buttonContent = assistSentenseAdvert.getButtonContent();
        //icon
        card.iconInfo = convertImageToIcon(assistSentenseAdvert.getIconImg());

        //btn bg
        card.buttonImg = convertImage(assistSentenseAdvert.getButtonImg());

        card.buttonColor = assistSentenseAdvert.getButtonCol();

        card.clickStaticsUrl = assistSentenseAdvert.getClickStaticsUrl();
        card.showStaticsUrl = assistSentenseAdvert.getShowStaticsUrl();

        card.adShowParams = assistSentenseAdvert.getAdStatShowParams();

        card.adClickParams = assistSentenseAdvert.getAdStatClickParams();

        card.index = assistSentenseAdvert.getIndex();

        // Every card built here is flagged isReplaceAvatra.
        card.isReplaceAvatra = true;
    }

    /**
     * Builds an AvatarClothInfo with one layer whose mCode is the clothes image URL, and stores it
     * in info.avatar. It reads info.clothes without a null check, so it relies on onResponse
     * having copied clothes first. mAvatarId gets the narrowed int id and mId keeps the full long.
     */
    private void fillClothes(AvatarSuitAdInfo info) {
        AvatarClothInfo avatarClothInfo = new AvatarClothInfo();
        long adId = info.ad_id;
        avatarClothInfo.mAvatarId = (int) adId;
        avatarClothInfo.mId = adId;
        AdCommonInterface.AssistClothesAdvert clothes = info.clothes;
        String imageUrl = clothes.getImageInfo().getImageUrl();
        // Layer is an inner class, so it is created bound to avatarClothInfo.
        Avatar.Layer layer = avatarClothInfo.new Layer();
        layer.mCode = imageUrl;
        avatarClothInfo.mLayer.add(layer);
        avatarClothInfo.setEmpty(false);

        avatarClothInfo.showParams = clothes.getAdStatShowParams();
        avatarClothInfo.showUrl = clothes.getShowMonitorUrl();
        info.avatar = avatarClothInfo;
    }

    /**
     * Only 2 selects the bottom layer. 1, 0 and any other value fall back to the top layer.
     */
    public AvatarImageLayer toImageLayer(int type) {
        switch (type) {
            case 1:
                return AvatarImageLayer.LEVEL_TOP;
            case 2:
                return AvatarImageLayer.LEVEL_BOTTOM;
            default:
                return AvatarImageLayer.LEVEL_TOP;
        }
    }

    /**
     * Has three outcomes. A missing response or detail and an AD_UNAVAILABLE status each pass a
     * bare info to onSuccess and report unavailable. Otherwise it reports available and passes a
     * fully filled info.
     */
    @Override
    public void onResponse(AdCommonInterface.AdResponse response) {
        AvatarSuitAdInfo avatarSuitAdInfo = new AvatarSuitAdInfo();
        if (response != null && response.hasAdAssistReplaceDetail()) {
            // The unavailable check only sets pos_stat, so a consumer can tell an unavailable
            // status apart from a missing response, where pos_stat is never set.
            AdCommonInterface.AdAssistReplaceDetail adAssistReplaceDetail = response.getAdAssistReplaceDetail();
            // 如果服务端返回的是无数据，需要单独处理。
            if (AdCommonInterface.AdPositionStat.AD_UNAVAILABLE == adAssistReplaceDetail.getPosStat()) {
                avatarSuitAdInfo.pos_stat = adAssistReplaceDetail.getPosStat();
                onSuccess(avatarSuitAdInfo);
                MJLogger.d("avatarprops", "   AdAvatarSuitRequestCallback   AD_UNAVAILABLE  ");
                adAvailable = false;
                runCardListener();
                return;
            }
            // The listener hears "available" before any fill step runs and before onSuccess, so
            // the notification is sent even if a later step fails.
            adAvailable = true;
            runCardListener();

            avatarSuitAdInfo.pos_stat = adAssistReplaceDetail.getPosStat();
            avatarSuitAdInfo.ad_id = adAssistReplaceDetail.getAdId();
            avatarSuitAdInfo.position = adAssistReplaceDetail.getPosition();
            avatarSuitAdInfo.advert_id = adAssistReplaceDetail.getAdvertId();
            avatarSuitAdInfo.global_boot_text = adAssistReplaceDetail.getGlobalBootText();
            avatarSuitAdInfo.global_button_text = adAssistReplaceDetail.getGlobalButtonText();
            avatarSuitAdInfo.clothes = adAssistReplaceDetail.getClothes();
            avatarSuitAdInfo.assist_detail = adAssistReplaceDetail.getAssistDetail();

            avatarSuitAdInfo.replaceIds = adAssistReplaceDetail.getReplaceIdList();

            // Defaults to 0 when the detail has no property type. The same value is passed to both
            // the property and the cards.
            int property_type = 0;
            if (adAssistReplaceDetail.hasPropertyType()) {
                property_type = adAssistReplaceDetail.getPropertyType();
            }
            // avatarProperty is created only when props are present and stays unset otherwise. The
            // session and status are set before fillProperty so they are present even when
            // fillProperty returns early.
            if (adAssistReplaceDetail.hasAssistProps()) {
                AvatarProperty mAvatarProperty = new AvatarProperty();
                avatarSuitAdInfo.avatarProperty = mAvatarProperty;
                avatarSuitAdInfo.avatarProperty.sessionId = requestKey;
                avatarSuitAdInfo.avatarProperty.adPositionStat = convertPositionStat(adAssistReplaceDetail.getPosStat());
                fillProperty(avatarSuitAdInfo.avatarProperty, adAssistReplaceDetail.getAssistProps(), property_type);
            }

            // These steps read assist_detail and clothes copied above, so they must stay after
            // those assignments. fillCards reads the response again for the sentence list.
            fillAvatarInfo(avatarSuitAdInfo);
            fillClothes(avatarSuitAdInfo);
            fillCards(avatarSuitAdInfo, response, property_type);
            onSuccess(avatarSuitAdInfo);
        } else {

            // 如果服务端返回的是无数据，需要单独处理。
            onSuccess(avatarSuitAdInfo);
            MJLogger.d("avatarprops", "   AdAvatarSuitRequestCallback   直接返回空或者无数据，则什么都不操作。  ");
            // Same outcome as the unavailable case: the bare info has already gone to onSuccess,
            // and the listener is told no ad is available.
            adAvailable = false;
            runCardListener();

        }


    }
}
