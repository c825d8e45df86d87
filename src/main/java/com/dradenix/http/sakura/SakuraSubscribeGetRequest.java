/*
 * Requests the subscribed spots; the kind is sent under city_type, not spot_type as in the other
 * sakura requests.
 */
package com.dradenix.http.sakura;

import com.dradenix.http.sakura.entity.SakuraSubscribeListInfo;

/**
 * The spots the user subscribes to.
 */
public class SakuraSubscribeGetRequest extends SakuraBaseRequest<SakuraSubscribeListInfo> {
    public SakuraSubscribeGetRequest(int cityType) {
        super("subscribe/list");
        addKeyValue("city_type", cityType);
    }
}
