/*
 * Adds a subscription for a spot, sending its id, subscription level, a token and diy_type; the
 * answer has only the base response fields.
 */
package com.dradenix.http.sakura;

import com.dradenix.requestcore.entity.MJBaseRespRc;

/**
 * Subscribes to a spot's bloom news.
 */
public class SakuraSubscribeAddRequest extends SakuraBaseRequest<MJBaseRespRc> {
    public SakuraSubscribeAddRequest(Long spotId, int subLevel, String token, int diyType) {
        super("subscribe/add");
        addKeyValue("spot_id", spotId);
        addKeyValue("sub_level", subLevel);
        addKeyValue("token", token);
        addKeyValue("diy_type", diyType);
    }
}
