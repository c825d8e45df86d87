/*
 * Builds the request that turns off snow pushes for one place, taking the place as a SubPush from
 * the subscription detail answer.
 */
package com.dradenix.http.snow;

import com.dradenix.http.snow.bean.SnowPushDetail;
import com.dradenix.requestcore.entity.MJBaseRespRc;

/**
 * Switches the snow pushes of a place off.
 */
public class SnowCancelSubscribeRequest extends SnowBaseRequest<MJBaseRespRc> {
    public SnowCancelSubscribeRequest(int cityId, SnowPushDetail.SubPush subPush) {
        super("push/cancel");
        addKeyValue("city_id", cityId);
        // subPush must not be null, because reading its lat throws before anything is sent.
        addKeyValue("lat", subPush.lat);
        addKeyValue("lon", subPush.lon);
        // The address goes out under title, the same key SnowSubscribePushRequest uses for the
        // place's address.
        addKeyValue("title", subPush.address);
    }
}
