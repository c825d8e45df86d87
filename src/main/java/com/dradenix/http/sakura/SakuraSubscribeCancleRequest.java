/*
 * Cancels a spot subscription. Unlike the add request, id and level are taken and sent as strings.
 */
package com.dradenix.http.sakura;

import com.dradenix.requestcore.entity.MJBaseRespRc;

/**
 * Cancels the subscription of a spot.
 */
public class SakuraSubscribeCancleRequest extends SakuraBaseRequest<MJBaseRespRc> {
    public SakuraSubscribeCancleRequest(String spotId, String subLevel) {
        super("subscribe/cancel");
        addKeyValue("spot_id", spotId);
        addKeyValue("sub_level", subLevel);
    }
}
