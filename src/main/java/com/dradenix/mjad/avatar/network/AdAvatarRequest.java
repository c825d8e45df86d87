/*
 * Sends a background-avatar ad request for the suit-clothes position, optionally carrying the
 * caller's suit-clothes state. The message given to the constructor is kept until the base request
 * calls performRequest. That method copies its fields into a protocol message, attaches it to the
 * inherited builder, logs the values and sends the request with the callback through the socket
 * manager.
 */
package com.dradenix.mjad.avatar.network;

import android.content.Context;

import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.base.network.AdRequest;
import com.dradenix.mjad.base.network.socket.AdSocketManager;
import com.dradenix.mjad.common.data.AdSuitClothesReqMsg;
import com.dradenix.tool.log.MJLogger;

import java.util.List;

public class AdAvatarRequest extends AdRequest<AdAvatarRequestCallback> {

    /**
     * May be null, in which case the request carries only the type and the position.
     */
    private AdSuitClothesReqMsg suitClothesReqMsg;

    public AdAvatarRequest(Context context, AdSuitClothesReqMsg suitClothesReqMsg) {
        super(context);
        this.suitClothesReqMsg = suitClothesReqMsg;
    }

    public void load(AdAvatarRequestCallback callBack) {
        super.request(callBack);
    }

    @Override
    protected void performRequest(AdAvatarRequestCallback callBack) {
        builder.setType(AdCommonInterface.AdType.BGAVATAR);
        builder.addPosition(AdCommonInterface.AdPosition.POS_AVATAR_SUIT_CLOTHES);
        if (suitClothesReqMsg != null) {
            AdCommonInterface.AdSuitClothesReqMsg.Builder adSuitClothesReqMsgBuilder = AdCommonInterface.AdSuitClothesReqMsg.newBuilder();
            List<Long> idlist = suitClothesReqMsg.suitClothesIds;
            // A null id list leaves the show-ad ids empty, while the show id, polling flag, show
            // times and index are still set.
            if (idlist != null) {
                adSuitClothesReqMsgBuilder.addAllShowAdIds(idlist);
            }
            adSuitClothesReqMsgBuilder.setShowId(suitClothesReqMsg.cityClothesId);
            adSuitClothesReqMsgBuilder.setIsRollPoling(suitClothesReqMsg.firstStart);
            adSuitClothesReqMsgBuilder.setShowTimes(suitClothesReqMsg.combinedAvatarCount);
            adSuitClothesReqMsgBuilder.setShowAdIndex(suitClothesReqMsg.showAdIndex);
            // Attaching the builder here means the protocol message is built when the request
            // builder is built, so it carries the fields set above.
            builder.setAdSuitClothesReqMsg(adSuitClothesReqMsgBuilder);
            MJLogger.d("suitcom", "   三件套上传参数 showId-> "+suitClothesReqMsg.cityClothesId+"   mIsRollpoling->"+suitClothesReqMsg.firstStart
                    +"    showTimes-> "+suitClothesReqMsg.combinedAvatarCount+"     showAdIndex-> " + " "+ suitClothesReqMsg.showAdIndex);
        }
        AdSocketManager.getInstance().requestAdDefault(builder, callBack);
    }
}
