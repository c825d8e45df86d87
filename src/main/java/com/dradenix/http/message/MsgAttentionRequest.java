/*
 * Pages the follow messages by index and length together with a cursor.
 */
package com.dradenix.http.message;

import com.dradenix.http.message.bean.AttentionMsgResp;
import com.dradenix.http.snsforum.BaseNewLiveRequest;

/**
 * One page of the follow messages.
 */
public class MsgAttentionRequest extends BaseNewLiveRequest<AttentionMsgResp> {

    public MsgAttentionRequest(int pageIndex, int pageLength, String pageCursor) {
        super("user/message/json/attention_list");
        // pageIndex goes out under the key page_past, not page_index.
        addKeyValue("page_past", pageIndex);
        addKeyValue("page_length", pageLength);
        addKeyValue("page_cursor", pageCursor);
    }
}
