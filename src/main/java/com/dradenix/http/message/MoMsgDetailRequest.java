/*
 * Asks for notices of msgType created before lastCreateTime; passing the last shown notice's time
 * pages back through older ones.
 */
package com.dradenix.http.message;

import com.dradenix.http.snsforum.BaseNewLiveRequest;
import com.dradenix.http.ugc.bean.MoMsgInfoResp;

/**
 * The notices older than a time.
 */
public class MoMsgDetailRequest extends BaseNewLiveRequest<MoMsgInfoResp> {

    public MoMsgDetailRequest(long lastCreateTime, int msgType) {
        super("user/message/json/notice_list");
        addKeyValue("create_time", lastCreateTime);
        addKeyValue("type", msgType);
    }
}
