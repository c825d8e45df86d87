/*
 * Sets sns_id with putParam rather than addKeyValue, and builds its full address itself instead of
 * extending UGCBaseRequest; the counts come back in AvatarRedPointResp.
 */
package com.dradenix.http.ugc;

import com.dradenix.http.ugc.bean.AvatarRedPointResp;
import com.dradenix.requestcore.MJToEntityRequest;

/**
 * Unread counts behind the red points of the me tab, of the user (sns id) or, signed out, of the
 * device.
 */
public class AvatarRedPointRequest extends MJToEntityRequest<AvatarRedPointResp> {

    public AvatarRedPointRequest(String snsId) {
        super("https://ugc.api.weather.example/sns/json/redpoint/get_avatar_redpoint");
        putParam("sns_id", snsId);
    }
}
