/*
 * Copies the six fields of a FeedBackSendMsg into key values: content, lon, lat, city_id, img_url
 * and log_path. Fields the caller never set are passed as the bean's defaults, null for strings
 * and 0.0 for the coordinates.
 */
package com.dradenix.http.ugc;

import com.dradenix.http.ugc.bean.FeedBackSendMsg;
import com.dradenix.requestcore.entity.MJBaseRespRc;

/**
 * Sends one feedback message with where the user is.
 */
public class FeedBackSendMsgRequest extends UGCBaseRequest<MJBaseRespRc> {
    public FeedBackSendMsgRequest(FeedBackSendMsg msg) {
        super("feedback/json/send_msg");
        addKeyValue("content", msg.getMsgContent());
        addKeyValue("lon", msg.getLongitude());
        addKeyValue("lat", msg.getLatitude());
        addKeyValue("city_id", msg.getCityID());
        addKeyValue("img_url", msg.getImageUrl());
        addKeyValue("log_path", msg.getErrorLogPath());
    }
}
