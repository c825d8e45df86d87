/*
 * Pages the like messages the same way MsgCommentRequest pages comments, with the same four keys.
 */
package com.dradenix.http.message;

import com.dradenix.http.message.bean.PraiseMsgResp;
import com.dradenix.http.snsforum.BaseNewLiveRequest;

/**
 * One page of the like messages.
 */
public class MsgPraiseRequest extends BaseNewLiveRequest<PraiseMsgResp> {

    public MsgPraiseRequest(boolean refresh, int pageLength, String pageCursor, long reqTime) {
        super("user/message/json/praise_list");
        // The refresh flag with reqTime tells a reload from a next page.
        addKeyValue("is_refresh", refresh);
        addKeyValue("page_length", pageLength);
        addKeyValue("page_cursor", pageCursor);
        addKeyValue("req_time", reqTime);
    }
}
