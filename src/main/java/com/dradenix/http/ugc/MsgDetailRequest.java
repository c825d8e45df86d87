/*
 * Sends the message type and page cursor and maps the page into the nested
 * MoMsgInfoResp.MsgInfoResp type.
 */
package com.dradenix.http.ugc;

import com.dradenix.http.ugc.bean.MoMsgInfoResp;

/**
 * One page of the user's messages of a kind.
 */
public class MsgDetailRequest extends UGCBaseRequest<MoMsgInfoResp.MsgInfoResp> {

    public MsgDetailRequest(String type, String pageCursor) {
        super("sns/json/message/detail");
        addKeyValue("type", type);
        addKeyValue("page_cursor", pageCursor);
    }
}
